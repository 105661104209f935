/*
 * Wraps an inflated video_controls view tree by looking up 23 child views by resource id and
 * keeping each in a final field, so callers reach them without repeated searches. Control runs
 * from inflate to bind to the private constructor. inflate builds the tree from
 * R.layout.video_controls, may attach it to a parent, and then hands the root to bind. bind
 * searches the children one at a time in a fixed order and stops at the first absent id, throwing
 * a NullPointerException that names it. When every view is found, bind casts the root to CardView
 * and builds the binding, whose fields are set once and never reassigned.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valrotra.story.R;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import net.valrotra.core.widget.PlayPauseView;
import net.valrotra.core.widget.text.MyTextView;

/**
 * Binding for video_controls. Its root is a CardView, unlike the RelativeLayout roots of the other
 * bindings here, and getRoot returns it typed as CardView. All 23 child views are required.
 */
public final class VideoControlsBinding implements ViewBinding {
    /**
     * The root of the tree, stored after the cast in bind and returned by getRoot. Unlike every
     * other field, it is not looked up by id.
     */
    @NonNull
    private final CardView cardRoot;

    /**
     * Bound from R.id.firstImage, the first lookup in bind. If it is absent, no other view is
     * searched.
     */
    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    /**
     * The only PlayPauseView field, found third in bind's lookup order.
     */
    @NonNull
    public final PlayPauseView playPauseView;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final ImageView fourthImage;

    /**
     * Holds whatever view bind finds under R.id.iconView, typed as MyTextView, not a view under an
     * id of its own name.
     */
    @NonNull
    public final MyTextView firstText;

    @NonNull
    public final ImageView fifthImage;

    /**
     * Found under R.id.progressIndicator, not under an id named after this field.
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * The first of three SeekBar fields whose lookups run back to back, right after the progress
     * bar.
     */
    @NonNull
    public final SeekBar firstSeekBar;

    @NonNull
    public final SeekBar secondSeekBar;

    @NonNull
    public final SeekBar thirdSeekBar;

    /**
     * An ExoPlayer DefaultTimeBar, looked up between the third seek bar and the nine texts.
     */
    @NonNull
    public final DefaultTimeBar timeBar;

    /**
     * The first of nine MyTextView fields, textOne to textNine, each bound from the id of the same
     * name, in that order.
     */
    @NonNull
    public final MyTextView textOne;

    @NonNull
    public final MyTextView textTwo;

    @NonNull
    public final MyTextView textThree;

    @NonNull
    public final MyTextView textFour;

    @NonNull
    public final MyTextView textFive;

    @NonNull
    public final MyTextView textSix;

    @NonNull
    public final MyTextView textSeven;

    @NonNull
    public final MyTextView textEight;

    @NonNull
    public final MyTextView textNine;

    /**
     * mainLayout and bottomLayout are the last two lookups, so a missing one is reported only when
     * all 21 earlier views exist.
     */
    @NonNull
    public final RelativeLayout mainLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    /**
     * Argument order must match the call in bind. Swapping two parameters of the same type, such
     * as two SeekBars or two of the nine texts, still compiles but binds the wrong views.
     */
    private VideoControlsBinding(@NonNull CardView cardRoot,
            @NonNull ImageView firstImage,
            @NonNull ImageView secondImage,
            @NonNull PlayPauseView playPauseView,
            @NonNull ImageView thirdImage,
            @NonNull ImageView fourthImage,
            @NonNull MyTextView firstText,
            @NonNull ImageView fifthImage,
            @NonNull ProgressBar progressBar,
            @NonNull SeekBar firstSeekBar,
            @NonNull SeekBar secondSeekBar,
            @NonNull SeekBar thirdSeekBar,
            @NonNull DefaultTimeBar timeBar,
            @NonNull MyTextView textOne,
            @NonNull MyTextView textTwo,
            @NonNull MyTextView textThree,
            @NonNull MyTextView textFour,
            @NonNull MyTextView textFive,
            @NonNull MyTextView textSix,
            @NonNull MyTextView textSeven,
            @NonNull MyTextView textEight,
            @NonNull MyTextView textNine,
            @NonNull RelativeLayout mainLayout,
            @NonNull LinearLayout bottomLayout) {
        // Each line copies one argument to the field of the same name. The constructor does no
        // null checks of its own and relies on bind having already rejected every null lookup.
        this.cardRoot = cardRoot;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.playPauseView = playPauseView;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.firstText = firstText;
        this.fifthImage = fifthImage;
        this.progressBar = progressBar;
        this.firstSeekBar = firstSeekBar;
        this.secondSeekBar = secondSeekBar;
        this.thirdSeekBar = thirdSeekBar;
        this.timeBar = timeBar;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.textSeven = textSeven;
        this.textEight = textEight;
        this.textNine = textNine;
        this.mainLayout = mainLayout;
        this.bottomLayout = bottomLayout;
    }

