/*
 * Robolectric tests for the sample screens: the video screen that loops Video.mp4 from the Imageo
 * folder, the list that shows each mp4 there with its same-named jpg, the mask drawing view, the
 * animator view, and the test screen that hosts a drawing view. Native graphics mode lets the jpg
 * thumbnail decode, so its width can be checked.
 */
package galneria.torosample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import galneria.activity.mask.DrawingView;
import galneria.activity.mask.TestActivity;
import galneria.sample.AnimatorView;
import galneria.torosample.listsample.BasicListActivity;
import galneria.torosample.listsample.BasicPlayerViewHolder;
import im.ene.toro.widget.Container;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.VideoPlayer;

/** The sample screens: the looping video, the Imageo folder list, the test screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleScreensTest {

  /**
   * Every test here uses this folder in external storage.
   */
  private final File folder = new File(Environment.getExternalStorageDirectory(), "Imageo");

  @Test
  public void videosScreenLoopsTheImageoVideoPausesWhileHiddenAndReleasesIt() {
    ActivityController<VideosActivity> screen = Robolectric.buildActivity(VideosActivity.class).setup();
    VideoPlayer player =
        (VideoPlayer) ((PlayerView) screen.get().findViewById(R.id.player_view)).getPlayer();
    assertTrue(player.isPlaying());
    assertEquals(1, player.getRepeatMode());
    // Only the path is compared, since the URI scheme is not fixed by the test.
    assertEquals(new File(folder, "Video.mp4").getPath(), player.getSource().uri.getPath());
    screen.pause().stop();
    assertFalse(player.isPlaying());
    screen.start().resume();
    assertTrue(player.isPlaying());
    screen.pause().stop().destroy();
    // After destroy the player is back in playback state 1.
    assertEquals(1, player.getPlaybackState());
  }

  @Test
  public void basicListShowsEachMp4WithItsJpgThumbnail() throws Exception {
    folder.mkdirs();
    new File(folder, "clip.mp4").createNewFile();
    // The txt file must be ignored and the jpg is used only as a thumbnail, so the list holds one
    // item.
    new File(folder, "notes.txt").createNewFile();
    try (FileOutputStream out = new FileOutputStream(new File(folder, "clip.jpg"))) {
      Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    BasicListActivity screen = Robolectric.buildActivity(BasicListActivity.class).setup().get();
    // The folder scan posts its result to the main looper, so it is drained before counting.
    shadowOf(Looper.getMainLooper()).idle();
    Container list = screen.findViewById(R.id.player_container);
    assertEquals(1, list.getAdapter().getItemCount());
    BasicPlayerViewHolder item = (BasicPlayerViewHolder) list.findViewHolderForAdapterPosition(0);
    assertEquals(Uri.fromFile(new File(folder, "clip.mp4")), item.mediaUri);
    // A width of 30 matches the jpg written above, proving the thumbnail was loaded from it.
    assertEquals(30, ((BitmapDrawable) item.thumbnail.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void basicListCreatesTheMissingFolder() {
    BasicListActivity screen = Robolectric.buildActivity(BasicListActivity.class).setup().get();
    // Starting with no folder must create it and show an empty list instead of failing.
    assertTrue(folder.isDirectory());
    assertEquals(0, ((Container) screen.findViewById(R.id.player_container)).getAdapter().getItemCount());
  }

  @Test
  public void viewsBuiltFromCodeDrawAndTakeStrokes() {
    Context context = RuntimeEnvironment.getApplication();
    DrawingView mask = new DrawingView(context);
    mask.layout(0, 0, 100, 100);
    mask.setStroke(20);
    long t = SystemClock.uptimeMillis();
    // A stroke from (10,50) to (90,50) with width 20 lies fully inside the 100×100 view, so the
    // mask has content.
    mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
    mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
    assertTrue(mask.hasContent());
    AnimatorView animator = new AnimatorView(context);
    // The animator view must measure, lay out and draw into a real bitmap without throwing.
    animator.measure(0, 0);
    animator.layout(0, 0, 200, 200);
    animator.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
  }

  @Test
  public void testScreenShowsItsDrawingLayout() {
    TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
    ViewGroup content = screen.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof DrawingView);
  }
}
