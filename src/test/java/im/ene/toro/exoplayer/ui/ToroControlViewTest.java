/*
 * Robolectric test for ToroControlView's volume controls with a player from PlayerFactory
 * attached. The mute and unmute buttons swap visibility as the volume moves between 0 and 1, and
 * the volume bar sets the volume from the touch position. Removing the view from its parent must
 * detach the player.
 */
package im.ene.toro.exoplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vuluo.photomotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlayerFactory;
import unnamed.DefaultTrackSelector;
import unnamed.VideoPlayer;

/** Mute, unmute and the volume bar set the player's volume and show the matching button. */
@RunWith(RobolectricTestRunner.class)
public class ToroControlViewTest {

  @Test
  public void buttonsAndBarSetVolumeAndDetachClearsPlayer() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The view is put in a parent so removeView later triggers its detach handling.
    FrameLayout root = new FrameLayout(activity);
    ToroControlView controls = new ToroControlView(activity);
    root.addView(controls);
    activity.setContentView(root);
    VideoPlayer player = PlayerFactory.createPlayer(activity, new DefaultTrackSelector());
    controls.setPlayer(player);
    View unmute = controls.findViewById(R.id.exo_volume_off);
    View mute = controls.findViewById(R.id.exo_volume_up);
    // At the start the volume is audible, so only the mute button shows.
    assertEquals(View.VISIBLE, mute.getVisibility());
    assertEquals(View.GONE, unmute.getVisibility());

    mute.performClick();
    assertEquals(0f, player.getVolume(), 0);
    assertEquals(View.VISIBLE, unmute.getVisibility());
    assertEquals(View.GONE, mute.getVisibility());
    unmute.performClick();
    assertEquals(1f, player.getVolume(), 0);
    assertEquals(View.VISIBLE, mute.getVisibility());

    // A 400×100 layout gives the bar a real width; a touch at a quarter of it should give a volume
    // of 0.25, within 0.01.
    root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 400, 100);
    View bar = controls.findViewById(R.id.volume_bar);
    drag(bar, bar.getWidth() / 4f);
    assertEquals(0.25f, player.getVolume(), 0.01);
    assertEquals(View.VISIBLE, mute.getVisibility());
    // Dragging to 0 must act like mute and swap the buttons.
    drag(bar, 0);
    assertEquals(0f, player.getVolume(), 0);
    assertEquals(View.VISIBLE, unmute.getVisibility());
    assertEquals(View.GONE, mute.getVisibility());

    root.removeView(controls);
    assertNull(controls.getPlayer());
  }

  /**
   * A down and an up at the same x simulate a tap on the bar; y = 5 keeps it inside the bar's
   * height.
   */
  private static void drag(View bar, float x) {
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
  }
}
