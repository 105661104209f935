/*
 * Binds an already inflated view to typed fields: two images, a title text, and the root, which
 * doubles as container. Only bind is offered, so the caller inflates the layout itself and passes
 * its root. bind searches image1, image2 and title in that order and throws, naming the first one
 * that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.text.MyTextView;

public final class SearchImageTextBinding implements ViewBinding {

    private SearchImageTextBinding(RelativeLayout rootView, ImageView image1, ImageView image2, RelativeLayout container, MyTextView title) {
        this.rootView = rootView;
        this.image1 = image1;
        this.image2 = image2;
        this.container = container;
        this.title = title;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchImageTextBinding bind(@NonNull View rootView) {
        // id tracks the current search, so the throw at the end names whichever of image1, image2
        // or title returned null.
        int id = R.id.image1;
        ImageView image1 = ViewBindings.findChildViewById(rootView, id);
        if (image1 != null) {
            id = R.id.image2;
            ImageView image2 = ViewBindings.findChildViewById(rootView, id);
            if (image2 != null) {
                // The root is cast between the image lookups and the title lookup, so a
                // non-RelativeLayout root with both images throws ClassCastException before title
                // is searched.
                RelativeLayout container = (RelativeLayout) rootView;
                id = R.id.title;
                MyTextView title = ViewBindings.findChildViewById(rootView, id);
                if (title != null) {
                    // rootView is cast again for the root argument, so rootView and container hold
                    // the same object.
                    return new SearchImageTextBinding((RelativeLayout) rootView, image1, image2, container, title);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private final RelativeLayout rootView;

    public final ImageView image1;

    public final ImageView image2;

    public final RelativeLayout container;

    public final MyTextView title;
}
