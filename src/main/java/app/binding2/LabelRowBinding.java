/*
 * Binds a two-text row that has no inflate method, so it only wraps a view tree already built
 * elsewhere. bind finds the label and value texts under the given root and throws a
 * NullPointerException naming the first id that is absent.
 */
package app.binding2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.text.MyTextView;

public final class LabelRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MyTextView labelText;

    @NonNull
    public final MyTextView valueText;

    private LabelRowBinding(@NonNull LinearLayout rootView,
            @NonNull MyTextView labelText,
            @NonNull MyTextView valueText) {
        this.rootView = rootView;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LabelRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.labelText;
            MyTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // valueText is taken from the secondaryText id, the same id that feeds secondText in
            // TextPairBinding.
            id = R.id.secondaryText;
            MyTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new LabelRowBinding((LinearLayout) rootView, labelText, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
