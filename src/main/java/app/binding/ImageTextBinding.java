/*
 * Gives typed access to the layout_image_text layout: an image, two text views and a divider view
 * under a RelativeLayout root. inflate inflates the layout and calls bind. bind looks up the four
 * views in order and throws on the first one missing, naming its resource id.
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

import net.valrotra.core.widget.text.MyTextView;

public final class ImageTextBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView imageView;

    /**
     * Bound from R.id.infoView. subtitleView comes from R.id.labelView and divider from
     * R.id.lineView, so the field names do not match the layout ids.
     */
    @NonNull
    public final MyTextView titleView;

    @NonNull
    public final MyTextView subtitleView;

    @NonNull
    public final View divider;

    private ImageTextBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
            @NonNull MyTextView titleView, @NonNull MyTextView subtitleView, @NonNull View divider) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.divider = divider;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so a break leaves it naming the view that was not
        // found. The check order is image, title, subtitle, divider.
        missingId: {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.infoView;
            MyTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.labelView;
            MyTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.lineView;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed. The root cast throws ClassCastException
            // for a root that is not a RelativeLayout.
            return new ImageTextBinding((RelativeLayout) rootView, imageView, titleView, subtitleView, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout root, which bind
        // needs. A true attachToParent then requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.layout_image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
