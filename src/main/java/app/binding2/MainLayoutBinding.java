/*
 * Wraps the views of the R.layout.main_layout layout, whose root is a RelativeLayout, in typed
 * fields. inflate delegates to inflateInto, which inflates without attaching, adds the root to the
 * parent only when asked, then hands the root to bind. bind looks up 29 child views by ID in a
 * fixed order and builds the binding only if every lookup succeeds. If any lookup fails, it throws
 * a NullPointerException naming the first missing ID.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import net.valrotra.core.widget.LabelView;
import net.valrotra.core.widget.MyRatingBar;
import net.valrotra.core.widget.NetworkView;
import net.valrotra.core.widget.tab.SegmentTabLayout;
import net.valrotra.core.widget.text.MyTextView;
import net.valrotra.core.widget.viewpager.MyViewPager;

import net.valrotra.story.R;

/**
 * Holds references only and has no behaviour of its own; the private constructor means bind is the
 * only way to get an instance, so the public fields are set once and all refer to views under the
 * same root.
 */
public final class MainLayoutBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; typed as RelativeLayout because bind casts the
     * inflated root to that class before construction.
     */
    private final RelativeLayout rootView;

    /**
     * Each public field is non-null in any instance, because bind returns a binding only after
     * every lookup has produced a non-null view.
     */
    public final ImageView leftIcon;
    public final RelativeLayout headerLayout;
    public final ImageView logoImage;
    public final RoundedImageView avatarImage;
    public final ImageView bannerImage;
    public final ImageView shareIcon;
    public final ImageView favoriteIcon;
    public final MyRatingBar ratingBar;
    public final FastScrollRecyclerView listView;
    public final SegmentTabLayout tabLayout;
    public final MyTextView titleText;
    public final MyTextView subtitleText;
    public final MyTextView dateText;
    public final MyTextView authorText;
    public final LabelView labelView;
    public final MyTextView summaryText;
    public final MyTextView contentText;
    public final RelativeLayout footerLayout;
    public final ScrollView scrollView;
    public final MyTextView priceText;
    public final MyTextView countText;
    public final NetworkView networkView;
    public final MyTextView statusText;
    public final LinearLayout infoLayout;
    public final LinearLayout actionLayout;
    public final RelativeLayout emptyLayout;
    public final RelativeLayout loadingLayout;
    public final MyViewPager viewPager;
    public final WebView webView;

    /**
     * Stores the arguments without checking them; the non-null guarantee comes entirely from bind,
     * its only caller.
     */
    private MainLayoutBinding(RelativeLayout rootView, ImageView leftIcon, RelativeLayout headerLayout, ImageView logoImage, RoundedImageView avatarImage, ImageView bannerImage, ImageView shareIcon, ImageView favoriteIcon, MyRatingBar ratingBar, FastScrollRecyclerView listView, SegmentTabLayout tabLayout, MyTextView titleText, MyTextView subtitleText, MyTextView dateText, MyTextView authorText, LabelView labelView, MyTextView summaryText, MyTextView contentText, RelativeLayout footerLayout, ScrollView scrollView, MyTextView priceText, MyTextView countText, NetworkView networkView, MyTextView statusText, LinearLayout infoLayout, LinearLayout actionLayout, RelativeLayout emptyLayout, RelativeLayout loadingLayout, MyViewPager viewPager, WebView webView) {
        this.rootView = rootView;
        this.leftIcon = leftIcon;
        this.headerLayout = headerLayout;
        this.logoImage = logoImage;
        this.avatarImage = avatarImage;
        this.bannerImage = bannerImage;
        this.shareIcon = shareIcon;
        this.favoriteIcon = favoriteIcon;
        this.ratingBar = ratingBar;
        this.listView = listView;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.authorText = authorText;
        this.labelView = labelView;
        this.summaryText = summaryText;
        this.contentText = contentText;
        this.footerLayout = footerLayout;
        this.scrollView = scrollView;
        this.priceText = priceText;
        this.countText = countText;
        this.networkView = networkView;
        this.statusText = statusText;
        this.infoLayout = infoLayout;
        this.actionLayout = actionLayout;
        this.emptyLayout = emptyLayout;
        this.loadingLayout = loadingLayout;
        this.viewPager = viewPager;
        this.webView = webView;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        // No parent is supplied, so the root is created standalone and attaching is impossible;
        // passing true here would make inflateInto call addView on a null parent.
        return inflateInto(inflater, null, false);
    }

    /**
     * The parent may be null only when isAttachToParent is false; with true and a null parent, the
     * addView call throws a NullPointerException after inflation.
     */
    public static MainLayoutBinding inflateInto(LayoutInflater inflater, ViewGroup parent, boolean isAttachToParent) {
        // attachToRoot is always false here because LayoutInflater returns the parent rather than
        // the inflated layout when it attaches, and bind must receive the layout's own
        // RelativeLayout root; the parent is still passed so it can shape the root's layout
        // parameters.
        View root = inflater.inflate(R.layout.main_layout, parent, false);
        // Attaching happens before bind runs, so if bind then throws, the root stays added to the
        // parent.
        if (isAttachToParent)
            parent.addView(root);

        // Used for both the attached and the detached case; the returned binding is the same
        // either way.
        return bind(root);
    }

    /**
     * The rootView must be the root of main_layout, or an equivalent RelativeLayout containing all
     * 29 IDs below it; a missing ID gives a NullPointerException, and a root of another class
     * gives a ClassCastException at construction.
     */
    public static MainLayoutBinding bind(View rootView) {
        // The variable id always holds the ID of the lookup in progress, so after a failed null
        // check it still names the view that was missing. For example, if left_icon and
        // header_layout are found but logo_image is not, control leaves the nesting with id set to
        // R.id.logo_image, and the final throw reports that name.
        int id = R.id.left_icon;
        // findChildViewById searches below rootView for the ID and returns its generic result
        // typed by this assignment; a view of an incompatible class under the ID fails here with a
        // ClassCastException, not with the missing-view exception.
        ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
        // Each null check nests the next lookup, so the first missing view stops the search and
        // later IDs are never looked up.
        if (leftIcon != null) {
            id = R.id.header_layout;
            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout != null) {
                id = R.id.logo_image;
                ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
                if (logoImage != null) {
                    id = R.id.avatar_image;
                    RoundedImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
                    if (avatarImage != null) {
                        id = R.id.banner_image;
                        ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
                        if (bannerImage != null) {
                            id = R.id.share_icon;
                            ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
                            if (shareIcon != null) {
                                id = R.id.favorite_icon;
                                ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
                                if (favoriteIcon != null) {
                                    id = R.id.rating_bar;
                                    MyRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
                                    if (ratingBar != null) {
                                        id = R.id.list_view;
                                        // The order of lookups matters only for which ID is
                                        // reported when several are missing; no lookup uses the
                                        // result of an earlier one.
                                        FastScrollRecyclerView listView = ViewBindings.findChildViewById(rootView, id);
                                        if (listView != null) {
                                            id = R.id.tab_layout;
                                            SegmentTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (tabLayout != null) {
                                                id = R.id.title_text;
                                                MyTextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                if (titleText != null) {
                                                    id = R.id.subtitle_text;
                                                    MyTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                                                    if (subtitleText != null) {
                                                        id = R.id.date_text;
                                                        MyTextView dateText = ViewBindings.findChildViewById(rootView, id);
                                                        if (dateText != null) {
                                                            id = R.id.author_text;
                                                            MyTextView authorText = ViewBindings.findChildViewById(rootView, id);
                                                            if (authorText != null) {
                                                                id = R.id.label_view;
                                                                LabelView labelView = ViewBindings.findChildViewById(rootView, id);
                                                                if (labelView != null) {
                                                                    id = R.id.summary_text;
                                                                    MyTextView summaryText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (summaryText != null) {
                                                                        id = R.id.content_text;
                                                                        MyTextView contentText = ViewBindings.findChildViewById(rootView, id);
                                                                        if (contentText != null) {
                                                                            id = R.id.footer_layout;
                                                                            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                                                                            if (footerLayout != null) {
                                                                                id = R.id.scroll_view;
                                                                                ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                                                if (scrollView != null) {
                                                                                    id = R.id.price_text;
                                                                                    MyTextView priceText = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (priceText != null) {
                                                                                        id = R.id.count_text;
                                                                                        MyTextView countText = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (countText != null) {
                                                                                            id = R.id.network_view;
                                                                                            // NetworkView, like the other custom widget types,
                                                                                            // must be the exact class or a subclass at this ID
                                                                                            // for the assignment to succeed.
                                                                                            NetworkView networkView = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (networkView != null) {
                                                                                                id = R.id.status_text;
                                                                                                MyTextView statusText = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (statusText != null) {
                                                                                                    id = R.id.info_layout;
                                                                                                    LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (infoLayout != null) {
                                                                                                        id = R.id.action_layout;
                                                                                                        LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (actionLayout != null) {
                                                                                                            id = R.id.empty_layout;
                                                                                                            RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (emptyLayout != null) {
                                                                                                                id = R.id.loading_layout;
                                                                                                                RelativeLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (loadingLayout != null) {
                                                                                                                    id = R.id.view_pager;
                                                                                                                    MyViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (viewPager != null) {
                                                                                                                        id = R.id.web_view;
                                                                                                                        // This is the last lookup; getting past its null
                                                                                                                        // check is the only path that builds a binding.
                                                                                                                        WebView webView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (webView != null) {
                                                                                                                            // The cast to RelativeLayout is checked only at this
                                                                                                                            // point, after all 29 views have been found.
                                                                                                                            return new MainLayoutBinding((RelativeLayout) rootView, leftIcon, headerLayout, logoImage, avatarImage, bannerImage, shareIcon, favoriteIcon, ratingBar, listView, tabLayout, titleText, subtitleText, dateText, authorText, labelView, summaryText, contentText, footerLayout, scrollView, priceText, countText, networkView, statusText, infoLayout, actionLayout, emptyLayout, loadingLayout, viewPager, webView);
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

        // Reached only when some lookup returned null; getResourceName turns the integer in id
        // into its full resource name, in package:type/entry form, so the message ends in
        // something like id/logo_image rather than a raw number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
