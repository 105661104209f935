/*
 * Binds the player layout, the largest in this package. inflate builds R.layout.player and hands
 * its root to bind, which looks up each child view by id in turn and passes them all to a private
 * constructor that stores them in public final fields. The lookups run in the same order as the
 * fields, and the first one that finds nothing ends the search and throws an exception naming that
 * id. The root RelativeLayout is both getRoot() and extraLayout, so the two refer to the same
 * object. Many fields use custom or library widget classes, so each id must carry that class or a
 * subclass in the layout.
 */
package app.binding2;

import net.valrotra.story.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import net.valrotra.core.widget.NetworkView;
import net.valrotra.core.widget.PlayPauseView;
import net.valrotra.core.widget.tab.SegmentTabLayout;
import net.valrotra.core.widget.text.JustifyTextView;
import net.valrotra.core.widget.text.MyTextView;

public final class PlayerBinding2 implements ViewBinding {

    /**
     * Exposed through getRoot(); the same object is also exposed as the public extraLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backgroundImage;

    /**
     * A view with the playPauseView id must be a PlayPauseView or subclass, or bind throws
     * ClassCastException while assigning it.
     */
    @NonNull
    public final PlayPauseView playPauseView;

    @NonNull
    public final ImageView shareButton;

    /**
     * The seven coverImage fields and the seven thumbnail fields use separate ids of the same
     * type, RoundedImageView. Each series is looked up from One to Seven, so when several in a
     * series are missing, the lowest-numbered one is reported.
     */
    @NonNull
    public final RoundedImageView coverImageOne;

    @NonNull
    public final RoundedImageView coverImageTwo;

    @NonNull
    public final RoundedImageView coverImageThree;

    @NonNull
    public final RoundedImageView coverImageFour;

    @NonNull
    public final RoundedImageView coverImageFive;

    @NonNull
    public final RoundedImageView coverImageSix;

    @NonNull
    public final RoundedImageView coverImageSeven;

    /**
     * repeatButton and shuffleButton are looked up one after the other; their order in bind only
     * decides which id is reported when both are missing.
     */
    @NonNull
    public final ImageView repeatButton;

    @NonNull
    public final ImageView shuffleButton;

    /**
     * Bound under its own id name here, while LoadingBinding binds the queueButton id to a field
     * named nextButton.
     */
    @NonNull
    public final ImageView queueButton;

    @NonNull
    public final MyTextView titleText;

    /**
     * LoadingBinding binds this same favoriteButton id as its previousButton field.
     */
    @NonNull
    public final ImageView favoriteButton;

    @NonNull
    public final RoundedImageView thumbnailOne;

    @NonNull
    public final RoundedImageView thumbnailTwo;

    @NonNull
    public final RoundedImageView thumbnailThree;

    @NonNull
    public final RoundedImageView thumbnailFour;

    @NonNull
    public final RoundedImageView thumbnailFive;

    @NonNull
    public final RoundedImageView thumbnailSix;

    @NonNull
    public final RoundedImageView thumbnailSeven;

    /**
     * The three dividers are typed as plain View, so any widget class with these ids is accepted
     * and only a missing id can fail their lookups.
     */
    @NonNull
    public final View dividerOne;

    @NonNull
    public final View dividerTwo;

    @NonNull
    public final View dividerThree;

    /**
     * Here previousButton and nextButton come from ids with the same names, unlike the fields of
     * those names in LoadingBinding.
     */
    @NonNull
    public final ImageView previousButton;

    @NonNull
    public final ImageView nextButton;

    /**
     * The six buttons from volumeButton to moreButton are adjacent constructor parameters of one
     * type, so an argument in the wrong order would not be caught at compile time.
     */
    @NonNull
    public final ImageView volumeButton;

    @NonNull
    public final ImageView equalizerButton;

    @NonNull
    public final ImageView timerButton;

    @NonNull
    public final ImageView sleepButton;

    @NonNull
    public final ImageView lyricsButton;

    @NonNull
    public final ImageView moreButton;

    /**
     * Only the reference is held; no tabs or listeners are set up by this class.
     */
    @NonNull
    public final SegmentTabLayout tabLayout;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ColorPickerView colorPicker;

