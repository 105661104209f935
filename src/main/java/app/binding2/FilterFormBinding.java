/*
 * Holds typed references to the views of the filter_form layout: two text labels, a segment tab
 * strip, title and author inputs, a result container, a radio group with two buttons, three
 * spinners, a caption, a content layout and an included row that gets its own nested binding.
 * inflate creates the layout and passes its root to bind. bind finds each view under that root in
 * a fixed order and builds the object only when all fifteen are present. Callers then read the
 * public final fields directly and reach the root through getRoot.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;
import app.binding.SearchImageTextBinding;

import net.valrotra.core.widget.tab.SegmentTabLayout;
import net.valrotra.core.widget.text.MyEditText;
import net.valrotra.core.widget.text.MyTextView;

/**
 * Every field is final and set once by the private constructor, so an instance can only come from
 * bind, either directly or through inflate.
 */
public final class FilterFormBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MyTextView firstText;

    @NonNull
    public final MyTextView secondText;

    @NonNull
    public final SegmentTabLayout segmentTabs;

    @NonNull
    public final MyEditText titleInput;
    @NonNull
    public final MyEditText authorInput;

    @NonNull
    public final FrameLayout resultContainer;

    @NonNull
    public final RadioButton optionRadio;

    @NonNull
    public final RadioButton keywordRadio;

    @NonNull
    public final RadioGroup radioGroup;

    @NonNull
    public final Spinner firstSpinner;

    @NonNull
    public final Spinner secondSpinner;

    @NonNull
    public final Spinner thirdSpinner;
    /**
     * Unlike the other fields, this holds a nested binding rather than a view. It is built from
     * the view found under the filterRow id.
     */
    @NonNull
    public final SearchImageTextBinding filterRow;
    @NonNull
    public final MyTextView captionText;

    @NonNull
    public final LinearLayout contentLayout;

    private FilterFormBinding(@NonNull RelativeLayout rootView,
            @NonNull MyTextView firstText,
            @NonNull MyTextView secondText,
            @NonNull SegmentTabLayout segmentTabs,
            @NonNull MyEditText titleInput,
            @NonNull MyEditText authorInput,
            @NonNull FrameLayout resultContainer,
            @NonNull RadioButton optionRadio,
            @NonNull RadioButton keywordRadio,
            @NonNull RadioGroup radioGroup,
            @NonNull Spinner firstSpinner,
            @NonNull Spinner secondSpinner,
            @NonNull Spinner thirdSpinner,
            @NonNull SearchImageTextBinding filterRow,
            @NonNull MyTextView captionText,
            @NonNull LinearLayout contentLayout) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.segmentTabs = segmentTabs;
        this.titleInput = titleInput;
        this.authorInput = authorInput;
        this.resultContainer = resultContainer;
        this.optionRadio = optionRadio;
        this.keywordRadio = keywordRadio;
        this.radioGroup = radioGroup;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.thirdSpinner = thirdSpinner;
        this.filterRow = filterRow;
        this.captionText = captionText;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FilterFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no parent-derived layout params and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FilterFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false makes the call return the layout's root instead of
        // the parent, which bind needs. Attaching is then done by addView, so a true
        // attachToParent with a null parent throws.
        View root = inflater.inflate(R.layout.filter_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FilterFormBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block is the single exit for every missing view. Each id is assigned before
        // its lookup, so a break leaves id holding the first absent view and the lookups after it
        // are skipped. For example, if titleInput is absent, firstText, secondText and segmentTabs
        // are found, id becomes titleInput, and the remaining views are never searched.
        missingId: {
            id = R.id.firstText;
            MyTextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.secondText;
            MyTextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.segmentTabs;
            SegmentTabLayout segmentTabs = ViewBindings.findChildViewById(rootView, id);
            if (segmentTabs == null) {
                break missingId;
            }

            id = R.id.titleInput;
            MyEditText titleInput = ViewBindings.findChildViewById(rootView, id);
            if (titleInput == null) {
                break missingId;
            }
            id = R.id.authorInput;
            MyEditText authorInput = ViewBindings.findChildViewById(rootView, id);
            if (authorInput == null) {
                break missingId;
            }

            id = R.id.resultContainer;
            FrameLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
            if (resultContainer == null) {
                break missingId;
            }

            // The two radio buttons and their group are each looked up by their own id under
            // rootView. The buttons are found wherever they sit in the tree, not through
            // radioGroup.
            id = R.id.optionRadio;
            RadioButton optionRadio = ViewBindings.findChildViewById(rootView, id);
            if (optionRadio == null) {
                break missingId;
            }

            id = R.id.keywordRadio;
            RadioButton keywordRadio = ViewBindings.findChildViewById(rootView, id);
            if (keywordRadio == null) {
                break missingId;
            }

            id = R.id.radioGroup;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.firstSpinner;
            Spinner firstSpinner = ViewBindings.findChildViewById(rootView, id);
            if (firstSpinner == null) {
                break missingId;
            }

            id = R.id.secondSpinner;
            Spinner secondSpinner = ViewBindings.findChildViewById(rootView, id);
            if (secondSpinner == null) {
                break missingId;
            }

            id = R.id.thirdSpinner;
            Spinner thirdSpinner = ViewBindings.findChildViewById(rootView, id);
            if (thirdSpinner == null) {
                break missingId;
            }

            id = R.id.filterRow;
            // The included row is fetched as a plain View and wrapped by its own binding class.
            // Nothing here catches an exception from SearchImageTextBinding.bind, so it passes straight
            // to the caller.
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            SearchImageTextBinding filterRow = SearchImageTextBinding.bind(view);

            id = R.id.captionText;
            MyTextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast requires the layout root to be a
            // RelativeLayout and throws ClassCastException otherwise.
            return new FilterFormBinding((RelativeLayout) rootView, firstText, secondText, segmentTabs, titleInput,
                    authorInput, resultContainer, optionRadio, keywordRadio, radioGroup, firstSpinner, secondSpinner,
                    thirdSpinner, filterRow, captionText, contentLayout);
        }
        // getResourceName gives the "package:id/name" form, so the message reads like "Missing
        // required view with ID: <package>:id/titleInput".
        String missingId = rootView.getResources().getResourceName(id);
        // A failed lookup ends in an exception rather than a null return, so a caller never
        // receives a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
