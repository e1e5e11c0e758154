/*
 * Extends PlayerControlView with a mute button, an unmute button and a volume bar. volumeInfo is
 * the view's own copy of the mute state and level. setPlayer loads it from the player. Bar scrubs
 * and button clicks change it and push it to a VideoPlayer through VolumeHelper, and player-side
 * changes arrive through onVolumeChanged. updateAll redraws the volume controls from volumeInfo
 * and then runs the superclass's progress update by reflection. Listeners are attached in
 * onAttachedToWindow and removed in onDetachedFromWindow.
 */
package im.ene.toro.exoplayer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.vuluo.photomotion.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.PlaybackEngine;
import unnamed.PlayerListeners;
import unnamed.TimeBar;
import unnamed.VideoPlayer;
import unnamed.VolumeHelper;
import unnamed.VolumeInfo;
import unnamed.VolumeInfoPlayer;

public class ToroControlView extends PlayerControlView {

  /**
   * Static caches shared by all instances, where the Tried flags mean the lookup was tried. After a
   * failed lookup the Method or Field stays null and the step is skipped.
   */
  protected static Method updateProgressMethod;
  protected static boolean updateProgressMethodTried = false;

  protected static Field updateProgressActionField;
  protected static boolean updateProgressActionFieldTried = false;

  /**
   * Starts unmuted at full level 1 until setPlayer copies the player's state.
   */
  final VolumeInfo volumeInfo = new VolumeInfo(false, 1);

  /**
   * These views come from findViewById in the constructor and are null when the layout lacks the
   * ids, which is why every use checks for null.
   */
  final View volumeOffButton;
  final View volumeUpButton;
  final TimeBar volumeBar;
  final ComponentListener componentListener = new ComponentListener();

  public ToroControlView(Context context) {
    this(context, null);
  }

