/*
 * Wraps the view tree inflated from the activity_mediaviewer layout in an object whose final
 * fields give typed access to the player, pager, seek bars, control buttons and text labels inside
 * it. Callers either inflate the layout through one of the two inflate overloads, which both end
 * in bind, or pass an already built tree straight to bind. bind resolves each required child by ID
 * in a fixed order and constructs the holder only once all of them are found; otherwise it throws,
 * naming the first ID that was absent. The fields are final, so a binding stays tied to that one
 * tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.HackedViewPager;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

/**
 * Instances exist only through bind, since the constructor is private; each field is filled once
 * and points into the same inflated hierarchy.
 */
public final class MediaViewerBinding {
  /**
   * Returned by getRoot; it is the same object as videoPaneFrame, because bind passes the root
   * view for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnPlayVideo;

  @NonNull
  public final HackedViewPager hvpPager;

  @NonNull
  public final ImageView ivFastforward;

  @NonNull
  public final ImageView ivGoAfter;

  @NonNull
  public final ImageView ivGoBefore;

  @NonNull
  public final ImageView ivRotateOnoff;

  @NonNull
  public final ImageView ivStartpause;

  @NonNull
  public final LinearLayout llytControlPanel;

  @NonNull
  public final LinearLayout llytLoadingProgress;

  @NonNull
  public final RelativeLayout rLayoutAdContainer;

  @NonNull
  public final RelativeLayout rLayoutVideoPane;

  @NonNull
  public final RelativeLayout rLytNext;

  @NonNull
  public final RelativeLayout rLytPlaypause;

  @NonNull
  public final RelativeLayout rLytPrev;

  @NonNull
  public final RelativeLayout rLytRotateOnoff;

  @NonNull
  public final RelativeLayout rLytSpeed;

  @NonNull
  public final RelativeLayout rlytSeekbar;

  @NonNull
  public final RelativeLayout rlytSpeedBar;

  /**
   * Not looked up by ID: bind casts the root view itself into this field, so it aliases rootView
   * rather than naming a child.
   */
  @NonNull
  public final FrameLayout videoPaneFrame;

  @NonNull
  public final SeekBar sbPlayProgress;

  @NonNull
  public final SeekBar sbSpeedProgress;

  @NonNull
  public final StyledPlayerView svVideo;

  @NonNull
  public final TextView tvLength;

  @NonNull
  public final MsFontTextView tvPlaySpeedReset;

  @NonNull
  public final TextView tvPlaySpeedValue;

  @NonNull
  public final TextView tvPlayback;

