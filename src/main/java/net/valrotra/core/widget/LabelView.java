package net.valrotra.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.valrotra.core.widget.text.MyTextView;

/** A text label drawn on a colour of its own (a story's label, "text<=>#color"). */
public class LabelView extends MyTextView {
    private int bgColor;

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        bgColor = color;
        setBackgroundColor(color);
    }
}
