/*
 * Binds a three-text row with a LinearLayout root. The inflate overloads build the tree and call
 * bind, which requires all three MyTextView children and hands them to the constructor in field
 * order. The first missing id ends the lookups with a NullPointerException naming it.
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

import net.valrotra.core.widget.text.MyTextView;

public final class TextRowBinding implements ViewBinding {
    @NonNull
    public final MyTextView title;

    @NonNull
    public final MyTextView subtitle;

    @NonNull
    public final MyTextView footer;

    private final LinearLayout root;

    private TextRowBinding(@NonNull LinearLayout rootView, @NonNull MyTextView titleView, @NonNull MyTextView subtitleView, @NonNull MyTextView footerView) {
        this.root = rootView;
        this.title = titleView;
        this.subtitle = subtitleView;
        this.footer = footerView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TextRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.textRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static TextRowBinding bind(@NonNull View rootView) {

        int id;
        missingId: {
            // The title field is fed from R.id.caption.
            id = R.id.caption;
            MyTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.rowSubtitle;
            MyTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            // The footer field is fed from R.id.message.
            id = R.id.message;
            MyTextView footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            // All three arguments are MyTextView, so the compiler cannot catch a swap in their
            // order; the root must be a LinearLayout or the cast throws.
            return new TextRowBinding((LinearLayout) rootView, titleView, subtitleView, footerView);
        }
        // Resolves the int id held when the block was left into its resource name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
