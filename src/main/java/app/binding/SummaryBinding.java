/*
 * Binds the summary layout, which embeds a section bound by ThreeTextBinding. bind finds two
 * labels and takes the root as container. It then locates the embedded section by R.id.included
 * and binds it in turn, storing the child binding as a field. A missing label or section throws
 * here with its own id.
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

import net.valrotra.core.widget.text.MyTextView;

public final class SummaryBinding implements ViewBinding {

    private SummaryBinding(RelativeLayout rootView, MyTextView label1, MyTextView label2, RelativeLayout container, ThreeTextBinding included) {
        this.rootView = rootView;
        this.label1 = label1;
        this.label2 = label2;
        this.container = container;
        this.included = included;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as summary's own root; attachToParent true
        // needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SummaryBinding bind(@NonNull View rootView) {
        int id = R.id.label1;
        MyTextView label1 = ViewBindings.findChildViewById(rootView, id);
        if (label1 != null) {
            id = R.id.label2;
            MyTextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 != null) {
                // container is rootView cast, taken before the included lookup, so a root that is
                // not a RelativeLayout throws ClassCastException once both labels are found.
                RelativeLayout container = (RelativeLayout) rootView;
                id = R.id.included;
                // Looked up as a plain View because ThreeTextBinding.bind types the section's root
                // and children itself.
                View included = ViewBindings.findChildViewById(rootView, id);
                if (included != null) {
                    // A missing view inside the section throws from ThreeTextBinding.bind, and
                    // that message names the nested id, such as threeText2, not R.id.included.
                    // The included view must itself be a RelativeLayout.
                    ThreeTextBinding binIncluded = ThreeTextBinding.bind(included);
                    return new SummaryBinding((RelativeLayout) rootView, label1, label2, container, binIncluded);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private final RelativeLayout rootView;

    public final MyTextView label1;

    public final MyTextView label2;

    public final RelativeLayout container;

    /**
     * included.getRoot() is the view found under R.id.included.
     */
    public final ThreeTextBinding included;
}
