/*
 * Wraps the player layout in a typed holder: inflate loads R.layout.player and hands its root to
 * bind, which resolves each required child by ID into a final field and throws on the first one it
 * cannot find. Callers can either inflate through this class or call bind on a root they inflated
 * themselves, and both paths end in the private constructor, which only stores references. getRoot
 * returns the layout's root RelativeLayout. The binding keeps no state beyond these view
 * references and never changes the views itself.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.makeramen.roundedimageview.RoundedImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import net.valrotra.core.widget.NetworkView;
import net.valrotra.core.widget.PlayPauseView;
import net.valrotra.core.widget.text.MyTextView;

import net.valrotra.story.R;

/**
 * Instances exist only through bind, so a PlayerBinding in hand means every field below was found
 * in the layout and holds a non-null reference of the declared type.
 */
public final class PlayerBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot, and the view that all
   * child lookups in bind search beneath.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field points at a view inside rootView's hierarchy for as long as that hierarchy
   * lives, and is final, so the binding cannot be pointed at different views after construction.
   */
  @NonNull
  public final ImageView artworkView;

  @NonNull
  public final LinearLayout headerPanel;

  @NonNull
  public final LinearLayout footerPanel;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final MyTextView titleText;

  @NonNull
  public final PlayPauseView playPauseButton;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final MyTextView subtitleText;

  @NonNull
  public final CircularProgressBar progressIndicator;

  @NonNull
  public final ImageView previousButton;

  @NonNull
  public final MyTextView timeText;

  @NonNull
  public final LinearLayout volumePanel;

  @NonNull
  public final ImageView volumeIcon;

  @NonNull
  public final LinearLayout repeatPanel;

  @NonNull
  public final LinearLayout shufflePanel;

  @NonNull
  public final RoundedImageView coverImage;

  @NonNull
  public final ImageView rewindIcon;

  @NonNull
  public final ImageView forwardIcon;

  @NonNull
  public final ImageView speedIcon;

  @NonNull
  public final ImageView captionIcon;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final ImageView castIcon;

  @NonNull
  public final ImageView favoriteIcon;

  /**
   * A second CircularProgressBar next to progressIndicator; the two are told apart only by their
   * IDs, loading_progress and progress_indicator.
   */
  @NonNull
  public final CircularProgressBar loadingProgress;

  @NonNull
  public final RecyclerView itemList;

  /**
   * seekBar, volumeSeekBar and brightnessSeekBar share a type and differ only by ID, so swapping
   * two of their IDs in the layout would bind the wrong bar to each field without any error.
   */
  @NonNull
  public final SeekBar seekBar;

  /**
   * A DefaultTimeBar from ExoPlayer's UI library, bound through the time_bar ID separately from
   * the plain seekBar above.
   */
  @NonNull
  public final DefaultTimeBar timeBar;

  @NonNull
  public final SeekBar volumeSeekBar;

  @NonNull
  public final SeekBar brightnessSeekBar;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MyTextView durationText;

  @NonNull
  public final MyTextView positionText;

  @NonNull
  public final MyTextView remainingText;

  @NonNull
  public final MyTextView bufferText;

  @NonNull
  public final MyTextView errorText;

  @NonNull
  public final MyTextView qualityText;

  @NonNull
  public final MyTextView speedText;

  @NonNull
  public final MyTextView subtitleLabel;

  @NonNull
  public final MyTextView chapterText;

  @NonNull
  public final MyTextView queueText;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final CardView infoCard;

  @NonNull
  public final RelativeLayout sideBar;

  @NonNull
  public final LinearLayout menuPanel;

  @NonNull
  public final ScrollView scrollContainer;

  /**
   * Looked up under the ID vNetwork, whose naming differs from the snake_case IDs of the other
   * views, so a rename in the layout must use that exact name.
   */
  @NonNull
  public final NetworkView networkView;

  @NonNull
  public final RelativeLayout overlayLayout;

  @NonNull
  public final LinearLayout extraPanel;

  @NonNull
  public final RelativeLayout backgroundLayout;

  /**
   * Private so that only bind creates instances, which guarantees that every argument has already
   * passed its null check.
   */
  private PlayerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView artworkView,
      @NonNull LinearLayout headerPanel, @NonNull LinearLayout footerPanel,
      @NonNull LinearLayout bottomPanel, @NonNull ImageView closeButton,
      @NonNull MyTextView titleText, @NonNull PlayPauseView playPauseButton,
      @NonNull ImageView nextButton, @NonNull MyTextView subtitleText,
      @NonNull CircularProgressBar progressIndicator, @NonNull ImageView previousButton,
      @NonNull MyTextView timeText, @NonNull LinearLayout volumePanel,
      @NonNull ImageView volumeIcon, @NonNull LinearLayout repeatPanel,
      @NonNull LinearLayout shufflePanel, @NonNull RoundedImageView coverImage,
      @NonNull ImageView rewindIcon, @NonNull ImageView forwardIcon, @NonNull ImageView speedIcon,
      @NonNull ImageView captionIcon, @NonNull ImageView moreIcon, @NonNull ImageView castIcon,
      @NonNull ImageView favoriteIcon, @NonNull CircularProgressBar loadingProgress,
      @NonNull RecyclerView itemList, @NonNull SeekBar seekBar, @NonNull DefaultTimeBar timeBar,
      @NonNull SeekBar volumeSeekBar, @NonNull SeekBar brightnessSeekBar,
      @NonNull RelativeLayout contentLayout, @NonNull TextView statusText,
      @NonNull MyTextView durationText, @NonNull MyTextView positionText,
      @NonNull MyTextView remainingText, @NonNull MyTextView bufferText,
      @NonNull MyTextView errorText, @NonNull MyTextView qualityText,
      @NonNull MyTextView speedText, @NonNull MyTextView subtitleLabel,
      @NonNull MyTextView chapterText, @NonNull MyTextView queueText,
      @NonNull RelativeLayout topBar, @NonNull RelativeLayout bottomBar,
      @NonNull CardView infoCard, @NonNull RelativeLayout sideBar,
      @NonNull LinearLayout menuPanel, @NonNull ScrollView scrollContainer,
      @NonNull NetworkView networkView, @NonNull RelativeLayout overlayLayout,
      @NonNull LinearLayout extraPanel, @NonNull RelativeLayout backgroundLayout) {
    // Each argument is stored in the field of the same name. Many parameters share a type, such as
    // the MyTextView, ImageView and LinearLayout groups, so an argument passed in the wrong
    // position would compile and silently bind the wrong view.
    this.rootView = rootView;
    this.artworkView = artworkView;
    this.headerPanel = headerPanel;
    this.footerPanel = footerPanel;
    this.bottomPanel = bottomPanel;
    this.closeButton = closeButton;
    this.titleText = titleText;
    this.playPauseButton = playPauseButton;
    this.nextButton = nextButton;
    this.subtitleText = subtitleText;
    this.progressIndicator = progressIndicator;
    this.previousButton = previousButton;
    this.timeText = timeText;
    this.volumePanel = volumePanel;
    this.volumeIcon = volumeIcon;
    this.repeatPanel = repeatPanel;
    this.shufflePanel = shufflePanel;
    this.coverImage = coverImage;
    this.rewindIcon = rewindIcon;
    this.forwardIcon = forwardIcon;
    this.speedIcon = speedIcon;
    this.captionIcon = captionIcon;
    this.moreIcon = moreIcon;
    this.castIcon = castIcon;
    this.favoriteIcon = favoriteIcon;
    this.loadingProgress = loadingProgress;
    this.itemList = itemList;
    this.seekBar = seekBar;
    this.timeBar = timeBar;
    this.volumeSeekBar = volumeSeekBar;
    this.brightnessSeekBar = brightnessSeekBar;
    this.contentLayout = contentLayout;
    this.statusText = statusText;
    this.durationText = durationText;
    this.positionText = positionText;
    this.remainingText = remainingText;
    this.bufferText = bufferText;
    this.errorText = errorText;
    this.qualityText = qualityText;
    this.speedText = speedText;
    this.subtitleLabel = subtitleLabel;
    this.chapterText = chapterText;
    this.queueText = queueText;
    this.topBar = topBar;
    this.bottomBar = bottomBar;
    this.infoCard = infoCard;
    this.sideBar = sideBar;
    this.menuPanel = menuPanel;
    this.scrollContainer = scrollContainer;
    this.networkView = networkView;
    this.overlayLayout = overlayLayout;
    this.extraPanel = extraPanel;
    this.backgroundLayout = backgroundLayout;
  }

  /**
   * Returns the same RelativeLayout that bind cast and stored, so callers can hand it to
   * setContentView or a parent without a further cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so layout parameters on the root are not
   * resolved against any container until the caller adds it somewhere.
   */
  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to parent by
   * an explicit addView call.
   */
  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater.inflate returns the parent instead
    // of the inflated root when it attaches. Passing parent still lets the root's layout params be
    // built for that parent's type.
    View root = inflater.inflate(R.layout.player, parent, false);
    // Attaching is done by hand after inflating so that root stays the layout's own top view,
    // which bind needs to cast to RelativeLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths finish in bind, so a layout missing a required ID fails here with the
    // same exception that a direct bind call would throw.
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the cast before the constructor call throws
   * ClassCastException once every lookup has succeeded. Lookups use
   * ViewBindings.findChildViewById, which searches beneath rootView and does not match rootView
   * itself.
   */
  @NonNull
  public static PlayerBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call straight to the
    // throw below. id always holds the ID of the lookup that failed, because each step assigns id
    // before searching.
    missingId: {
      // Lookups run in the same order as the constructor parameters. If both artwork_view and
      // header_panel are missing, only artwork_view is reported, because the first null ends the
      // block.
      id = R.id.artwork_view;
      // findChildViewById returns a generic type, so a view with this ID that is not an ImageView
      // fails with ClassCastException at this assignment instead of being reported as missing.
      ImageView artworkView = ViewBindings.findChildViewById(rootView, id);
      if (artworkView == null) {
        break missingId;
      }

      id = R.id.header_panel;
      LinearLayout headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }

      id = R.id.footer_panel;
      LinearLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      // MyTextView is a separate type from TextView, so if the layout used a plain TextView for
      // title_text, this assignment would fail even though the ID exists.
      MyTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      PlayPauseView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      MyTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      CircularProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.previous_button;
      ImageView previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.time_text;
      MyTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.volume_panel;
      LinearLayout volumePanel = ViewBindings.findChildViewById(rootView, id);
      if (volumePanel == null) {
        break missingId;
      }

      id = R.id.volume_icon;
      ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      id = R.id.repeat_panel;
      LinearLayout repeatPanel = ViewBindings.findChildViewById(rootView, id);
      if (repeatPanel == null) {
        break missingId;
      }

      id = R.id.shuffle_panel;
      LinearLayout shufflePanel = ViewBindings.findChildViewById(rootView, id);
      if (shufflePanel == null) {
        break missingId;
      }

      id = R.id.cover_image;
      // coverImage has to be a RoundedImageView from the makeramen library, not just any
      // ImageView.
      RoundedImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.rewind_icon;
      ImageView rewindIcon = ViewBindings.findChildViewById(rootView, id);
      if (rewindIcon == null) {
        break missingId;
      }

      id = R.id.forward_icon;
      ImageView forwardIcon = ViewBindings.findChildViewById(rootView, id);
      if (forwardIcon == null) {
        break missingId;
      }

      id = R.id.speed_icon;
      ImageView speedIcon = ViewBindings.findChildViewById(rootView, id);
      if (speedIcon == null) {
        break missingId;
      }

      id = R.id.caption_icon;
      ImageView captionIcon = ViewBindings.findChildViewById(rootView, id);
      if (captionIcon == null) {
        break missingId;
      }

      id = R.id.more_icon;
      ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreIcon == null) {
        break missingId;
      }

      id = R.id.cast_icon;
      ImageView castIcon = ViewBindings.findChildViewById(rootView, id);
      if (castIcon == null) {
        break missingId;
      }

      id = R.id.favorite_icon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      CircularProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.item_list;
      // The RecyclerView is only located here, with no adapter or layout manager set, so the
      // caller has to configure both before items appear.
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.time_bar;
      // If time_bar is missing, the exception names time_bar and none of the later lookups, from
      // volume_seek_bar onward, is tried.
      DefaultTimeBar timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.volume_seek_bar;
      SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      id = R.id.brightness_seek_bar;
      SeekBar brightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSeekBar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.status_text;
      // statusText is typed as a plain TextView, unlike the neighbouring MyTextView fields, so the
      // layout may use any TextView subclass for status_text.
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.duration_text;
      MyTextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.position_text;
      MyTextView positionText = ViewBindings.findChildViewById(rootView, id);
      if (positionText == null) {
        break missingId;
      }

      id = R.id.remaining_text;
      MyTextView remainingText = ViewBindings.findChildViewById(rootView, id);
      if (remainingText == null) {
        break missingId;
      }

      id = R.id.buffer_text;
      MyTextView bufferText = ViewBindings.findChildViewById(rootView, id);
      if (bufferText == null) {
        break missingId;
      }

      id = R.id.error_text;
      MyTextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.quality_text;
      MyTextView qualityText = ViewBindings.findChildViewById(rootView, id);
      if (qualityText == null) {
        break missingId;
      }

      id = R.id.speed_text;
      MyTextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.subtitle_label;
      MyTextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      id = R.id.chapter_text;
      MyTextView chapterText = ViewBindings.findChildViewById(rootView, id);
      if (chapterText == null) {
        break missingId;
      }

      id = R.id.queue_text;
      MyTextView queueText = ViewBindings.findChildViewById(rootView, id);
      if (queueText == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      RelativeLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.info_card;
      // infoCard needs the androidx CardView class, so a layout that uses another card
      // implementation under this ID fails the cast.
      CardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.side_bar;
      RelativeLayout sideBar = ViewBindings.findChildViewById(rootView, id);
      if (sideBar == null) {
        break missingId;
      }

      id = R.id.menu_panel;
      LinearLayout menuPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuPanel == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.vNetwork;
      // NetworkView comes from the app's core widget package, and the layout must declare that
      // class, or a subclass of it, under vNetwork.
      NetworkView networkView = ViewBindings.findChildViewById(rootView, id);
      if (networkView == null) {
        break missingId;
      }

      id = R.id.overlay_layout;
      RelativeLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = R.id.extra_panel;
      LinearLayout extraPanel = ViewBindings.findChildViewById(rootView, id);
      if (extraPanel == null) {
        break missingId;
      }

      id = R.id.background_layout;
      // This is the last required view. Once it is found, every local above is known to be
      // non-null, which is why the return below needs no further checks.
      RelativeLayout backgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLayout == null) {
        break missingId;
      }

      // Arguments are listed in exactly the constructor's parameter order, and rootView is cast
      // here only after all lookups have passed.
      return new PlayerBinding((RelativeLayout) rootView, artworkView, headerPanel, footerPanel,
          bottomPanel, closeButton, titleText, playPauseButton, nextButton, subtitleText,
          progressIndicator, previousButton, timeText, volumePanel, volumeIcon, repeatPanel,
          shufflePanel, coverImage, rewindIcon, forwardIcon, speedIcon, captionIcon, moreIcon,
          castIcon, favoriteIcon, loadingProgress, itemList, seekBar, timeBar, volumeSeekBar,
          brightnessSeekBar, contentLayout, statusText, durationText, positionText, remainingText,
          bufferText, errorText, qualityText, speedText, subtitleLabel, chapterText, queueText,
          topBar, bottomBar, infoCard, sideBar, menuPanel, scrollContainer, networkView,
          overlayLayout, extraPanel, backgroundLayout);
    }
    // Reached only by a break out of missingId. getResourceName turns the numeric ID into its
    // package:type/entry name, so the message names the missing view by its layout ID rather than
    // a number. The local String can reuse the label's name because labels and variables live in
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying the resource name, so callers that
    // catch exceptions from bind or inflate must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
