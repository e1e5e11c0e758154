// Stands in for ExoPlayer's PlayerView (not served): the frame that holds the player. No picture
// is drawn: the player decodes nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.PlaybackEngine;

public class PlayerView extends FrameLayout {

  private PlaybackEngine player;

  public PlayerView(Context context) {
    this(context, null);
  }

  public PlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPlayer(PlaybackEngine player) {
    // Only stores it; ExoPlayer's also sets the player's video surface.
    this.player = player;
  }

  public PlaybackEngine getPlayer() {
    return player;
  }
}
