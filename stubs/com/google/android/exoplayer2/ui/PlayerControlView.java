// Stands in for ExoPlayer's PlayerControlView (not served): the controls of a player, from the
// layout exo_player_control_view (the position and the volume views that ToroControlView drives).
// d() refreshes the position and, while the player plays, posts P to refresh it again a second
// later; ToroControlView reaches d() and P by reflection.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vuluo.photomotion.R;

import unnamed.PlaybackEngine;

public class PlayerControlView extends FrameLayout {

  private final Runnable P = this::d;
  private final PlaybackEngine.StateListener listener = (playWhenReady, playbackState) -> d();
  private final TextView positionView;
  private PlaybackEngine player;

  public PlayerControlView(Context context) {
    this(context, null);
  }

  public PlayerControlView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, this);
    positionView = findViewById(R.id.exo_position);
  }

  public void setPlayer(PlaybackEngine player) {
    if (this.player != null) {
      this.player.removeListener(listener);
    }
    this.player = player;
    if (player != null) {
      player.addListener(listener);
    }
    d();
  }

  public PlaybackEngine getPlayer() {
    return player;
  }

  /** Whether the controls are shown. */
  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  private void d() {
    removeCallbacks(P);
    if (!isVisible() || !ViewCompat.isAttachedToWindow(this)) {
      return;
    }
    long position = player != null ? player.getCurrentPosition() : 0;
    positionView.setText(DateUtils.formatElapsedTime(position / 1000));
    // This stub refreshes again only while the player plays and is ready. ExoPlayer's
    // PlayerControlView also keeps refreshing, once a second, while paused or buffering.
    if (player != null && player.getPlayWhenReady() && player.getPlaybackState() == 3) {
      postDelayed(P, 1000);
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    d();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(P);
  }
}
