/*
 * Binds a photo grid layout: eight RoundedImageView slots, a caption and a footer under a
 * LinearLayout root. The inflate overloads build the tree and pass its root to bind, which checks
 * ten ids in a fixed order and forwards the views by position to the private constructor. All
 * eight photo slots are required, so a layout with fewer slots throws instead of yielding a
 * binding with empty slots. The failure names only the first missing id in lookup order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import com.makeramen.roundedimageview.RoundedImageView;

import net.valrotra.core.widget.text.MyTextView;

public final class PhotoGridBinding implements ViewBinding {
    /**
     * The slots are numbered one to eight. Each field maps to the id with the same number, so code
     * that indexes the photos must map positions to these fields by hand.
     */
    @NonNull
    public final RoundedImageView photo1;

    @NonNull
    public final RoundedImageView photo2;

    @NonNull
    public final MyTextView caption;

    @NonNull
    public final RoundedImageView photo3;

    @NonNull
    public final RoundedImageView photo4;

    @NonNull
    public final RoundedImageView photo5;

    @NonNull
    public final RoundedImageView photo6;

    @NonNull
    public final RoundedImageView photo7;

    @NonNull
    public final RoundedImageView photo8;

    @NonNull
    public final MyTextView footer;

    /**
     * Holds the view given to bind after its cast to LinearLayout.
     */
    private final LinearLayout root;

    /**
     * Eight RoundedImageView parameters in a row share a type, and the caption sits between photo2
     * and photo3. A positional swap here or in bind compiles and quietly puts pictures in the
     * wrong slots.
     */
    private PhotoGridBinding(@NonNull LinearLayout rootView, @NonNull RoundedImageView photo1View, @NonNull RoundedImageView photo2View, @NonNull MyTextView caption,
            @NonNull RoundedImageView photo3View, @NonNull RoundedImageView photo4View, @NonNull RoundedImageView photo5View, @NonNull RoundedImageView photo6View,
            @NonNull RoundedImageView photo7View, @NonNull RoundedImageView photo8View, @NonNull MyTextView footer) {
        this.root = rootView;
        this.photo1 = photo1View;
        this.photo2 = photo2View;
        this.caption = caption;
        this.photo3 = photo3View;
        this.photo4 = photo4View;
        this.photo5 = photo5View;
        this.photo6 = photo6View;
        this.photo7 = photo7View;
        this.photo8 = photo8View;
        this.footer = footer;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PhotoGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent provides LayoutParams only; attaching happens afterwards through addView, so
        // bind always receives the grid's own root.
        View root = inflater.inflate(R.layout.photoGrid, parent, false);
        // A true flag requires a non-null parent, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static PhotoGridBinding bind(@NonNull View rootView) {

        int id;
        missingId: {
            id = R.id.photo1;
            RoundedImageView photo1View = ViewBindings.findChildViewById(rootView, id);
            if (photo1View == null) {
                break missingId;
            }

            id = R.id.photo2;
            RoundedImageView photo2View = ViewBindings.findChildViewById(rootView, id);
            if (photo2View == null) {
                break missingId;
            }

            // The caption comes from R.id.photoCaption and is checked between the second and third
            // photo, so a missing caption is reported before any later slot.
            id = R.id.photoCaption;
            MyTextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            id = R.id.photo3;
            RoundedImageView photo3View = ViewBindings.findChildViewById(rootView, id);
            if (photo3View == null) {
                break missingId;
            }

            id = R.id.photo4;
            RoundedImageView photo4View = ViewBindings.findChildViewById(rootView, id);
            if (photo4View == null) {
                break missingId;
            }

            id = R.id.photo5;
            RoundedImageView photo5View = ViewBindings.findChildViewById(rootView, id);
            if (photo5View == null) {
                break missingId;
            }

            id = R.id.photo6;
            RoundedImageView photo6View = ViewBindings.findChildViewById(rootView, id);
            if (photo6View == null) {
                break missingId;
            }

            id = R.id.photo7;
            RoundedImageView photo7View = ViewBindings.findChildViewById(rootView, id);
            if (photo7View == null) {
                break missingId;
            }

            id = R.id.photo8;
            RoundedImageView photo8View = ViewBindings.findChildViewById(rootView, id);
            if (photo8View == null) {
                break missingId;
            }

            // The footer comes from R.id.photoFooter and is the last lookup, so it is reported
            // only when all earlier views are present.
            id = R.id.photoFooter;
            MyTextView footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // The cast requires the grid's root element to be a LinearLayout; another type throws
            // ClassCastException after all ten lookups have passed.
            return new PhotoGridBinding((LinearLayout) rootView, photo1View, photo2View, caption,
                    photo3View, photo4View, photo5View, photo6View,
                    photo7View, photo8View, footer);
        }
        // Example: if photo1 through photo4 and the caption are found but R.id.photo5 is not, id
        // is left at R.id.photo5. The message then ends with its resource name, even when photo6
        // to photo8 are missing too.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is used so that bind and both inflate overloads never return
        // null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
