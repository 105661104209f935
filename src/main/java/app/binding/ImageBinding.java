/*
 * Wraps a layout whose root is itself an ImageView. bind rejects null, casts the root and stores
 * the same object as both root and image, so no child lookup runs and a non-ImageView root throws
 * ClassCastException.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ImageBinding implements ViewBinding {
    @NonNull
    public final ImageView image;

    private final ImageView root;

    private ImageBinding(@NonNull ImageView rootView, @NonNull ImageView imageView) {
        this.root = rootView;
        this.image = imageView;
    }

    @NonNull
    @Override
    public ImageView getRoot() {
        return root;
    }

    @NonNull
    public static ImageBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ImageView imageView = (ImageView) rootView;
        return new ImageBinding((ImageView) rootView, imageView);
    }
}