  private MediaViewerBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnPlayVideo,
      @NonNull HackedViewPager hvpPager, @NonNull ImageView ivFastforward,
      @NonNull ImageView ivGoAfter, @NonNull ImageView ivGoBefore, @NonNull ImageView ivRotateOnoff,
      @NonNull ImageView ivStartpause, @NonNull LinearLayout llytControlPanel,
      @NonNull LinearLayout llytLoadingProgress, @NonNull RelativeLayout rLayoutAdContainer,
      @NonNull RelativeLayout rLayoutVideoPane, @NonNull RelativeLayout rLytNext,
      @NonNull RelativeLayout rLytPlaypause, @NonNull RelativeLayout rLytPrev,
      @NonNull RelativeLayout rLytRotateOnoff, @NonNull RelativeLayout rLytSpeed,
      @NonNull RelativeLayout rlytSeekbar, @NonNull RelativeLayout rlytSpeedBar,
      @NonNull FrameLayout videoPaneFrame, @NonNull SeekBar sbPlayProgress,
      @NonNull SeekBar sbSpeedProgress, @NonNull StyledPlayerView svVideo, @NonNull TextView tvLength,
      @NonNull MsFontTextView tvPlaySpeedReset, @NonNull TextView tvPlaySpeedValue,
      @NonNull TextView tvPlayback) {
    this.rootView = rootView;
    this.btnPlayVideo = btnPlayVideo;
    this.hvpPager = hvpPager;
    this.ivFastforward = ivFastforward;
    this.ivGoAfter = ivGoAfter;
    this.ivGoBefore = ivGoBefore;
    this.ivRotateOnoff = ivRotateOnoff;
    this.ivStartpause = ivStartpause;
    this.llytControlPanel = llytControlPanel;
    this.llytLoadingProgress = llytLoadingProgress;
    this.rLayoutAdContainer = rLayoutAdContainer;
    this.rLayoutVideoPane = rLayoutVideoPane;
    this.rLytNext = rLytNext;
    this.rLytPlaypause = rLytPlaypause;
    this.rLytPrev = rLytPrev;
    this.rLytRotateOnoff = rLytRotateOnoff;
    this.rLytSpeed = rLytSpeed;
    this.rlytSeekbar = rlytSeekbar;
    this.rlytSpeedBar = rlytSpeedBar;
    this.videoPaneFrame = videoPaneFrame;
    this.sbPlayProgress = sbPlayProgress;
    this.sbSpeedProgress = sbSpeedProgress;
    this.svVideo = svVideo;
    this.tvLength = tvLength;
    this.tvPlaySpeedReset = tvPlaySpeedReset;
    this.tvPlaySpeedValue = tvPlaySpeedValue;
    this.tvPlayback = tvPlayback;
  }

  /**
   * Returns the top-level frame, the view that inflate created or that was passed to bind.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so layout_ attributes on the root element have no
   * container to be resolved against.
   */
  @NonNull
  public static MediaViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally attaches it, then binds it, so a missing child view surfaces
   * here as a NullPointerException from bind.
   */
  @NonNull
  public static MediaViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, so it returns
    // the layout's own root rather than the parent; passing parent still lets it build layout
    // parameters suited to that container.
    View root = inflater.inflate(R.layout.activity_mediaviewer, parent, false);
    // With attachToParent true the parent must be non-null, or addView is invoked on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attachment, so the view is already in the parent when a missing ID
    // makes bind throw.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the required IDs, not only on trees from inflate; the root
   * must be a FrameLayout or the casts throw ClassCastException.
   */
  @NonNull
  public static MediaViewerBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it still names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips construction and falls
    // through to the error path; reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.btn_play_video;
      // ViewBindings.findChildViewById searches the root's descendants, skips the root itself, and
      // returns null when no descendant has the ID.
      ImageView btnPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayVideo == null) {
        break missingId;
      }

      id = R.id.hvp_pager;
      HackedViewPager hvpPager = ViewBindings.findChildViewById(rootView, id);
      if (hvpPager == null) {
        break missingId;
      }

      id = R.id.iv_fastforward;
      ImageView ivFastforward = ViewBindings.findChildViewById(rootView, id);
      if (ivFastforward == null) {
        break missingId;
      }

      id = R.id.iv_go_after;
      ImageView ivGoAfter = ViewBindings.findChildViewById(rootView, id);
      if (ivGoAfter == null) {
        break missingId;
      }

      id = R.id.iv_go_before;
      ImageView ivGoBefore = ViewBindings.findChildViewById(rootView, id);
      if (ivGoBefore == null) {
        break missingId;
      }

      id = R.id.iv_rotate_onoff;
      ImageView ivRotateOnoff = ViewBindings.findChildViewById(rootView, id);
      if (ivRotateOnoff == null) {
        break missingId;
      }

      id = R.id.iv_startpause;
      ImageView ivStartpause = ViewBindings.findChildViewById(rootView, id);
      if (ivStartpause == null) {
        break missingId;
      }

      id = R.id.llyt_control_panel;
      LinearLayout llytControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (llytControlPanel == null) {
        break missingId;
      }

      id = R.id.llyt_loading_progress;
      LinearLayout llytLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (llytLoadingProgress == null) {
        break missingId;
      }

      id = R.id.r_layout_ad_container;
      RelativeLayout rLayoutAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutAdContainer == null) {
        break missingId;
      }

      id = R.id.r_layout_video_pane;
      RelativeLayout rLayoutVideoPane = ViewBindings.findChildViewById(rootView, id);
      if (rLayoutVideoPane == null) {
        break missingId;
      }

      id = R.id.r_lyt_next;
      RelativeLayout rLytNext = ViewBindings.findChildViewById(rootView, id);
      if (rLytNext == null) {
        break missingId;
      }

      id = R.id.r_lyt_playpause;
      RelativeLayout rLytPlaypause = ViewBindings.findChildViewById(rootView, id);
      if (rLytPlaypause == null) {
        break missingId;
      }

      id = R.id.r_lyt_prev;
      RelativeLayout rLytPrev = ViewBindings.findChildViewById(rootView, id);
      if (rLytPrev == null) {
        break missingId;
      }

      id = R.id.r_lyt_rotate_onoff;
      RelativeLayout rLytRotateOnoff = ViewBindings.findChildViewById(rootView, id);
      if (rLytRotateOnoff == null) {
        break missingId;
      }

      id = R.id.r_lyt_speed;
      RelativeLayout rLytSpeed = ViewBindings.findChildViewById(rootView, id);
      if (rLytSpeed == null) {
        break missingId;
      }

      id = R.id.rlyt_seekbar;
      RelativeLayout rlytSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (rlytSeekbar == null) {
        break missingId;
      }

      id = R.id.rlyt_speed_bar;
      RelativeLayout rlytSpeedBar = ViewBindings.findChildViewById(rootView, id);
      if (rlytSpeedBar == null) {
        break missingId;
      }

      // The root cast happens between lookups, so a root of the wrong type raises
      // ClassCastException here before the seek bar, player and text view lookups are tried, while
      // a missing view earlier in the sequence is still reported as missing first.
      FrameLayout videoPaneFrame = (FrameLayout) rootView;

      id = R.id.sb_play_progress;
      SeekBar sbPlayProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbPlayProgress == null) {
        break missingId;
      }

      id = R.id.sb_speed_progress;
      SeekBar sbSpeedProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbSpeedProgress == null) {
        break missingId;
      }

      id = R.id.sv_video;
      StyledPlayerView svVideo = ViewBindings.findChildViewById(rootView, id);
      if (svVideo == null) {
        break missingId;
      }

      id = R.id.tv_length;
      TextView tvLength = ViewBindings.findChildViewById(rootView, id);
      if (tvLength == null) {
        break missingId;
      }

      id = R.id.tv_play_speed_reset;
      MsFontTextView tvPlaySpeedReset = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaySpeedReset == null) {
        break missingId;
      }

      id = R.id.tv_play_speed_value;
      TextView tvPlaySpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaySpeedValue == null) {
        break missingId;
      }

      id = R.id.tv_playback;
      TextView tvPlayback = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayback == null) {
        break missingId;
      }

      // Reached only when all 25 lookups found a view; the same root is passed as both rootView
      // and videoPaneFrame.
      return new MediaViewerBinding((FrameLayout) rootView, btnPlayVideo, hvpPager, ivFastforward,
          ivGoAfter, ivGoBefore, ivRotateOnoff, ivStartpause, llytControlPanel, llytLoadingProgress,
          rLayoutAdContainer, rLayoutVideoPane, rLytNext, rLytPlaypause, rLytPrev, rLytRotateOnoff,
          rLytSpeed, rlytSeekbar, rlytSpeedBar, videoPaneFrame, sbPlayProgress, sbSpeedProgress,
          svVideo, tvLength, tvPlaySpeedReset, tvPlaySpeedValue, tvPlayback);
    }
    // getResourceName yields the full package:type/entry name of the ID left in id, for example
    // the one for sb_play_progress if that were the first lookup to fail.
    String missingId = rootView.getResources().getResourceName(id);
    // Absence of any required view is reported as a NullPointerException instead of returning a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
