/*
 * Binds a one-line progress row: a status text, a spinner and a title inside a LinearLayout, all
 * under a RelativeLayout root. Unlike the other bindings it offers only the three-argument
 * inflate, so callers must always state a parent and the attach flag. bind checks four ids in
 * order and throws on the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import net.valrotra.core.widget.text.MyTextView;

public final class ProgressRowBinding implements ViewBinding {
    @NonNull
    public final LinearLayout content;

    @NonNull
    public final MyTextView status;

    @NonNull
    public final MyTextView title;

    @NonNull
    public final CircularProgressBar spinner;

    private final RelativeLayout root;

    private ProgressRowBinding(@NonNull RelativeLayout rootView, @NonNull MyTextView statusView, @NonNull CircularProgressBar spinnerView, @NonNull MyTextView titleView,
            @NonNull LinearLayout contentView) {
        this.root = rootView;
        this.status = statusView;
        this.spinner = spinnerView;
        this.title = titleView;
        this.content = contentView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progressRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static ProgressRowBinding bind(@NonNull View rootView) {

        int id;
        missingId: {
            id = R.id.status;
            MyTextView statusView = ViewBindings.findChildViewById(rootView, id);
            if (statusView == null) {
                break missingId;
            }

            id = R.id.loadingIndicator;
            CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The title field is fed from R.id.message, an id several other layouts here also use.
            id = R.id.message;
            MyTextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.rowContent;
            LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            // Casting to RelativeLayout fails with ClassCastException if the row's root element
            // has another type.
            return new ProgressRowBinding((RelativeLayout) rootView, statusView, progressBar, titleView,
                    contentView);
        }
        // If both R.id.status and R.id.rowContent are missing, only R.id.status is reported,
        // because lookups stop at the first gap.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