    /**
     * FastScrollRecyclerView is a RecyclerView subclass; bind sets no adapter or layout manager on
     * it.
     */
    @NonNull
    public final FastScrollRecyclerView playlistView;

    /**
     * LoadingBinding binds this same scrollContainer id as its scrollView field.
     */
    @NonNull
    public final ScrollView scrollContainer;

    @NonNull
    public final MyTextView subtitleText;

    @NonNull
    public final RelativeLayout headerLayout;

    /**
     * descriptionText and lyricsText are JustifyTextView; titleText, subtitleText, artistText and
     * albumText are MyTextView; durationText is a plain TextView. A layout change to any of these
     * views must keep a compatible class, or bind fails with ClassCastException.
     */
    @NonNull
    public final JustifyTextView descriptionText;

    @NonNull
    public final MyTextView artistText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final JustifyTextView lyricsText;

    @NonNull
    public final MyTextView albumText;

    /**
     * bottomPanel, infoPanel and footerPanel are LinearLayouts, while headerLayout, controlsLayout
     * and extraLayout are RelativeLayouts; these field types fix which container class the layout
     * must use for each id.
     */
    @NonNull
    public final LinearLayout bottomPanel;

    /**
     * LoadingBinding binds this same controlsLayout id as its footerLayout field.
     */
    @NonNull
    public final RelativeLayout controlsLayout;

    @NonNull
    public final LinearLayout infoPanel;

    /**
     * bind only finds this view; it does not configure it.
     */
    @NonNull
    public final NetworkView networkView;

    @NonNull
    public final LinearLayout footerPanel;

    @NonNull
    public final View separatorView;

    /**
     * Not looked up by id: this is the root view cast to RelativeLayout, so it holds the same
     * object getRoot() returns, not a separate child.
     */
    @NonNull
    public final RelativeLayout extraLayout;

