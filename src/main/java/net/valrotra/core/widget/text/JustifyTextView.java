/*
 * Draws a TextView's text itself, line by line, stretching soft-wrapped lines to the view's full
 * measured width by drawing them one character at a time with equal extra gaps. onDraw walks the
 * Layout's lines, measures each one, and sends every line that has no trailing newline and is not
 * the last to drawJustifiedLine. Other lines are drawn as they are, unless justifyLastLine asks
 * for the final line to be stretched too. Whether each line was stretched is stored in
 * justifiedLines by line index, and isLineJustified reads it back.
 */
package net.valrotra.core.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** TextView that supports full justification. */
public class JustifyTextView extends TextView {

    /** Boolean indicating whether the last line should be justified. */
    public boolean justifyLastLine = false;
    private int viewWidth;
    /**
     * Baseline y for the line being drawn; onDraw resets and advances it, and drawJustifiedLine
     * draws at it.
     */
    private int lineY;
    /**
     * Filled by onDraw with Integer line indices (autoboxed) mapped to Boolean values; it is never
     * cleared between draws.
     */
    public Map justifiedLines = new HashMap();

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float lineWidth) {
        float beginX = 0;
        // The two leading ASCII spaces are drawn as one block so they are not spread apart, and
        // the rest of the line starts after their width.
        boolean isIndented = startsWithIndent(lineStart, line);
        if (isIndented) {
            String indent = "  ";
            canvas.drawText(indent, beginX, lineY, getPaint());
            beginX += Layout.getDesiredWidth(indent, getPaint());
            line = line.substring(2);
        }
        int j0 = 0;
        // Counted after the indent is cut but before any U+3000 pair is skipped, so that pair's
        // positions still count as gaps; a one-character line gives 0, the float division then
        // yields Infinity without throwing, and it is only added after the single draw.
        int gapCount = line.length() - 1;
        // Two leading ideographic spaces (U+3000) are also drawn unspread, and the character loop
        // starts after them.
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            j0 = 2;
            String headSpaces = line.substring(0, j0);
            float headSpaceWidth = Layout.getDesiredWidth(headSpaces, getPaint());
            canvas.drawText(headSpaces, beginX, lineY, getPaint());
            beginX += headSpaceWidth;
        }
        // The spare width is shared equally between character gaps, e.g. viewWidth 300, lineWidth
        // 280 and 11 characters give 20 / 10 = 2 px per gap; lineWidth was measured on the line
        // before the indent was cut.
        float interval = (viewWidth - lineWidth) / gapCount;
        while (j0 < line.length()) {
            String letterString = String.valueOf(line.charAt(j0));
            float width = Layout.getDesiredWidth(letterString, getPaint());
            canvas.drawText(letterString, beginX, lineY, getPaint());
            // Each character moves the pen by its own width plus the gap, so the last character is
            // drawn with the pen about one gap short of viewWidth.
            beginX += width + interval;
            j0++;
        }
    }

    private boolean startsWithIndent(int start, String line) {
        // start is not consulted; only lines longer than three characters that begin with two
        // spaces count as indented.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean isWrappedLine(String line) {
        // A line counts as wrapped when it is non-empty and does not end in '\n'; null or empty
        // gives false.
        return line == null || line.length() == 0 ? false : line.charAt(line.length() - 1) != '\n';
    }

    /**
     * Lines that onDraw has not recorded report false.
     */
    public boolean isLineJustified(int position) {
        if (justifiedLines.containsKey(position)) {
            return (Boolean) justifiedLines.get(position);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        // The whole measured width is used as the target, and x always starts at 0.
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        lineY = 0;
        // The first baseline sits one text size below the top.
        lineY += getTextSize();
        Layout layout = getLayout();
        // Before a layout exists there is nothing to place, so nothing is drawn.
        if (layout == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Line step, e.g. ascent -28.1 and descent 7.4 give ceil(35.5) = 36, and multiplier 1.2
        // with add 0 gives 43.2, truncated to 43.
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        for (int i = 0; i < layout.getLineCount(); ++i) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = String.valueOf(text.substring(lineStart, lineEnd));
            // The last line never takes this branch, even when it has no trailing newline.
            if (isWrappedLine(line) && i < layout.getLineCount() - 1) {
                float width = Layout.getDesiredWidth(line, getPaint());
                drawJustifiedLine(canvas, lineStart, line, width);
                justifiedLines.put(i, true);
            } else {
                justifiedLines.put(i, false);
                // justifyLastLine changes only the final line; it is stretched here but still
                // recorded as false.
                if (!justifyLastLine || i < layout.getLineCount() - 1) {
                    canvas.drawText(line, 0f, lineY, paint);
                } else {
                    float width = Layout.getDesiredWidth(line, getPaint());
                    drawJustifiedLine(canvas, lineStart, line, width);
                }
            }
            lineY += textHeight;
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {super.onLayout(changed, left, top, right, bottom);}
}
