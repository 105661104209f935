/*
 * Exposes the views of layout_progress_image: an ImageView, an AVLoadingIndicatorView and a
 * MyTextView under a RelativeLayout root. inflate inflates the layout without attaching it and
 * calls bind. bind looks up the three views in that order and throws on the first missing id, so
 * every field of a returned binding is set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.progress.AVLoadingIndicatorView;
import net.valrotra.core.widget.text.MyTextView;

public final class ProgressImageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Bound from R.id.iconView, not imageView. textView likewise comes from R.id.labelView.
     */
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final AVLoadingIndicatorView progressView;

    @NonNull
    public final MyTextView textView;

    private ProgressImageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView, @NonNull AVLoadingIndicatorView progressView, @NonNull MyTextView textView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.progressView = progressView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressImageBinding bind(@NonNull View rootView) {
        int id;
        // A break from any check skips the constructor and reaches the throw with id naming the
        // missing view.
        missingId: {
            id = R.id.iconView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.progressView;
            AVLoadingIndicatorView progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.labelView;
            MyTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // Throws ClassCastException if the root view is not a RelativeLayout.
            return new ProgressImageBinding((RelativeLayout) rootView, imageView, progressView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProgressImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so bind gets the layout root rather than the parent. Attaching
        // when attachToParent is true needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_progress_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
