/*
 * Ties the widgets of the content layout to typed final fields so callers reach them without their
 * own lookups. Both inflate overloads build the view tree and end in bind, which looks up each
 * required child by id in a fixed order and hands the results by position to the private
 * constructor. The resulting object holds only references and keeps no other state. If any
 * required child is absent, bind returns no binding and instead throws, naming the first missing
 * id in lookup order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import com.makeramen.roundedimageview.RoundedImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import net.valrotra.core.widget.text.MyEditText;
import net.valrotra.core.widget.text.MyTextView;

public final class ContentBinding implements ViewBinding {
    @NonNull
    public final ImageView arrow;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final MyEditText inputField;

    /**
     * Filled from R.id.contentCaption, not from an id spelled like the field.
     */
    @NonNull
    public final MyTextView caption;

    @NonNull
    public final MyTextView count;

    /**
     * Filled from R.id.heading; the field name and the id differ.
     */
    @NonNull
    public final MyTextView date;

    @NonNull
    public final ImageView check;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView image;

    @NonNull
    public final MyEditText searchInput;

    @NonNull
    public final MyTextView hint;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final MyTextView title;

    @NonNull
    public final MyTextView subtitle;

    @NonNull
    public final RelativeLayout headerRow;

    @NonNull
    public final RelativeLayout bodyRow;

    @NonNull
    public final RelativeLayout footerRow;

    @NonNull
    public final RelativeLayout extraRow;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final LinearLayout panel;

    @NonNull
    public final RecyclerView secondList;

    @NonNull
    public final ScrollView scroll;

    @NonNull
    public final ProgressBar progress;

    /**
     * Filled from R.id.loadingIndicator. Other bindings here use the same id for a
     * CircularProgressBar, which is harmless because each bind searches only under its own root.
     */
    @NonNull
    public final SmoothProgressBar smoothProgress;

    @NonNull
    public final MyTextView footer;

    @NonNull
    public final MyTextView label;

    @NonNull
    public final RoundedImageView coverImage;

    /**
     * Typed as a plain View, so any widget class under R.id.divider satisfies the lookup.
     */
    @NonNull
    public final View divider;

    /**
     * The view passed to bind, cast to RelativeLayout. It is exposed only through getRoot, not as
     * a public field.
     */
    private final RelativeLayout root;

    /**
     * Parameter order differs from field declaration order, and bind passes the views by position.
     * With seven ImageView, eight MyTextView and four RelativeLayout parameters of like type,
     * swapping two arguments still compiles but wires the wrong widgets to fields.
     */
    private ContentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView arrowView, @NonNull ImageView avatarView, @NonNull MyTextView captionView, @NonNull MyTextView countView,
            @NonNull ImageView badgeView, @NonNull ImageView checkView, @NonNull ImageView iconView, @NonNull ImageView imageView, @NonNull MyTextView dateView, @NonNull MyTextView hintView,
            @NonNull ImageView thumbnailView, @NonNull MyEditText inputFieldView, @NonNull MyEditText searchInputView, @NonNull RoundedImageView coverImageView, @NonNull View dividerView,
            @NonNull SmoothProgressBar smoothProgressView, @NonNull ProgressBar progressView, @NonNull RecyclerView listView, @NonNull LinearLayout panelView, @NonNull RecyclerView secondListView,
            @NonNull ScrollView scrollView, @NonNull MyTextView titleView, @NonNull MyTextView subtitleView, @NonNull MyTextView footerView, @NonNull MyTextView labelView,
            @NonNull RelativeLayout headerRowView, @NonNull RelativeLayout bodyRowView, @NonNull RelativeLayout footerRowView, @NonNull RelativeLayout extraRowView) {
        this.root = rootView;
        this.arrow = arrowView;
        this.avatar = avatarView;
        this.caption = captionView;
        this.count = countView;
        this.badge = badgeView;
        this.check = checkView;
        this.icon = iconView;
        this.image = imageView;
        this.date = dateView;
        this.hint = hintView;
        this.thumbnail = thumbnailView;
        this.inputField = inputFieldView;
        this.searchInput = searchInputView;
        this.coverImage = coverImageView;
        this.divider = dividerView;
        this.smoothProgress = smoothProgressView;
        this.progress = progressView;
        this.list = listView;
        this.panel = panelView;
        this.secondList = secondListView;
        this.scroll = scrollView;
        this.title = titleView;
        this.subtitle = subtitleView;
        this.footer = footerView;
        this.label = labelView;
        this.headerRow = headerRowView;
        this.bodyRow = bodyRowView;
        this.footerRow = footerRowView;
        this.extraRow = extraRowView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.content, parent, false);
        // A true flag with a null parent calls addView on null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ContentBinding bind(@NonNull View rootView) {

        // Assigned just before each lookup, so on an early exit it still holds the id that was not
        // found.
        int id;
        // Every successful lookup falls through to the return inside the block; a break skips that
        // return and lands on the throw below. As a result the method either returns a binding
        // with all thirty fields set or throws.
        missingId: {
            id = R.id.arrow;
            ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
            if (arrowView == null) {
                break missingId;
            }

            id = R.id.avatar;
            ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = R.id.contentCaption;
            MyTextView captionView = ViewBindings.findChildViewById(rootView, id);
            if (captionView == null) {
                break missingId;
            }

            id = R.id.count;
            MyTextView countView = ViewBindings.findChildViewById(rootView, id);
            if (countView == null) {
                break missingId;
            }

            id = R.id.badge;
            ImageView badgeView = ViewBindings.findChildViewById(rootView, id);
            if (badgeView == null) {
                break missingId;
            }

            id = R.id.check;
            ImageView checkView = ViewBindings.findChildViewById(rootView, id);
            if (checkView == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The date field is fed from R.id.heading.
            id = R.id.heading;
            MyTextView dateView = ViewBindings.findChildViewById(rootView, id);
            if (dateView == null) {
                break missingId;
            }

            id = R.id.hint;
            MyTextView hintView = ViewBindings.findChildViewById(rootView, id);
            if (hintView == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailView == null) {
                break missingId;
            }

            id = R.id.inputField;
            MyEditText inputFieldView = ViewBindings.findChildViewById(rootView, id);
            if (inputFieldView == null) {
                break missingId;
            }

            id = R.id.searchInput;
            MyEditText searchInputView = ViewBindings.findChildViewById(rootView, id);
            if (searchInputView == null) {
                break missingId;
            }

            id = R.id.coverImage;
            RoundedImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
            if (coverImageView == null) {
                break missingId;
            }

            id = R.id.divider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // In this layout the view under R.id.loadingIndicator is expected to be a
            // SmoothProgressBar.
            id = R.id.loadingIndicator;
            SmoothProgressBar smoothProgressView = ViewBindings.findChildViewById(rootView, id);
            if (smoothProgressView == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.panel;
            LinearLayout panelView = ViewBindings.findChildViewById(rootView, id);
            if (panelView == null) {
                break missingId;
            }

            id = R.id.secondList;
            RecyclerView secondListView = ViewBindings.findChildViewById(rootView, id);
            if (secondListView == null) {
                break missingId;
            }

            id = R.id.scroll;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.title;
            MyTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.subtitle;
            MyTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.footer;
            MyTextView footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            id = R.id.label;
            MyTextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.headerRow;
            RelativeLayout headerRowView = ViewBindings.findChildViewById(rootView, id);
            if (headerRowView == null) {
                break missingId;
            }

            id = R.id.bodyRow;
            RelativeLayout bodyRowView = ViewBindings.findChildViewById(rootView, id);
            if (bodyRowView == null) {
                break missingId;
            }

            id = R.id.footerRow;
            RelativeLayout footerRowView = ViewBindings.findChildViewById(rootView, id);
            if (footerRowView == null) {
                break missingId;
            }

            id = R.id.extraRow;
            RelativeLayout extraRowView = ViewBindings.findChildViewById(rootView, id);
            if (extraRowView == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a RelativeLayout. Any other root type
            // throws ClassCastException here, after every child lookup has already succeeded.
            return new ContentBinding((RelativeLayout) rootView, arrowView, avatarView, captionView, countView,
                    badgeView, checkView, iconView, imageView, dateView, hintView,
                    thumbnailView, inputFieldView, searchInputView, coverImageView, dividerView,
                    smoothProgressView, progressView, listView, panelView, secondListView,
                    scrollView, titleView, subtitleView, footerView, labelView,
                    headerRowView, bodyRowView, footerRowView, extraRowView);
        }
        // Example: if arrow and avatar are found but R.id.contentCaption is not, id still equals
        // R.id.contentCaption. The message then ends with that resource's full name in
        // package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, which keeps the @NonNull contract on bind and on both
        // inflate overloads.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
