/*
 * Binds the threeText layout: an image, three text views, and the root, which is also exposed as
 * container. It is inflated directly or bound from an existing view, as SummaryBinding does with
 * the view it finds under R.id.included. Lookups stop at the first missing child, and the
 * exception names it.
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

public final class ThreeTextBinding implements ViewBinding {

    private ThreeTextBinding(RelativeLayout rootView, ImageView image, RelativeLayout container, MyTextView descText, MyTextView priceText, MyTextView titleText) {
        this.rootView = rootView;
        this.image = image;
        this.container = container;
        this.descText = descText;
        this.priceText = priceText;
        this.titleText = titleText;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThreeTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThreeTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns threeText's own root, which bind requires;
        // attaching, when asked, is done by addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.threeText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThreeTextBinding bind(@NonNull View rootView) {
        int id = R.id.threeTextImage;
        ImageView image = ViewBindings.findChildViewById(rootView, id);
        if (image != null) {
            // The root is cast as soon as the image is found, so a non-RelativeLayout root fails
            // with ClassCastException before any text view is searched.
            RelativeLayout container = (RelativeLayout) rootView;
            id = R.id.threeText1;
            // descText, priceText and titleText hold threeText1, threeText2 and threeText3 in that
            // order.
            MyTextView descText = ViewBindings.findChildViewById(rootView, id);
            if (descText != null) {
                id = R.id.threeText2;
                MyTextView priceText = ViewBindings.findChildViewById(rootView, id);
                if (priceText != null) {
                    id = R.id.threeText3;
                    MyTextView titleText = ViewBindings.findChildViewById(rootView, id);
                    if (titleText != null) {
                        // container is passed twice, so rootView and container are the same object
                        // and getRoot returns the view held in container.
                        return new ThreeTextBinding(container, image, container, descText, priceText, titleText);
                    }
                }
            }
        }
        // id is the last one tried; if threeText2 is absent, the message names it and threeText3
        // is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private final RelativeLayout rootView;

    public final ImageView image;

    public final RelativeLayout container;

    public final MyTextView descText;

    public final MyTextView priceText;

    public final MyTextView titleText;
}
