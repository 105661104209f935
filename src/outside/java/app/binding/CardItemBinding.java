/*
 * Binds a card item layout: a CardView, a FrameLayout, an inner RelativeLayout, an icon and five
 * text views under a RelativeLayout root. inflate builds the tree and calls bind, which searches
 * nine ids in a fixed order and passes the finds by position to the private constructor. The first
 * absent id aborts with a NullPointerException carrying its resource name. Because each lookup
 * searches only under the given root, ids shared with other layouts, such as R.id.message and
 * R.id.caption, do not clash.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.text.MyTextView;

public final class CardItemBinding implements ViewBinding {
    @NonNull
    public final ImageView icon;

    @NonNull
    public final MyTextView caption;

    @NonNull
    public final MyTextView subtitle;

    @NonNull
    public final MyTextView title;

    @NonNull
    public final CardView card;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final MyTextView badge;

    @NonNull
    public final MyTextView label;

    /**
     * Filled from R.id.cardContainer; a separate object from the private root.
     */
    @NonNull
    public final RelativeLayout container;

    /**
     * Root of the whole item, returned by getRoot; distinct from the container and card fields.
     */
    private final RelativeLayout root;

    /**
     * Five MyTextView parameters share a type, and their order (caption, subtitle, title, label,
     * badge) differs from the field list. bind must pass them in exactly this order.
     */
    private CardItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iconView, @NonNull MyTextView captionView, @NonNull MyTextView subtitleView, @NonNull MyTextView titleView,
            @NonNull CardView card, @NonNull MyTextView labelView, @NonNull MyTextView badgeView, @NonNull RelativeLayout container, @NonNull FrameLayout frameView) {
        this.root = rootView;
        this.icon = iconView;
        this.caption = captionView;
        this.subtitle = subtitleView;
        this.title = titleView;
        this.card = card;
        this.label = labelView;
        this.badge = badgeView;
        this.container = container;
        this.frame = frameView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps the returned view the item root; attaching is done
        // separately through addView.
        View root = inflater.inflate(R.layout.cardItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {

        int id;
        missingId: {
            id = R.id.cardIcon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.caption;
            MyTextView captionView = ViewBindings.findChildViewById(rootView, id);
            if (captionView == null) {
                break missingId;
            }

            id = R.id.cardSubtitle;
            MyTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.cardTitle;
            MyTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.card;
            CardView card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            // The label field is fed from R.id.message.
            id = R.id.message;
            MyTextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.cardBadge;
            MyTextView badgeView = ViewBindings.findChildViewById(rootView, id);
            if (badgeView == null) {
                break missingId;
            }

            // A RelativeLayout nested under the root, looked up like any other child rather than
            // taken from rootView.
            id = R.id.cardContainer;
            RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.cardFrame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, which throws ClassCastException when the
            // layout's root element has another type.
            return new CardItemBinding((RelativeLayout) rootView, iconView, captionView, subtitleView, titleView,
                    card, labelView, badgeView, container, frame);
        }
        // Example: with every view through R.id.cardTitle present but R.id.card absent, id is
        // R.id.card, and the card's full resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
