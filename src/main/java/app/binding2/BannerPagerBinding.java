/*
 * Wraps the views of the banner_pager layout in one object. inflate builds the layout and hands
 * its root to bind. bind looks up a page indicator, a divider and a ViewPager2 under that root and
 * stores them in final fields. The fields keep pointing at the views found at bind time. If any of
 * the three views is absent, bind throws a NullPointerException naming the first id it could not
 * find.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import net.valrotra.story.R;

import me.relex.circleindicator.CircleIndicator3;

public final class BannerPagerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CircleIndicator3 indicator;

    @NonNull
    public final View divider;

    @NonNull
    public final ViewPager2 viewPager;

    private BannerPagerBinding(@NonNull RelativeLayout rootView,
            @NonNull CircleIndicator3 indicator,
            @NonNull View divider,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.indicator = indicator;
        this.divider = divider;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false makes the call return the layout's own root rather
        // than the parent, which is what bind needs. The parent still supplies layout params. When
        // attachToParent is true the root is added by hand, so parent must then be non-null.
        View root = inflater.inflate(R.layout.banner_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerPagerBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, so breaking out of the labelled block leaves id set
        // to the first view not found, and views after it are not searched. The indicator field
        // comes from the progressIndicator id and viewPager from bannerPager.
        missingId: {
            id = R.id.progressIndicator;
            CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.bannerPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast assumes the layout root is a RelativeLayout; any other root type throws
            // ClassCastException here.
            return new BannerPagerBinding((RelativeLayout) rootView, indicator, divider, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
