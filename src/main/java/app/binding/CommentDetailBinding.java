/*
 * Holds typed references to the views of the item_comment_detail layout. Both inflate overloads
 * inflate that layout and pass the root to bind. bind looks up eight child views by resource id in
 * a fixed order and hands them to the private constructor, with the root cast to RelativeLayout.
 * If a view is missing, the lookup stops at the first gap and throws an exception naming that id,
 * so every field of a returned binding is set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import com.makeramen.roundedimageview.RoundedImageView;

import net.valrotra.core.widget.ReplyView;
import net.valrotra.core.widget.text.MyTextView;

public final class CommentDetailBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found under the id imageView rather than avatarView. Likewise textView, replyCountView and
     * divider come from contentView, infoView and dividerView.
     */
    @NonNull
    public final RoundedImageView avatarView;

    @NonNull
    public final MyTextView textView;

    @NonNull
    public final MyTextView likeCountView;

    /**
     * Set from the root view itself in bind, so this is the same object getRoot returns, not a
     * separate child.
     */
    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final MyTextView replyCountView;

    @NonNull
    public final ReplyView replyView;

    @NonNull
    public final MyTextView nameView;

    @NonNull
    public final MyTextView timeView;

    @NonNull
    public final View divider;

    /**
     * Parameters follow the order in which bind finds the views, not the field order. A caller
     * passing them by position must match this list.
     */
    private CommentDetailBinding(@NonNull RelativeLayout rootView, @NonNull MyTextView nameView,
            @NonNull MyTextView timeView, @NonNull RoundedImageView avatarView, @NonNull MyTextView textView,
            @NonNull MyTextView likeCountView, @NonNull MyTextView replyCountView, @NonNull View divider,
            @NonNull ReplyView replyView, @NonNull RelativeLayout container) {
        this.rootView = rootView;
        this.avatarView = avatarView;
        this.textView = textView;
        this.likeCountView = likeCountView;
        this.container = container;
        this.replyCountView = replyCountView;
        this.replyView = replyView;
        this.nameView = nameView;
        this.timeView = timeView;
        this.divider = divider;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommentDetailBinding bind(@NonNull View rootView) {
        int id;
        // Each break leaves this block with id still holding the resource id that was not found,
        // so the code after it can name the missing view. If several are missing, only the first
        // in this order is reported.
        missingId: {
            id = R.id.nameView;
            MyTextView nameView = ViewBindings.findChildViewById(rootView, id);
            if (nameView == null) {
                break missingId;
            }

            id = R.id.timeView;
            MyTextView timeView = ViewBindings.findChildViewById(rootView, id);
            if (timeView == null) {
                break missingId;
            }

            id = R.id.imageView;
            RoundedImageView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.contentView;
            MyTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.likeCountView;
            MyTextView likeCountView = ViewBindings.findChildViewById(rootView, id);
            if (likeCountView == null) {
                break missingId;
            }

            id = R.id.infoView;
            MyTextView replyCountView = ViewBindings.findChildViewById(rootView, id);
            if (replyCountView == null) {
                break missingId;
            }

            id = R.id.dividerView;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.replyView;
            ReplyView replyView = ViewBindings.findChildViewById(rootView, id);
            if (replyView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the inflated root is not a RelativeLayout.
            RelativeLayout container = (RelativeLayout) rootView;

            return new CommentDetailBinding((RelativeLayout) rootView, nameView, timeView, avatarView, textView,
                    likeCountView, replyCountView, divider, replyView, container);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CommentDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params for that
        // parent without adding the view. Attaching is done by hand below.
        View root = inflater.inflate(R.layout.item_comment_detail, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true, since addView is called
            // on it directly.
            parent.addView(root);
        }
        return bind(root);
    }
}
