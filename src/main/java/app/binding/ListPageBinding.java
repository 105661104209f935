/*
 * Builds a typed holder for R.layout.listPage. inflate creates the tree and passes its root to
 * bind, which finds four views by id in a fixed order and wraps the included subtree in its own
 * ThreeTextBinding before calling the private constructor. The root fills both rootLayout and
 * containerLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.core.widget.NetworkView;
import net.valrotra.story.R;

/**
 * Binds R.layout.listPage. The included layout is exposed as a nested ThreeTextBinding, not as a
 * plain view.
 */
public final class ListPageBinding implements ViewBinding{
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Built from the view that carries R.id.includeView.
     */
    @NonNull
    public final ThreeTextBinding includeBinding;
    @NonNull
    public final RelativeLayout loadingLayout;

    @NonNull
    public final NetworkView networkView;

    /**
     * Same object as rootLayout, because bind passes the cast root for both.
     */
    @NonNull
    public final RelativeLayout containerLayout;

    private ListPageBinding(
            @NonNull final RelativeLayout rootLayout,
            @NonNull final RecyclerView recyclerView,
            @NonNull final ThreeTextBinding includeBinding,
            @NonNull final RelativeLayout loadingLayout,
            @NonNull final NetworkView networkView,
            @NonNull final RelativeLayout containerLayout
    ) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
        this.includeBinding = includeBinding;
        this.loadingLayout = loadingLayout;
        this.networkView = networkView;
        this.containerLayout = containerLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflated without attaching so that bind gets the layout's own root rather than the
        // parent. addView follows only when attachToParent is true.
        final View rootView = inflater.inflate(R.layout.listPage, parent, false);
        if (attachToParent) parent.addView(rootView);
        return bind(rootView);
    }

    @NonNull
    public static ListPageBinding bind(@NonNull final View root) {
        int id = R.id.recyclerView;
        RecyclerView recyclerView=ViewBindings.findChildViewById(root, id);
        if(recyclerView != null){
            id = R.id.includeView;
            // Only the presence of the include is checked here. Its inner views are resolved by
            // ThreeTextBinding.bind, and any exception from that call passes out of this method
            // unchanged.
            View includeView=ViewBindings.findChildViewById(root, id);
            ThreeTextBinding includeBinding;
            if (includeView != null) {
               includeBinding = ThreeTextBinding.bind(includeView);
                id = R.id.loadingLayout;
                RelativeLayout loadingLayout=ViewBindings.findChildViewById(root, id);
                if(loadingLayout != null){
                    id = R.id.networkView;
                    // The local holding the NetworkView is named view; it is stored as
                    // networkView.
                    NetworkView view=ViewBindings.findChildViewById(root, id);
                    if(view != null){
                        // the root view also serves as the container layout
                        final RelativeLayout containerLayout=(RelativeLayout)root;
                        // containerLayout is passed first as the root and again as the last
                        // argument.
                        return new ListPageBinding(
                                containerLayout,
                                recyclerView,
                                includeBinding,
                                loadingLayout,
                                view,
                                containerLayout
                        );}}}}
        // id still holds the lookup that failed. For example, it is R.id.loadingLayout when the
        // include resolved but no loading layout exists. An exception from ThreeTextBinding.bind
        // leaves the method before this line.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
