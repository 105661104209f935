/*
 * Wraps an existing view tree holding two text views and a RelativeLayout container. There is no
 * inflate method, so bind is the only way in. bind finds the views under the given root in order
 * and throws a NullPointerException naming the first id that is missing.
 */
package app.binding2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.text.MyTextView;

public final class TextPairBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MyTextView firstText;

    @NonNull
    public final MyTextView secondText;

    @NonNull
    public final RelativeLayout containerLayout;

    private TextPairBinding(@NonNull RelativeLayout rootView,
            @NonNull MyTextView firstText,
            @NonNull MyTextView secondText,
            @NonNull RelativeLayout containerLayout) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.containerLayout = containerLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextPairBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // firstText comes from the primaryText id and secondText from secondaryText. Each id
            // is stored before its lookup, so a break reports the view that was actually missing.
            id = R.id.primaryText;
            MyTextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.secondaryText;
            MyTextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.containerLayout;
            RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; otherwise this cast throws ClassCastException.
            return new TextPairBinding((RelativeLayout) rootView, firstText, secondText, containerLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
