/*
 * Checks autoplay in the home screen's lists. open() grants storage access, creates empty video
 * files in external storage, copies the bundled effects and starts the gallery activity, and then
 * stores the saved-videos list in a field that the other helpers read. Each test scrolls a list or
 * changes the page, then idles the main looper so that posted list and playback work runs before
 * it reads play state, thumbnail visibility and player release. The tall screen qualifier gives
 * enough height for the first two items to be wholly visible, which the first test relies on.
 */
package galneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import app.ui.GalleryFragment;
import app.effects.EffectManager;
import effects.EffectsGalleryFragment;
import galneria.activity.gallery.GalleryActivity;
import galneria.activity.gallery.GalleryViewHolder;
import im.ene.toro.widget.Container;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.PlaybackViewHolder;
import unnamed.VideoPlayer;

/**
 * The saved-videos list plays the first item at least 75% visible; the others stay paused. Only the
 * list of the page on screen plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InlinePlaybackTest {

  /**
   * The saved-videos list from the latest open() call, so every test must call open() before
   * holder().
   */
  private Container list;

  @Test
  public void firstMostlyVisibleVideoPlaysOthersPauseRecycledOneIsReleased() throws Exception {
    open(8);
    GalleryViewHolder first = holder(0);
    GalleryViewHolder second = holder(1);
    VideoPlayer firstPlayer = player(first);
    // Both are wholly visible: only the first plays, and only its thumbnail is hidden.
    assertTrue(firstPlayer.isPlaying());
    assertEquals(View.GONE, first.thumbnail.getVisibility());
    assertFalse(player(second).isPlaying());
    assertEquals(View.VISIBLE, second.thumbnail.getVisibility());

    // 72% of the first's player shows: the second plays, the first pauses behind its thumbnail.
    list.scrollBy(0, first.getPlayerView().getBottom() - first.getPlayerView().getHeight() * 7 / 10);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(firstPlayer.isPlaying());
    assertEquals(View.VISIBLE, first.thumbnail.getVisibility());
    assertTrue(player(second).isPlaying());
    assertEquals(View.GONE, second.thumbnail.getVisibility());

    // Scrolling to the last of eight items takes the first holder off screen; the recycled view
    // must lose its player, and the player kept from earlier must report playback state 1.
    list.scrollToPosition(7);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(((PlayerView) first.getPlayerView()).getPlayer());
    assertEquals(1, firstPlayer.getPlaybackState());
  }

  @Test
  public void onlyTheListOfTheShownPagePlays() throws Exception {
    // One saved video is enough, since only position 0 of each list is compared.
    GalleryActivity activity = open(1);
    // The effects page's list is found the same way open() finds the gallery's: by fragment type,
    // then its player_container view.
    Container effects = null;
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof EffectsGalleryFragment) {
        effects = f.getView().findViewById(R.id.player_container);
      }
    }
    PlaybackViewHolder effect = (PlaybackViewHolder) effects.findViewHolderForAdapterPosition(0);
    assertTrue(holder(0).isPlaying());
    assertFalse(effect.isPlaying());

    ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(holder(0).isPlaying());
    assertTrue(effect.isPlaying());
  }

  /** The home screen on its VIDEOS page, with saved videos and the bundled effects. */
  private GalleryActivity open(int videos) throws Exception {
    // Permissions are granted before the activity is built, so they already hold when it starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    File dir = new File(Environment.getExternalStorageDirectory(), "galneRia");
    dir.mkdirs();
    for (int k = 0; k < videos; k++) {
      // k fills a single digit of the name, so names stay distinct only for up to ten videos; the
      // files are created empty, and createNewFile leaves an existing file as it is.
      new File(dir, "2020_01_0" + k + "_10_00_00.mp4").createNewFile();
    }
    EffectManager.copyAssetEffects(RuntimeEnvironment.getApplication());
    GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof GalleryFragment) {
        list = f.getView().findViewById(R.id.player_container);
      }
    }
    // Runs queued main-thread work so that binding and the first playback choice have happened
    // before holders are read.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private GalleryViewHolder holder(int position) {
    // Gives null when no view holder is bound at that position, for example when it is off screen.
    return (GalleryViewHolder) list.findViewHolderForAdapterPosition(position);
  }

  private static VideoPlayer player(GalleryViewHolder holder) {
    // Gives null if the view has no player attached; the cast requires the attached player to be a
    // VideoPlayer.
    return (VideoPlayer) ((PlayerView) holder.getPlayerView()).getPlayer();
  }
}