    /**
     * Narrows ViewBinding's View return type to CardView through a covariant return, so callers
     * get CardView methods without casting.
     */
    @Override
    @NonNull
    public CardView getRoot() {
        return cardRoot;
    }

    /**
     * Builds a detached tree, so the caller must add getRoot to a view hierarchy itself.
     */
    @NonNull
    public static VideoControlsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no ViewGroup to generate the root's layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so the returned view is the CardView root. A null parent with
        // attachToParent true throws from addView.
        View root = inflater.inflate(R.layout.video_controls, parent, false);
        // When true, the root is added as the last child of parent. When false, the caller places
        // getRoot itself.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind gets the same root whether or not it was attached, since its lookups search only
        // inside that root's subtree.
        return bind(root);
    }

    /**
     * Accepts any View, including one inflated elsewhere. It throws NullPointerException for a
     * missing id, and ClassCastException if a found view or the root has a different type than its
     * field.
     */
    @NonNull
    public static VideoControlsBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so the exception after a break names the missing view.
        int id;
        // The labeled block lets every failed lookup jump to the same throw with one break. The
        // return at its end is the only normal exit, so the code after the block runs only after a
        // break.
        missingId: {
            // Example: if firstImage exists but secondImage does not, id still holds
            // R.id.secondImage at the break, and the message names secondImage.
            id = R.id.firstImage;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.secondImage;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.playPauseView;
            PlayPauseView playPauseView = ViewBindings.findChildViewById(rootView, id);
            if (playPauseView == null) {
                break missingId;
            }

            id = R.id.thirdImage;
            ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
            if (thirdImage == null) {
                break missingId;
            }

            id = R.id.fourthImage;
            ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
            if (fourthImage == null) {
                break missingId;
            }

            // firstText is a MyTextView found under the iconView id, which ListPageBinding binds
            // to an ImageView. The assignment fails with ClassCastException if this layout puts a
            // non-MyTextView there.
            id = R.id.iconView;
            MyTextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.fifthImage;
            ImageView fifthImage = ViewBindings.findChildViewById(rootView, id);
            if (fifthImage == null) {
                break missingId;
            }

            // progressBar is bound from progressIndicator, the id BannerPagerBinding uses for a
            // CircleIndicator3.
            id = R.id.progressIndicator;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.firstSeekBar;
            SeekBar firstSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (firstSeekBar == null) {
                break missingId;
            }

            id = R.id.secondSeekBar;
            SeekBar secondSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (secondSeekBar == null) {
                break missingId;
            }

            id = R.id.thirdSeekBar;
            SeekBar thirdSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (thirdSeekBar == null) {
                break missingId;
            }

            id = R.id.timeBar;
            DefaultTimeBar timeBar = ViewBindings.findChildViewById(rootView, id);
            if (timeBar == null) {
                break missingId;
            }

            // The nine texts are checked in sequence. A missing one stops the chain there, and
            // later ones are not checked.
            id = R.id.textOne;
            MyTextView textOne = ViewBindings.findChildViewById(rootView, id);
            if (textOne == null) {
                break missingId;
            }

            id = R.id.textTwo;
            MyTextView textTwo = ViewBindings.findChildViewById(rootView, id);
            if (textTwo == null) {
                break missingId;
            }

            id = R.id.textThree;
            MyTextView textThree = ViewBindings.findChildViewById(rootView, id);
            if (textThree == null) {
                break missingId;
            }

            id = R.id.textFour;
            MyTextView textFour = ViewBindings.findChildViewById(rootView, id);
            if (textFour == null) {
                break missingId;
            }

            id = R.id.textFive;
            MyTextView textFive = ViewBindings.findChildViewById(rootView, id);
            if (textFive == null) {
                break missingId;
            }

            id = R.id.textSix;
            MyTextView textSix = ViewBindings.findChildViewById(rootView, id);
            if (textSix == null) {
                break missingId;
            }

            id = R.id.textSeven;
            MyTextView textSeven = ViewBindings.findChildViewById(rootView, id);
            if (textSeven == null) {
                break missingId;
            }

            id = R.id.textEight;
            MyTextView textEight = ViewBindings.findChildViewById(rootView, id);
            if (textEight == null) {
                break missingId;
            }

            id = R.id.textNine;
            MyTextView textNine = ViewBindings.findChildViewById(rootView, id);
            if (textNine == null) {
                break missingId;
            }

            id = R.id.mainLayout;
            RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.bottomLayout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // Casting to CardView throws if the layout root changes type. getRoot's return type
            // depends on this cast.
            return new VideoControlsBinding((CardView) rootView, firstImage, secondImage, playPauseView, thirdImage,
                    fourthImage, firstText, fifthImage, progressBar, firstSeekBar, secondSeekBar, thirdSeekBar,
                    timeBar, textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight, textNine,
                    mainLayout, bottomLayout);
        }
        // Only the earliest missing view in lookup order is reported, as "package:id/name".
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as a NullPointerException, not a resource exception, with the
        // message "Missing required view with ID: " followed by the full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
