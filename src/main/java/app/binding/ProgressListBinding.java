/*
 * Binds the progressList layout to typed final fields. bind looks up thirty-three required
 * children in a fixed order: an image, title and subtitle texts, a list row, a circular progress
 * bar, twenty-five numbered text views and three rows. It keeps them beside the root. The inflate
 * overloads build the view tree from the layout resource and hand its root to bind, so every path
 * to an instance runs the same checks. Lookups stop at the first missing view, and the thrown
 * message names that view's resource id, so a caller gets either a fully populated binding or an
 * exception.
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import net.valrotra.core.widget.text.MyTextView;

public final class ProgressListBinding implements ViewBinding {

    /**
     * Private so that instances come only from bind, which passes only views already checked for
     * null; arguments follow the lookup order, root first, then the thirty-three children.
     */
    private ProgressListBinding(RelativeLayout rootView, ImageView image, MyTextView title, MyTextView subtitle, LinearLayout listRow, CircularProgressBar progressBar, MyTextView text1, MyTextView text2, MyTextView text3, MyTextView text4, MyTextView text5, MyTextView text6, MyTextView text7, MyTextView text8, MyTextView text9, MyTextView text10, MyTextView text11, MyTextView text12, MyTextView text13, MyTextView text14, MyTextView text15, MyTextView text16, MyTextView text17, MyTextView text18, MyTextView text19, MyTextView text20, MyTextView text21, MyTextView text22, MyTextView text23, MyTextView text24, MyTextView text25, LinearLayout row1, LinearLayout row2, LinearLayout row3) {
        this.rootView = rootView;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
        this.listRow = listRow;
        this.progressBar = progressBar;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
        this.text9 = text9;
        this.text10 = text10;
        this.text11 = text11;
        this.text12 = text12;
        this.text13 = text13;
        this.text14 = text14;
        this.text15 = text15;
        this.text16 = text16;
        this.text17 = text17;
        this.text18 = text18;
        this.text19 = text19;
        this.text20 = text20;
        this.text21 = text21;
        this.text22 = text22;
        this.text23 = text23;
        this.text24 = text24;
        this.text25 = text25;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
    }

    /**
     * Returns the root that bind received, cast to RelativeLayout, so the caller adds or removes
     * this exact view to show the bound content.
     */
    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root's layout attributes are not resolved
     * against any container and the view is returned detached.
     */
    @NonNull
    public static ProgressListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the layout root itself rather than parent;
        // when given, parent still shapes the root's layout params.
        View root = inflater.inflate(R.layout.progressList, parent, false);
        // Attaching happens before bind, so a missing child is reported only after the root is
        // already in parent's hierarchy; attachToParent true requires a non-null parent, since
        // addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id is overwritten just before each search, and each lookup runs only if all earlier ones
     * succeeded, so when a branch fails id still holds the resource that came back null. Success
     * needs all thirty-three children to be present under rootView, and rootView itself to be a
     * RelativeLayout; otherwise the cast at construction throws ClassCastException even though
     * every lookup passed.
     */
    @NonNull
    public static ProgressListBinding bind(@NonNull View rootView) {
        // The image field is found under R.id.icon, the same id StatsPanelBinding uses for its
        // icon, not under an id of the progress family.
        int id = R.id.icon;
        ImageView image = ViewBindings.findChildViewById(rootView, id);
        if (image != null) {
            // title and subtitle come from progressTitle and progressSubtitle; the field names
            // drop the progress prefix the ids carry.
            id = R.id.progressTitle;
            MyTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                id = R.id.progressSubtitle;
                MyTextView subtitle = ViewBindings.findChildViewById(rootView, id);
                if (subtitle != null) {
                    // listRow is found under R.id.listRow, an id without the progress prefix, and
                    // is a separate view from the three numbered rows found later.
                    id = R.id.listRow;
                    LinearLayout listRow = ViewBindings.findChildViewById(rootView, id);
                    if (listRow != null) {
                        // findChildViewById returns its generic type unchecked, so a view of
                        // another class under progressBar fails with ClassCastException at this
                        // assignment instead of producing the missing-view message; the same
                        // applies to every typed lookup here.
                        id = R.id.progressBar;
                        CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                        if (progressBar != null) {
                            // text1 through text25 map one to one onto progressText1 through
                            // progressText25, checked in ascending order, so the lowest absent
                            // number is the one reported; a layout with only the first six
                            // numbered texts fails naming progressText7.
                            id = R.id.progressText1;
                            MyTextView text1 = ViewBindings.findChildViewById(rootView, id);
                            if (text1 != null) {
                                id = R.id.progressText2;
                                MyTextView text2 = ViewBindings.findChildViewById(rootView, id);
                                if (text2 != null) {
                                    id = R.id.progressText3;
                                    MyTextView text3 = ViewBindings.findChildViewById(rootView, id);
                                    if (text3 != null) {
                                        id = R.id.progressText4;
                                        MyTextView text4 = ViewBindings.findChildViewById(rootView, id);
                                        if (text4 != null) {
                                            id = R.id.progressText5;
                                            MyTextView text5 = ViewBindings.findChildViewById(rootView, id);
                                            if (text5 != null) {
                                                id = R.id.progressText6;
                                                MyTextView text6 = ViewBindings.findChildViewById(rootView, id);
                                                if (text6 != null) {
                                                    id = R.id.progressText7;
                                                    MyTextView text7 = ViewBindings.findChildViewById(rootView, id);
                                                    if (text7 != null) {
                                                        id = R.id.progressText8;
                                                        MyTextView text8 = ViewBindings.findChildViewById(rootView, id);
                                                        if (text8 != null) {
                                                            id = R.id.progressText9;
                                                            MyTextView text9 = ViewBindings.findChildViewById(rootView, id);
                                                            if (text9 != null) {
                                                                // The numbering continues unchanged past nine; a
                                                                // layout with exactly nine numbered texts gets this
                                                                // far and fails here, naming progressText10.
                                                                id = R.id.progressText10;
                                                                MyTextView text10 = ViewBindings.findChildViewById(rootView, id);
                                                                if (text10 != null) {
                                                                    id = R.id.progressText11;
                                                                    MyTextView text11 = ViewBindings.findChildViewById(rootView, id);
                                                                    if (text11 != null) {
                                                                        id = R.id.progressText12;
                                                                        MyTextView text12 = ViewBindings.findChildViewById(rootView, id);
                                                                        if (text12 != null) {
                                                                            id = R.id.progressText13;
                                                                            MyTextView text13 = ViewBindings.findChildViewById(rootView, id);
                                                                            if (text13 != null) {
                                                                                id = R.id.progressText14;
                                                                                MyTextView text14 = ViewBindings.findChildViewById(rootView, id);
                                                                                if (text14 != null) {
                                                                                    id = R.id.progressText15;
                                                                                    MyTextView text15 = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (text15 != null) {
                                                                                        id = R.id.progressText16;
                                                                                        MyTextView text16 = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (text16 != null) {
                                                                                            id = R.id.progressText17;
                                                                                            MyTextView text17 = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (text17 != null) {
                                                                                                id = R.id.progressText18;
                                                                                                MyTextView text18 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (text18 != null) {
                                                                                                    id = R.id.progressText19;
                                                                                                    MyTextView text19 = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (text19 != null) {
                                                                                                        id = R.id.progressText20;
                                                                                                        MyTextView text20 = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (text20 != null) {
                                                                                                            id = R.id.progressText21;
                                                                                                            MyTextView text21 = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (text21 != null) {
                                                                                                                id = R.id.progressText22;
                                                                                                                MyTextView text22 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (text22 != null) {
                                                                                                                    id = R.id.progressText23;
                                                                                                                    MyTextView text23 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (text23 != null) {
                                                                                                                        id = R.id.progressText24;
                                                                                                                        MyTextView text24 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (text24 != null) {
                                                                                                                            // progressText25 is the last numbered text; the
                                                                                                                            // three rows are still required after it, so a
                                                                                                                            // layout with every text but no rows still throws.
                                                                                                                            id = R.id.progressText25;
                                                                                                                            MyTextView text25 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (text25 != null) {
                                                                                                                                // row1 to row3 come from progressRow1 to
                                                                                                                                // progressRow3 and are searched after all texts.
                                                                                                                                id = R.id.progressRow1;
                                                                                                                                LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (row1 != null) {
                                                                                                                                    id = R.id.progressRow2;
                                                                                                                                    LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (row2 != null) {
                                                                                                                                        id = R.id.progressRow3;
                                                                                                                                        LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (row3 != null) {
                                                                                                                                            // Reached only when all thirty-three lookups
                                                                                                                                            // returned non-null; rootView is cast here, after
                                                                                                                                            // the searches, and becomes the private root.
                                                                                                                                            return new ProgressListBinding((RelativeLayout) rootView, image, title, subtitle, listRow, progressBar, text1, text2, text3, text4, text5, text6, text7, text8, text9, text10, text11, text12, text13, text14, text15, text16, text17, text18, text19, text20, text21, text22, text23, text24, text25, row1, row2, row3);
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
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the id that returned null. If progressText7 is absent, text1 to text6 were
        // found, id is R.id.progressText7, and the message names that resource. The rows and
        // later text views were never searched.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps callers from ever holding a partly bound
        // object; the message is the fixed prefix followed by the package-qualified name that
        // getResourceName gives for id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private and reachable only through getRoot; typed as RelativeLayout because bind casts the
     * root to that class.
     */
    private final RelativeLayout rootView;

    /**
     * Non-null in any instance, because bind throws before construction if its lookup fails; the
     * same holds for every public field below.
     */
    public final ImageView image;

    public final MyTextView title;

    public final MyTextView subtitle;

    /**
     * The single LinearLayout under R.id.listRow, independent of row1 to row3.
     */
    public final LinearLayout listRow;

    /**
     * Typed to the library's own class, so callers reach its API without casting.
     */
    public final CircularProgressBar progressBar;

    /**
     * text1 holds the view under progressText1; each textN field below holds progressTextN, for N
     * from 1 to 25.
     */
    public final MyTextView text1;

    public final MyTextView text2;

    public final MyTextView text3;

    public final MyTextView text4;

    public final MyTextView text5;

    public final MyTextView text6;

    public final MyTextView text7;

    public final MyTextView text8;

    public final MyTextView text9;

    public final MyTextView text10;

    public final MyTextView text11;

    public final MyTextView text12;

    public final MyTextView text13;

    public final MyTextView text14;

    public final MyTextView text15;

    public final MyTextView text16;

    public final MyTextView text17;

    public final MyTextView text18;

    public final MyTextView text19;

    public final MyTextView text20;

    public final MyTextView text21;

    public final MyTextView text22;

    public final MyTextView text23;

    public final MyTextView text24;

    /**
     * Last of the twenty-five numbered texts, bound from progressText25.
     */
    public final MyTextView text25;

    /**
     * row1, row2 and row3 hold progressRow1, progressRow2 and progressRow3 in that order.
     */
    public final LinearLayout row1;

    public final LinearLayout row2;

    public final LinearLayout row3;
}