  public ToroControlView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ToroControlView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.volumeOffButton = findViewById(R.id.exo_volume_off);
    this.volumeUpButton = findViewById(R.id.exo_volume_up);
    this.volumeBar = findViewById(R.id.volume_bar);
  }

  /**
   * Focuses the button that updateAll leaves visible: volumeUpButton when unmuted, volumeOffButton
   * when muted.
   */
  private void requestVolumeButtonFocus() {
    boolean isMuted = volumeInfo.isMute();
    boolean requestFocus = !isMuted && volumeUpButton != null;
    if (requestFocus) {
      volumeUpButton.requestFocus();
    } else if (isMuted && volumeOffButton != null) {
      volumeOffButton.requestFocus();
    }
  }

  /**
   * Clamps the input to 0..100 and scales it to 0..1; the mute flag is derived from the level. For
   * example, 150 becomes 100 and gives level 1.0 unmuted, 35 gives 0.35, and 0 gives muted at
   * level 0.
   */
  void updateVolume(long volume) {
    if (volume > 100) {
      volume = 100;
    }
    if (volume < 0) {
      volume = 0;
    }
    float newVolume = volume / 100.0f;
    volumeInfo.setTo(newVolume == 0, newVolume);

    // The volume reaches the player only when it is a VideoPlayer; otherwise only the local state and
    // controls change.
    if (super.getPlayer() instanceof VideoPlayer) {
      VolumeHelper.setVolumeInfo((VideoPlayer) super.getPlayer(), volumeInfo);
    }
    updateAll();
  }

  /**
   * Called at scrub stop with the final bar position and applies it exactly as a scrub move does.
   */
  void seekVolume(long volume) {
    updateVolume(volume);
  }

  /**
   * Does nothing while the view is hidden or detached, so a change made then is drawn on the next
   * call made after attaching or becoming visible.
   */
  void updateAll() {
    if (!isVisible()) {
      return;
    }
    // Visibility control
    if (ViewCompat.isAttachedToWindow(this)) {
      boolean muted = volumeInfo.isMute();
      boolean needFocus = false;
      if (volumeOffButton != null) {
        // needFocus becomes true when a focused button is about to be set to GONE. Focus then
        // moves to the button that remains visible.
        needFocus |= !muted && volumeOffButton.isFocused();
        volumeOffButton.setVisibility(muted ? View.VISIBLE : View.GONE);
      }
      if (volumeUpButton != null) {
        needFocus |= muted && volumeUpButton.isFocused();
        volumeUpButton.setVisibility(muted ? View.GONE : View.VISIBLE);
      }
      if (volumeBar != null) {
        // A duration of 100 matches the 0..100 scale used by updateVolume(long), so a level of 0.5
        // puts the bar at 50.
        volumeBar.setDuration(100);
        volumeBar.setPosition(muted ? 0 : (long) (100 * volumeInfo.getVolume()));
      }
      if (needFocus) {
        requestVolumeButtonFocus();
      }

      // Invoke PlayerControlView's own d() through reflection, looked up once
      if (!updateProgressMethodTried) {
        try {
          updateProgressMethod = PlayerControlView.class.getDeclaredMethod("d");
          updateProgressMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        }
        updateProgressMethodTried = true;
      }
      if (updateProgressMethod != null) {
        try {
          // Runs the superclass method on this view; any reflection failure is printed and
          // otherwise ignored.
          updateProgressMethod.invoke(this);
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Called when a scrub starts. It takes the Runnable stored in the superclass field and removes
   * it from this view's pending callbacks.
   */
  void removeUpdateProgressAction() {
    // Remove the Runnable held in PlayerControlView's field "P", looked up once through reflection
    if (!updateProgressActionFieldTried) {
      try {
        updateProgressActionField = PlayerControlView.class.getDeclaredField("P");
        updateProgressActionField.setAccessible(true);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
      updateProgressActionFieldTried = true;
    }
    if (updateProgressActionField != null) {
      Runnable progressRunnable = null;
      try {
        progressRunnable = (Runnable) updateProgressActionField.get(this);
        removeCallbacks(progressRunnable);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Registers componentListener on both buttons and the bar, and onDetachedFromWindow removes each
   * registration again. The closing updateAll draws the current state now that the view is
   * attached.
   */
  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (volumeUpButton != null) {
      volumeUpButton.setOnClickListener(componentListener);
    }
    if (volumeOffButton != null) {
      volumeOffButton.setOnClickListener(componentListener);
    }
    if (volumeBar != null) {
      volumeBar.addListener(componentListener);
    }
    updateAll();
  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (volumeUpButton != null) {
      volumeUpButton.setOnClickListener(null);
    }
    if (volumeOffButton != null) {
      volumeOffButton.setOnClickListener(null);
    }
    if (volumeBar != null) {
      volumeBar.removeListener(componentListener);
    }
    // Clearing the player also unregisters componentListener from a VolumeInfoPlayer through
    // setPlayer.
    this.setPlayer(null);
  }

  // Consumes every touch event.
  @Override @SuppressLint("ClickableViewAccessibility") public boolean onTouchEvent(MotionEvent ev) {
    return true;
  }

  @Override public void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    updateAll();
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (changedView == this) {
      updateAll();
    }
  }

  /**
   * The old VolumeInfoPlayer's listener is removed before the superclass switches players. The new
   * player is then read back through getPlayer, so a null argument lands in the last branch.
   */
  @Override public void setPlayer(PlaybackEngine player) {
    PlaybackEngine current = super.getPlayer();
    // Returning early for the same player keeps componentListener from being registered twice.
    if (current == player) {
      return;
    }
    if (current instanceof VolumeInfoPlayer) {
      ((VolumeInfoPlayer) current).removeOnVolumeChangeListener(componentListener);
    }
    super.setPlayer(player);
    current = super.getPlayer();
    final VolumeInfo curInfo;
    // State comes from a VolumeInfoPlayer's own info, or from a VideoPlayer's volume where zero
    // means muted. Any other player gives unmuted at 1.
    if (current instanceof VolumeInfoPlayer) {
      curInfo = ((VolumeInfoPlayer) current).getVolumeInfo();
      ((VolumeInfoPlayer) current).addOnVolumeChangeListener(componentListener);
    } else if (current instanceof VideoPlayer) {
      float volume = ((VideoPlayer) current).getVolume();
      curInfo = new VolumeInfo(volume == 0, volume);
    } else {
      curInfo = new VolumeInfo(false, 1);
    }
    // Copies the mute flag and level into the view's own volumeInfo, then redraws.
    volumeInfo.setTo(curInfo.isMute(), curInfo.getVolume());
    updateAll();
  }

  /**
   * Routes bar, player and click events back to the outer view. Because the bar's duration is 100,
   * a scrub position maps directly onto the 0..100 scale that updateVolume expects.
   */
  class ComponentListener
      implements TimeBar.OnScrubListener, PlayerListeners.OnVolumeChangeListener,
      View.OnClickListener {

    @Override public void onScrubStart(TimeBar timeBar, long position) {
      ToroControlView.this.removeUpdateProgressAction();
    }

    @Override public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
      ToroControlView.this.seekVolume(position);
    }

    /**
     * A change reported by the player updates only local state and controls; nothing is written
     * back to the player.
     */
    @Override public void onVolumeChanged(VolumeInfo info) {
      ToroControlView.this.volumeInfo.setTo(info.isMute(), info.getVolume());
      ToroControlView.this.updateAll();
    }

    /**
     * Each move applies the volume immediately, so the player's level follows the drag, and
     * onScrubStop applies the final position once more.
     */
    @Override public void onScrubMove(TimeBar timeBar, long position) {
      ToroControlView.this.updateVolume(position);
    }

    @Override public void onClick(View v) {
      PlaybackEngine player = ToroControlView.super.getPlayer();
      // Clicks do nothing without a VideoPlayer. Clicking volumeOffButton, shown while muted,
      // unmutes, and clicking volumeUpButton mutes. The level is kept either way.
      if (player instanceof VideoPlayer) {
        if (v == volumeOffButton) {
          volumeInfo.setTo(false, volumeInfo.getVolume());
        } else if (v == volumeUpButton) {
          volumeInfo.setTo(true, volumeInfo.getVolume());
        }
        VolumeHelper.setVolumeInfo((VideoPlayer) player, volumeInfo);
        ToroControlView.this.updateAll();
      }
    }
  }
}