    /**
     * Arguments are positional and many neighbours share a type, such as the ImageView buttons and
     * the RoundedImageView series. Swapping two in the call would still compile but wire views to
     * the wrong fields, so the argument order in bind must match this list.
     */
    private PlayerBinding2(
        @NonNull RelativeLayout rootView,
        @NonNull ImageView backgroundImage,
        @NonNull PlayPauseView playPauseView,
        @NonNull ImageView shareButton,
        @NonNull RoundedImageView coverImageOne,
        @NonNull RoundedImageView coverImageTwo,
        @NonNull RoundedImageView coverImageThree,
        @NonNull RoundedImageView coverImageFour,
        @NonNull RoundedImageView coverImageFive,
        @NonNull RoundedImageView coverImageSix,
        @NonNull RoundedImageView coverImageSeven,
        @NonNull ImageView repeatButton,
        @NonNull ImageView shuffleButton,
        @NonNull ImageView queueButton,
        @NonNull MyTextView titleText,
        @NonNull ImageView favoriteButton,
        @NonNull RoundedImageView thumbnailOne,
        @NonNull RoundedImageView thumbnailTwo,
        @NonNull RoundedImageView thumbnailThree,
        @NonNull RoundedImageView thumbnailFour,
        @NonNull RoundedImageView thumbnailFive,
        @NonNull RoundedImageView thumbnailSix,
        @NonNull RoundedImageView thumbnailSeven,
        @NonNull View dividerOne,
        @NonNull View dividerTwo,
        @NonNull View dividerThree,
        @NonNull ImageView previousButton,
        @NonNull ImageView nextButton,
        @NonNull ImageView volumeButton,
        @NonNull ImageView equalizerButton,
        @NonNull ImageView timerButton,
        @NonNull ImageView sleepButton,
        @NonNull ImageView lyricsButton,
        @NonNull ImageView moreButton,
        @NonNull SegmentTabLayout tabLayout,
        @NonNull ImageView closeButton,
        @NonNull ColorPickerView colorPicker,
        @NonNull FastScrollRecyclerView playlistView,
        @NonNull ScrollView scrollContainer,
        @NonNull MyTextView subtitleText,
        @NonNull RelativeLayout headerLayout,
        @NonNull JustifyTextView descriptionText,
        @NonNull MyTextView artistText,
        @NonNull TextView durationText,
        @NonNull JustifyTextView lyricsText,
        @NonNull MyTextView albumText,
        @NonNull LinearLayout bottomPanel,
        @NonNull RelativeLayout controlsLayout,
        @NonNull LinearLayout infoPanel,
        @NonNull NetworkView networkView,
        @NonNull LinearLayout footerPanel,
        @NonNull View separatorView,
        @NonNull RelativeLayout extraLayout
    ) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.playPauseView = playPauseView;
        this.shareButton = shareButton;
        this.coverImageOne = coverImageOne;
        this.coverImageTwo = coverImageTwo;
        this.coverImageThree = coverImageThree;
        this.coverImageFour = coverImageFour;
        this.coverImageFive = coverImageFive;
        this.coverImageSix = coverImageSix;
        this.coverImageSeven = coverImageSeven;
        this.repeatButton = repeatButton;
        this.shuffleButton = shuffleButton;
        this.queueButton = queueButton;
        this.titleText = titleText;
        this.favoriteButton = favoriteButton;
        this.thumbnailOne = thumbnailOne;
        this.thumbnailTwo = thumbnailTwo;
        this.thumbnailThree = thumbnailThree;
        this.thumbnailFour = thumbnailFour;
        this.thumbnailFive = thumbnailFive;
        this.thumbnailSix = thumbnailSix;
        this.thumbnailSeven = thumbnailSeven;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
        this.dividerThree = dividerThree;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.volumeButton = volumeButton;
        this.equalizerButton = equalizerButton;
        this.timerButton = timerButton;
        this.sleepButton = sleepButton;
        this.lyricsButton = lyricsButton;
        this.moreButton = moreButton;
        this.tabLayout = tabLayout;
        this.closeButton = closeButton;
        this.colorPicker = colorPicker;
        this.playlistView = playlistView;
        this.scrollContainer = scrollContainer;
        this.subtitleText = subtitleText;
        this.headerLayout = headerLayout;
        this.descriptionText = descriptionText;
        this.artistText = artistText;
        this.durationText = durationText;
        this.lyricsText = lyricsText;
        this.albumText = albumText;
        this.bottomPanel = bottomPanel;
        this.controlsLayout = controlsLayout;
        this.infoPanel = infoPanel;
        this.networkView = networkView;
        this.footerPanel = footerPanel;
        this.separatorView = separatorView;
        this.extraLayout = extraLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlayerBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are not turned into layout params, and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayerBinding2 inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing false makes inflate return the player layout's own root, which bind needs,
        // rather than the parent.
        View root = inflater.inflate(R.layout.player, parent, false);
        // With attachToParent true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so if it throws, the inflated root has already been added to
        // parent.
        return bind(root);
    }

    @NonNull
    public static PlayerBinding2 bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a break it names the view that was
        // missing. For example, if every view up to coverImageThree is found but coverImageFour is
        // not, the error names coverImageFour even if later ids are missing too.
        int id;
        missingId: {
            id = R.id.backgroundImage;
            // findChildViewById searches the root's descendants only and returns null when nothing
            // matches or when the root is not a ViewGroup; in that last case this first lookup
            // fails and the error names backgroundImage.
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }
            
            id = R.id.playPauseView;
            // The found view is cast to PlayPauseView on assignment, so an id on a view of another
            // class throws ClassCastException here rather than the missing-id error below.
            PlayPauseView playPauseView = ViewBindings.findChildViewById(rootView, id);
            if (playPauseView == null) {
                break missingId;
            }
            
            id = R.id.shareButton;
            ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }
            
            id = R.id.coverImageOne;
            RoundedImageView coverImageOne = ViewBindings.findChildViewById(rootView, id);
            if (coverImageOne == null) {
                break missingId;
            }
            
            id = R.id.coverImageTwo;
            RoundedImageView coverImageTwo = ViewBindings.findChildViewById(rootView, id);
            if (coverImageTwo == null) {
                break missingId;
            }
            
            id = R.id.coverImageThree;
            RoundedImageView coverImageThree = ViewBindings.findChildViewById(rootView, id);
            if (coverImageThree == null) {
                break missingId;
            }
            
            id = R.id.coverImageFour;
            RoundedImageView coverImageFour = ViewBindings.findChildViewById(rootView, id);
            if (coverImageFour == null) {
                break missingId;
            }
            
            id = R.id.coverImageFive;
            RoundedImageView coverImageFive = ViewBindings.findChildViewById(rootView, id);
            if (coverImageFive == null) {
                break missingId;
            }
            
            id = R.id.coverImageSix;
            RoundedImageView coverImageSix = ViewBindings.findChildViewById(rootView, id);
            if (coverImageSix == null) {
                break missingId;
            }
            
            id = R.id.coverImageSeven;
            RoundedImageView coverImageSeven = ViewBindings.findChildViewById(rootView, id);
            if (coverImageSeven == null) {
                break missingId;
            }
            
            id = R.id.repeatButton;
            ImageView repeatButton = ViewBindings.findChildViewById(rootView, id);
            if (repeatButton == null) {
                break missingId;
            }
            
            id = R.id.shuffleButton;
            ImageView shuffleButton = ViewBindings.findChildViewById(rootView, id);
            if (shuffleButton == null) {
                break missingId;
            }
            
            id = R.id.queueButton;
            ImageView queueButton = ViewBindings.findChildViewById(rootView, id);
            if (queueButton == null) {
                break missingId;
            }
            
            id = R.id.titleText;
            MyTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            
            id = R.id.favoriteButton;
            ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);
            if (favoriteButton == null) {
                break missingId;
            }
            
            id = R.id.thumbnailOne;
            // Each lookup searches the view tree again, so bind costs one search per looked-up
            // field; keeping the returned binding avoids repeating that work on the same root.
            RoundedImageView thumbnailOne = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailOne == null) {
                break missingId;
            }
            
            id = R.id.thumbnailTwo;
            RoundedImageView thumbnailTwo = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailTwo == null) {
                break missingId;
            }
            
            id = R.id.thumbnailThree;
            RoundedImageView thumbnailThree = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailThree == null) {
                break missingId;
            }
            
            id = R.id.thumbnailFour;
            RoundedImageView thumbnailFour = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailFour == null) {
                break missingId;
            }
            
            id = R.id.thumbnailFive;
            RoundedImageView thumbnailFive = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailFive == null) {
                break missingId;
            }
            
            id = R.id.thumbnailSix;
            RoundedImageView thumbnailSix = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailSix == null) {
                break missingId;
            }
            
            id = R.id.thumbnailSeven;
            RoundedImageView thumbnailSeven = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailSeven == null) {
                break missingId;
            }
            
            id = R.id.dividerOne;
            // Because of the plain View type, any view with this id passes, so only an absent id
            // can fail this step.
            View dividerOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerOne == null) {
                break missingId;
            }
            
            id = R.id.dividerTwo;
            View dividerTwo = ViewBindings.findChildViewById(rootView, id);
            if (dividerTwo == null) {
                break missingId;
            }
            
            id = R.id.dividerThree;
            View dividerThree = ViewBindings.findChildViewById(rootView, id);
            if (dividerThree == null) {
                break missingId;
            }
            
            id = R.id.previousButton;
            ImageView previousButton = ViewBindings.findChildViewById(rootView, id);
            if (previousButton == null) {
                break missingId;
            }
            
            id = R.id.nextButton;
            ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }
            
            id = R.id.volumeButton;
            ImageView volumeButton = ViewBindings.findChildViewById(rootView, id);
            if (volumeButton == null) {
                break missingId;
            }
            
            id = R.id.equalizerButton;
            ImageView equalizerButton = ViewBindings.findChildViewById(rootView, id);
            if (equalizerButton == null) {
                break missingId;
            }
            
            id = R.id.timerButton;
            ImageView timerButton = ViewBindings.findChildViewById(rootView, id);
            if (timerButton == null) {
                break missingId;
            }
            
            id = R.id.sleepButton;
            ImageView sleepButton = ViewBindings.findChildViewById(rootView, id);
            if (sleepButton == null) {
                break missingId;
            }
            
            id = R.id.lyricsButton;
            ImageView lyricsButton = ViewBindings.findChildViewById(rootView, id);
            if (lyricsButton == null) {
                break missingId;
            }
            
            id = R.id.moreButton;
            ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }
            
            id = R.id.tabLayout;
            // The view with this id must be a SegmentTabLayout or subclass; a different tab widget
            // would throw ClassCastException on assignment.
            SegmentTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }
            
            id = R.id.closeButton;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            
            id = R.id.colorPicker;
            ColorPickerView colorPicker = ViewBindings.findChildViewById(rootView, id);
            if (colorPicker == null) {
                break missingId;
            }
            
            id = R.id.playlistView;
            // A FastScrollRecyclerView is required; a plain RecyclerView with this id would throw
            // ClassCastException here.
            FastScrollRecyclerView playlistView = ViewBindings.findChildViewById(rootView, id);
            if (playlistView == null) {
                break missingId;
            }
            
            id = R.id.scrollContainer;
            ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }
            
            id = R.id.subtitleText;
            MyTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            
            id = R.id.headerLayout;
            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }
            
            id = R.id.descriptionText;
            JustifyTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }
            
            id = R.id.artistText;
            MyTextView artistText = ViewBindings.findChildViewById(rootView, id);
            if (artistText == null) {
                break missingId;
            }
            
            id = R.id.durationText;
            // Any TextView or subclass with this id is accepted here.
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }
            
            id = R.id.lyricsText;
            JustifyTextView lyricsText = ViewBindings.findChildViewById(rootView, id);
            if (lyricsText == null) {
                break missingId;
            }
            
            id = R.id.albumText;
            MyTextView albumText = ViewBindings.findChildViewById(rootView, id);
            if (albumText == null) {
                break missingId;
            }
            
            id = R.id.bottomPanel;
            LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
            if (bottomPanel == null) {
                break missingId;
            }
            
            id = R.id.controlsLayout;
            // findChildViewById searches the whole subtree below the root, so this finds
            // controlsLayout however deeply it is nested among the panels.
            RelativeLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlsLayout == null) {
                break missingId;
            }
            
            id = R.id.infoPanel;
            LinearLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
            if (infoPanel == null) {
                break missingId;
            }
            
            id = R.id.networkView;
            NetworkView networkView = ViewBindings.findChildViewById(rootView, id);
            if (networkView == null) {
                break missingId;
            }
            
            id = R.id.footerPanel;
            LinearLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
            if (footerPanel == null) {
                break missingId;
            }
            
            id = R.id.separatorView;
            // This is the last id lookup; the root cast and the binding are built only after it
            // succeeds.
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }
            
            // The root view itself also serves as this layout.
            RelativeLayout extraLayout = (RelativeLayout) rootView;

            // The root is cast again here and is the same object as extraLayout. The argument
            // order must match the constructor's parameter list exactly, because most neighbouring
            // arguments share a type.
            return new PlayerBinding2(
                (RelativeLayout) rootView,
                backgroundImage,
                playPauseView,
                shareButton,
                coverImageOne,
                coverImageTwo,
                coverImageThree,
                coverImageFour,
                coverImageFive,
                coverImageSix,
                coverImageSeven,
                repeatButton,
                shuffleButton,
                queueButton,
                titleText,
                favoriteButton,
                thumbnailOne,
                thumbnailTwo,
                thumbnailThree,
                thumbnailFour,
                thumbnailFive,
                thumbnailSix,
                thumbnailSeven,
                dividerOne,
                dividerTwo,
                dividerThree,
                previousButton,
                nextButton,
                volumeButton,
                equalizerButton,
                timerButton,
                sleepButton,
                lyricsButton,
                moreButton,
                tabLayout,
                closeButton,
                colorPicker,
                playlistView,
                scrollContainer,
                subtitleText,
                headerLayout,
                descriptionText,
                artistText,
                durationText,
                lyricsText,
                albumText,
                bottomPanel,
                controlsLayout,
                infoPanel,
                networkView,
                footerPanel,
                separatorView,
                extraLayout);
        }
        
        // getResourceName returns a package:type/entry name, ending in id/coverImageFour for the
        // case traced above. It throws Resources.NotFoundException for an id these resources do
        // not know.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps bind's non-null result, so callers see the
        // failure at bind time rather than later through a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
