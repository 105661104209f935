/*
 * Binds the networkList layout, a RelativeLayout root holding a RecyclerView and a NetworkView, to
 * typed final fields. inflate builds the view tree and passes its root to bind. bind finds the
 * list, casts the root to serve as container, then finds the network view, and throws naming the
 * first id that is missing.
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

import net.valrotra.story.R;

import net.valrotra.core.widget.NetworkView;

public final class NetworkListBinding implements ViewBinding {

    private NetworkListBinding(RelativeLayout rootView, RecyclerView list, RelativeLayout container, NetworkView network) {
        this.rootView = rootView;
        this.list = list;
        this.container = container;
        this.network = network;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NetworkListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NetworkListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the inflater return the layout's own root, which bind needs.
        // parent still supplies layout params, and attaching goes through addView below, so
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.networkList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NetworkListBinding bind(@NonNull View rootView) {
        int id = R.id.list;
        RecyclerView list = ViewBindings.findChildViewById(rootView, id);
        if (list != null) {
            // The root is cast only after list is found, so a root that is not a RelativeLayout
            // throws ClassCastException before network is searched.
            RelativeLayout container = (RelativeLayout) rootView;
            id = R.id.network;
            NetworkView network = ViewBindings.findChildViewById(rootView, id);
            if (network != null) {
                // The same root object fills both rootView and container, so getRoot and container
                // return one view.
                return new NetworkListBinding(container, list, container, network);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private final RelativeLayout rootView;

    public final RecyclerView list;

    public final RelativeLayout container;

    public final NetworkView network;
}
