/*
 * Binds a progress item layout: a spinner, an icon and four text views inside a RelativeLayout
 * root. inflate builds the tree and defers to bind, which looks up seven children in order and
 * passes them by position to the private constructor. A missing child stops the lookups and throws
 * with that child's resource name, so no partially filled binding is ever returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import net.valrotra.core.widget.text.MyTextView;

public final class ProgressItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout content;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final MyTextView title;

    @NonNull
    public final MyTextView caption;

    @NonNull
    public final MyTextView subtitle;

    @NonNull
    public final MyTextView footer;

    @NonNull
    public final CircularProgressBar spinner;

    /**
     * Holds whatever view bind was given, cast to RelativeLayout.
     */
    private final RelativeLayout root;

    /**
     * Arguments arrive by position from bind in an order unlike the field list. The four
     * MyTextView parameters share a type, so a reorder here must be mirrored in bind or texts land
     * in the wrong fields.
     */
    private ProgressItemBinding(@NonNull RelativeLayout rootView, @NonNull MyTextView titleView, @NonNull ImageView iconView, @NonNull CircularProgressBar spinnerView,
            @NonNull MyTextView captionView, @NonNull MyTextView subtitleView, @NonNull MyTextView footerView, @NonNull LinearLayout contentView) {
        this.root = rootView;
        this.title = titleView;
        this.icon = iconView;
        this.spinner = spinnerView;
        this.caption = captionView;
        this.subtitle = subtitleView;
        this.footer = footerView;
        this.content = contentView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with the parent for LayoutParams but attach set to false, so the returned view
        // is the item root and not the parent.
        View root = inflater.inflate(R.layout.progressItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ProgressItemBinding bind(@NonNull View rootView) {

        int id;
        missingId: {
            // The title field is fed from R.id.heading.
            id = R.id.heading;
            MyTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.itemIcon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            // R.id.loadingIndicator holds a CircularProgressBar in this layout; the same id holds
            // a SmoothProgressBar in the content layout.
            id = R.id.loadingIndicator;
            CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.itemCaption;
            MyTextView captionView = ViewBindings.findChildViewById(rootView, id);
            if (captionView == null) {
                break missingId;
            }

            // The subtitle field is fed from R.id.message.
            id = R.id.message;
            MyTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.itemFooter;
            MyTextView footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            id = R.id.itemContent;
            LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            return new ProgressItemBinding((RelativeLayout) rootView, titleView, iconView, progressBar,
                    captionView, subtitleView, footerView, contentView);
        }
        // Example: if every view through R.id.itemCaption is found but R.id.message is absent, id
        // holds R.id.message and its full resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
