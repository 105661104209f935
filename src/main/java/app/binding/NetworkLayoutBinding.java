/*
 * Binds the layout_network layout, which holds a NetworkView and a WebView beneath a
 * RelativeLayout root. bind requires both: it checks networkView first, then webView, and throws
 * with the resource name of whichever is missing first. inflate inflates the layout detached and
 * delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.NetworkView;

public final class NetworkLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final NetworkView networkView;

    @NonNull
    public final WebView webView;

    private NetworkLayoutBinding(@NonNull RelativeLayout rootView, @NonNull NetworkView networkView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.networkView = networkView;
        this.webView = webView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NetworkLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Both lookups share the error path after this block, and id records which one failed.
        missingId: {
            id = R.id.networkView;
            NetworkView networkView = ViewBindings.findChildViewById(rootView, id);
            if (networkView == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a root of another type fails with
            // ClassCastException.
            return new NetworkLayoutBinding((RelativeLayout) rootView, networkView, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static NetworkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so nothing is attached and the root gets no parent-generated layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NetworkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Detached inflation keeps the returned view as the layout root. With attachToParent true,
        // parent must not be null.
        View root = inflater.inflate(R.layout.layout_network, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
