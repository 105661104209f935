/*
 * Binds the progressLabel layout to a LinearLayout root holding a ProgressBar and a MyTextView
 * label. inflate builds the tree and optionally attaches it, then bind looks up both children by
 * id. If either is missing, bind throws an exception naming the first missing id instead of
 * returning a partial binding.
 */
package app.binding2;

import net.valrotra.story.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.core.widget.text.MyTextView;

public final class ProgressLabelBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final MyTextView tvProgress;

    /**
     * Parameter names differ from the fields they fill: progressBar goes to progress, and
     * labelView goes to tvProgress.
     */
    private ProgressLabelBinding(
        @NonNull LinearLayout rootView,
        @NonNull ProgressBar progressBar,
        @NonNull MyTextView labelView
    ) {
        this.rootView = rootView;
        this.progress = progressBar;
        this.tvProgress = labelView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressLabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressLabelBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false makes inflate return the layout root. With attachToParent true, parent
        // must be non-null for the addView call below.
        View root = inflater.inflate(R.layout.progressLabel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressLabelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.progressBar;
            // progressBar is looked up first, so if both views are missing the message names
            // progressBar.
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            
            // The id is labelText, while the field is named tvProgress.
            id = R.id.labelText;
            // The label must be a MyTextView or a subclass; a plain TextView with this id throws
            // ClassCastException on assignment rather than reaching the missing-id error.
            MyTextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }
            
            // Casting to LinearLayout throws ClassCastException if the layout root is of another
            // type.
            return new ProgressLabelBinding(
                (LinearLayout) rootView,
                progressBar,
                labelView);
        }
        
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
