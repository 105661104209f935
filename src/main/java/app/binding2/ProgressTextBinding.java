/*
 * Binds the progressText layout: a LinearLayout root with a ProgressBar and a TextView. These are
 * found under the same two ids as in ProgressLabelBinding, but here the label is typed as plain
 * TextView. bind checks progressBar first, then labelText, and throws an exception naming the
 * first one missing. inflate only builds the tree and optionally attaches it before calling bind.
 */
package app.binding2;

import net.valrotra.story.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressTextBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView labelText;

    private ProgressTextBinding(
        @NonNull LinearLayout rootView,
        @NonNull ProgressBar progressBar,
        @NonNull TextView labelText
    ) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressTextBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are not turned into layout params, and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressTextBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.progressText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressTextBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This lookup comes first, so if both ids are missing the error names progressBar.
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            
            id = R.id.labelText;
            // Any TextView or subclass carrying this id is accepted, so a MyTextView label would
            // also bind here.
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }
            
            // Casting to LinearLayout throws ClassCastException if the inflated root is another
            // container type.
            return new ProgressTextBinding(
                (LinearLayout) rootView,
                progressBar,
                labelText);
        }
        
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
