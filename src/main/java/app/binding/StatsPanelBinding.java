/*
 * Binds the statsPanel layout to typed fields: an icon, three text views, four plain dividers, two
 * linear rows, three relative sections, and the root. inflate builds the view tree and hands its
 * root to bind. bind checks thirteen required children in a fixed order and throws at the first
 * one missing, naming its resource. The result holds only final references, so nothing is looked
 * up again after binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import net.valrotra.core.widget.text.MyTextView;

public final class StatsPanelBinding implements ViewBinding {

    /**
     * Argument order follows the lookup order in bind, which differs from the order the fields are
     * declared in, so match by name when editing.
     */
    private StatsPanelBinding(RelativeLayout rootView, ImageView icon, MyTextView historyTab, MyTextView myHistoryTab, MyTextView productTab, View divider1, View divider2, View divider3, View divider4, LinearLayout row1, RelativeLayout section1, RelativeLayout section2, RelativeLayout section3, LinearLayout row2) {
        this.rootView = rootView;
        this.icon = icon;
        this.historyTab = historyTab;
        this.myHistoryTab = myHistoryTab;
        this.productTab = productTab;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.divider4 = divider4;
        this.row1 = row1;
        this.section1 = section1;
        this.section2 = section2;
        this.section3 = section3;
        this.row2 = row2;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Same as passing a null parent without attaching; the root's layout attributes are then not
     * resolved against a container.
     */
    @NonNull
    public static StatsPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatsPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the layout root that bind needs; when attachToParent is
        // true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.statsPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Children are searched in the order icon, statsText1 to statsText3, divider1 to divider4,
     * statsRow1, section1 to section3, statsRow2; id is updated before each search so the throw
     * below can name the failing one.
     */
    @NonNull
    public static StatsPanelBinding bind(@NonNull View rootView) {
        int id = R.id.icon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = R.id.statsText1;
            // historyTab, myHistoryTab and productTab hold the views under statsText1, statsText2
            // and statsText3; the ids are numbered and only the field names differ.
            MyTextView historyTab = ViewBindings.findChildViewById(rootView, id);
            if (historyTab != null) {
                id = R.id.statsText2;
                MyTextView myHistoryTab = ViewBindings.findChildViewById(rootView, id);
                if (myHistoryTab != null) {
                    id = R.id.statsText3;
                    MyTextView productTab = ViewBindings.findChildViewById(rootView, id);
                    if (productTab != null) {
                        id = R.id.divider1;
                        // Dividers are typed as plain View, so any view class under these ids
                        // passes the lookup without a cast failure.
                        View divider1 = ViewBindings.findChildViewById(rootView, id);
                        if (divider1 != null) {
                            id = R.id.divider2;
                            View divider2 = ViewBindings.findChildViewById(rootView, id);
                            if (divider2 != null) {
                                id = R.id.divider3;
                                View divider3 = ViewBindings.findChildViewById(rootView, id);
                                if (divider3 != null) {
                                    id = R.id.divider4;
                                    View divider4 = ViewBindings.findChildViewById(rootView, id);
                                    if (divider4 != null) {
                                        id = R.id.statsRow1;
                                        // row1 and row2 come from statsRow1 and statsRow2; in the
                                        // lookup order they bracket the three sections.
                                        LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
                                        if (row1 != null) {
                                            id = R.id.section1;
                                            // section1 to section3 must be RelativeLayout
                                            // instances, as the typed lookup casts each to that
                                            // class.
                                            RelativeLayout section1 = ViewBindings.findChildViewById(rootView, id);
                                            if (section1 != null) {
                                                id = R.id.section2;
                                                RelativeLayout section2 = ViewBindings.findChildViewById(rootView, id);
                                                if (section2 != null) {
                                                    id = R.id.section3;
                                                    RelativeLayout section3 = ViewBindings.findChildViewById(rootView, id);
                                                    if (section3 != null) {
                                                        id = R.id.statsRow2;
                                                        LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
                                                        if (row2 != null) {
                                                            // The root is cast only here, after all thirteen
                                                            // lookups; a non-RelativeLayout root with every
                                                            // child present throws ClassCastException instead of
                                                            // the missing-view message.
                                                            return new StatsPanelBinding((RelativeLayout) rootView, icon, historyTab, myHistoryTab, productTab, divider1, divider2, divider3, divider4, row1, section1, section2, section3, row2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id is the last id tried, which is the first missing view. If divider3 is absent, the
        // message names R.id.divider3, and statsRow1, section1 to section3 and statsRow2 are
        // never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private and exposed through getRoot; the same object bind received.
     */
    private final RelativeLayout rootView;

    public final ImageView icon;

    /**
     * Fields are declared in an order unrelated to the constructor; each is assigned once there
     * and is non-null in any instance bind returns.
     */
    public final MyTextView historyTab;

    public final View divider1;

    public final LinearLayout row1;

    public final RelativeLayout section1;

    public final LinearLayout row2;

    public final MyTextView myHistoryTab;

    public final RelativeLayout section2;

    public final View divider2;

    public final MyTextView productTab;

    public final View divider3;

    public final RelativeLayout section3;

    public final View divider4;
}
