/*
 * Binds a loading layout made of a CircularProgressBar and a message text under a RelativeLayout
 * root. The inflate overloads build the tree and call bind, which requires both children before
 * returning a binding and throws when either one is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import net.valrotra.core.widget.text.MyTextView;

public final class LoadingBinding implements ViewBinding {
    @NonNull
    public final MyTextView message;

    @NonNull
    public final CircularProgressBar spinner;

    private final RelativeLayout root;

    private LoadingBinding(@NonNull RelativeLayout rootView, @NonNull CircularProgressBar spinnerView, @NonNull MyTextView messageView) {
        this.root = rootView;
        this.spinner = spinnerView;
        this.message = messageView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static LoadingBinding bind(@NonNull View rootView) {

        int id;
        missingId: {
            // The spinner is looked up first, so a layout missing both children reports
            // R.id.loadingIndicator.
            id = R.id.loadingIndicator;
            CircularProgressBar spinnerView = ViewBindings.findChildViewById(rootView, id);
            if (spinnerView == null) {
                break missingId;
            }

            // The same id serves other bindings' text views; the lookup stays within this root.
            id = R.id.message;
            MyTextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or this cast throws ClassCastException.
            return new LoadingBinding((RelativeLayout) rootView, spinnerView, messageView);
        }
        // Translates the failing id into its resource name; the throw follows.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
