/*
 * Wraps the view tree of secondary_layout in an immutable holder whose public final fields give
 * typed access to 19 child views. Callers either pass an existing tree straight to bind, or use
 * inflate or inflateInto, which create the tree and may add it to a parent before handing it to
 * bind. bind resolves each child ID in one fixed order. It then either builds the holder from all
 * of them or throws a NullPointerException naming the first ID it could not find. Instances share
 * no state, and each holds only the views it was built from.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.core.widget.text.MyTextView;

import net.valrotra.story.R;

/**
 * Typed references to the views of secondary_layout. The root must be a RelativeLayout, and all 19
 * listed children are required, so no field is ever null.
 */
public final class SecondaryLayoutBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot.
     */
    private final RelativeLayout rootView;

    /**
     * All 19 view fields are set once by the constructor from the views bind found, so they always
     * belong to the same tree as rootView. Their declaration order matches the constructor
     * parameters and the lookup order in bind.
     */
    public final AppCompatImageView closeIcon;
    public final RelativeLayout topLayout;
    public final RelativeLayout middleLayout;
    public final RelativeLayout bottomLayout;
    public final RelativeLayout leftLayout;
    public final RelativeLayout rightLayout;
    public final FrameLayout frameLayout;
    public final ImageView arrowIcon;
    public final ImageView checkIcon;
    public final ImageView deleteIcon;
    public final ImageView editIcon;
    public final ImageView moreIcon;
    /**
     * These five fields are typed as MyTextView, so the view under each of their IDs must be that
     * class or a subclass for bind to assign it.
     */
    public final MyTextView nameText;
    public final MyTextView valueText;
    public final MyTextView hintText;
    public final MyTextView detailText;
    public final MyTextView noteText;
    /**
     * badgeLayout and frameLayout share the FrameLayout type, as the five RelativeLayout fields
     * share theirs, so the compiler cannot catch a mix-up between fields of one type.
     */
    public final FrameLayout badgeLayout;
    public final LinearLayout extraLayout;

    /**
     * The constructor is private and called only from bind, so every instance has passed all 19
     * lookups and the root cast before it exists.
     */
    private SecondaryLayoutBinding(RelativeLayout rootView, AppCompatImageView closeIcon, RelativeLayout topLayout, RelativeLayout middleLayout, RelativeLayout bottomLayout, RelativeLayout leftLayout, RelativeLayout rightLayout, FrameLayout frameLayout, ImageView arrowIcon, ImageView checkIcon, ImageView deleteIcon, ImageView editIcon, ImageView moreIcon, MyTextView nameText, MyTextView valueText, MyTextView hintText, MyTextView detailText, MyTextView noteText, FrameLayout badgeLayout, LinearLayout extraLayout) {
        this.rootView = rootView;
        this.closeIcon = closeIcon;
        this.topLayout = topLayout;
        this.middleLayout = middleLayout;
        this.bottomLayout = bottomLayout;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.frameLayout = frameLayout;
        this.arrowIcon = arrowIcon;
        this.checkIcon = checkIcon;
        this.deleteIcon = deleteIcon;
        this.editIcon = editIcon;
        this.moreIcon = moreIcon;
        this.nameText = nameText;
        this.valueText = valueText;
        this.hintText = hintText;
        this.detailText = detailText;
        this.noteText = noteText;
        this.badgeLayout = badgeLayout;
        this.extraLayout = extraLayout;
    }

    /**
     * Narrows the View return type of ViewBinding to RelativeLayout, so callers can use the root's
     * RelativeLayout methods without a cast. The value is the same object bind received.
     */
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root keeps default layout params and is left detached.
     */
    public static SecondaryLayoutBinding inflate(LayoutInflater inflater) {
        // Trace: inflate(inflater) calls inflateInto(inflater, null, false), LayoutInflater
        // receives a null root, the addView branch is skipped, and bind gets the bare tree.
        return inflateInto(inflater, null, false);
    }

    /**
     * Inflates secondary_layout and binds it. A null parent with isAttachToParent true throws a
     * NullPointerException at addView.
     */
    public static SecondaryLayoutBinding inflateInto(LayoutInflater inflater, ViewGroup parent, boolean isAttachToParent) {
        // Attach is always false during inflation. The view is added by hand afterwards, so it is
        // never added twice.
        View root = inflater.inflate(R.layout.secondary_layout, parent, false);
        // Because parent was given to inflate, a non-null parent lets LayoutInflater build layout
        // params from its type and the XML's layout attributes, and addView then keeps them.
        if (isAttachToParent)
            parent.addView(root);

        // addView runs before bind, so if a required child is missing, the exception is thrown
        // with the new view already in parent.
        return bind(root);
    }

    /**
     * Checks each required child in a fixed order and stops at the first missing one. rootView
     * must be a RelativeLayout for the final cast to succeed.
     */
    public static SecondaryLayoutBinding bind(View rootView) {
        // id is updated before every lookup so the failure message names the view that was
        // actually missing.
        int id = R.id.close_icon;
        // close_icon must be an AppCompatImageView. A plain ImageView under this ID would fail the
        // cast.
        AppCompatImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
        // Each found view opens the next nested check. A null skips every remaining block, and
        // control drops to the throw with id still set to the lookup that failed. For example,
        // with close_icon found but top_layout absent, id becomes top_layout, the second check
        // fails, and the message names top_layout. If rootView is not a ViewGroup,
        // findChildViewById returns null at once, so the message names close_icon.
        if (closeIcon != null) {
            id = R.id.top_layout;
            // The lookups search below rootView, not rootView itself, so a root carrying one of
            // these IDs does not satisfy it.
            RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout != null) {
                id = R.id.middle_layout;
                RelativeLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
                if (middleLayout != null) {
                    id = R.id.bottom_layout;
                    RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
                    if (bottomLayout != null) {
                        id = R.id.left_layout;
                        RelativeLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
                        if (leftLayout != null) {
                            id = R.id.right_layout;
                            RelativeLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
                            if (rightLayout != null) {
                                id = R.id.frame_layout;
                                // frame_layout is looked up before the image views. The order here
                                // only decides which ID the message names when several are
                                // missing.
                                FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
                                if (frameLayout != null) {
                                    id = R.id.arrow_icon;
                                    // arrow_icon through more_icon are read as ImageView, which
                                    // AppCompatImageView extends, so either class satisfies these
                                    // five lookups, unlike close_icon.
                                    ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
                                    if (arrowIcon != null) {
                                        id = R.id.check_icon;
                                        ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
                                        if (checkIcon != null) {
                                            id = R.id.delete_icon;
                                            ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
                                            if (deleteIcon != null) {
                                                id = R.id.edit_icon;
                                                ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
                                                if (editIcon != null) {
                                                    id = R.id.more_icon;
                                                    ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
                                                    if (moreIcon != null) {
                                                        id = R.id.name_text;
                                                        // The generic return is cast to MyTextView at this
                                                        // assignment, so a view of another class under
                                                        // name_text throws ClassCastException here instead
                                                        // of reaching the missing-view message.
                                                        MyTextView nameText = ViewBindings.findChildViewById(rootView, id);
                                                        if (nameText != null) {
                                                            id = R.id.value_text;
                                                            MyTextView valueText = ViewBindings.findChildViewById(rootView, id);
                                                            if (valueText != null) {
                                                                id = R.id.hint_text;
                                                                MyTextView hintText = ViewBindings.findChildViewById(rootView, id);
                                                                if (hintText != null) {
                                                                    id = R.id.detail_text;
                                                                    MyTextView detailText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (detailText != null) {
                                                                        id = R.id.note_text;
                                                                        MyTextView noteText = ViewBindings.findChildViewById(rootView, id);
                                                                        if (noteText != null) {
                                                                            id = R.id.badge_layout;
                                                                            // A view that is not a FrameLayout under
                                                                            // badge_layout fails the same kind of cast at this
                                                                            // assignment.
                                                                            FrameLayout badgeLayout = ViewBindings.findChildViewById(rootView, id);
                                                                            if (badgeLayout != null) {
                                                                                id = R.id.extra_layout;
                                                                                // extra_layout is the only LinearLayout. When it is
                                                                                // present, the chain ends in the constructor call
                                                                                // below.
                                                                                LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                // Last lookup. The binding is built only after all
                                                                                // 19 children are found.
                                                                                if (extraLayout != null) {
                                                                                    // Arguments must follow the constructor's parameter
                                                                                    // order. Many share a type, so a swap would compile
                                                                                    // but bind the wrong views.
                                                                                    return new SecondaryLayoutBinding((RelativeLayout) rootView, closeIcon, topLayout, middleLayout, bottomLayout, leftLayout, rightLayout, frameLayout, arrowIcon, checkIcon, deleteIcon, editIcon, moreIcon, nameText, valueText, hintText, detailText, noteText, badgeLayout, extraLayout);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only if some lookup returned null. The message uses the resource name of the
        // first missing ID. Later views are not checked.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
