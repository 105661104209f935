/*
 * Binds the refresh_list layout: a text view, a RecyclerView, a SwipeRefreshLayout and a
 * NetworkView beneath a RelativeLayout root. inflate creates the layout and hands its root to
 * bind. bind finds the four views under that root in order and returns the binding only when all
 * are present; otherwise it throws a NullPointerException naming the first missing id. The fields
 * are final, so the binding keeps the views it found at bind time.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.NetworkView;
import net.valrotra.core.widget.text.MyTextView;

public final class RefreshListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MyTextView titleText;

    @NonNull
    public final RecyclerView recyclerList;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final NetworkView networkView;

    private RefreshListBinding(@NonNull RelativeLayout rootView, @NonNull MyTextView titleText,
            @NonNull RecyclerView recyclerList, @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull NetworkView networkView) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.recyclerList = recyclerList;
        this.refreshLayout = refreshLayout;
        this.networkView = networkView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view the layout root for bind. When attachToParent is
        // true the root is added by addView, so parent must not be null then.
        View root = inflater.inflate(R.layout.refresh_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding bind(@NonNull View rootView) {
        int id;
        // Each id is set just before its lookup, so the code after the block can name the absent
        // view. For example, a missing refreshLayout leaves id at refreshLayout, and vNetwork is
        // never looked up.
        missingId: {
            // The titleText field is bound from the messageText id.
            id = R.id.messageText;
            MyTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.recyclerList;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.vNetwork;
            NetworkView networkView = ViewBindings.findChildViewById(rootView, id);
            if (networkView == null) {
                break missingId;
            }

            // The cast requires a RelativeLayout root; any other root type throws
            // ClassCastException.
            return new RefreshListBinding((RelativeLayout) rootView, titleText, recyclerList, refreshLayout,
                    networkView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
