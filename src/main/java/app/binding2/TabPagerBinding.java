/*
 * Binds the tab_pager layout: a SmartTabLayout, a RelativeLayout and a ViewPager under a
 * RelativeLayout root. inflate builds the layout and passes its root to bind. bind finds the three
 * views in order and returns the binding, or throws a NullPointerException naming the first id it
 * could not find.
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
import androidx.viewpager.widget.ViewPager;

import net.valrotra.story.R;

import net.valrotra.core.widget.smarttablayout.SmartTabLayout;

public final class TabPagerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SmartTabLayout smartTabs;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final ViewPager viewPager;

    private TabPagerBinding(@NonNull RelativeLayout rootView,
            @NonNull SmartTabLayout smartTabs,
            @NonNull RelativeLayout contentLayout,
            @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.smartTabs = smartTabs;
        this.contentLayout = contentLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is handled by addView after inflating with false, so the inflated root,
        // not the parent, reaches bind. A true flag with a null parent throws.
        View root = inflater.inflate(R.layout.tab_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabPagerBinding bind(@NonNull View rootView) {
        int id;
        // The first failed lookup breaks out with id still set to that view's id, and the lookups
        // after it are skipped.
        missingId: {
            id = R.id.smartTabs;
            SmartTabLayout smartTabs = ViewBindings.findChildViewById(rootView, id);
            if (smartTabs == null) {
                break missingId;
            }

            // contentLayout is taken from the filterRow id.
            id = R.id.filterRow;
            RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a RelativeLayout.
            return new TabPagerBinding((RelativeLayout) rootView, smartTabs, contentLayout, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
