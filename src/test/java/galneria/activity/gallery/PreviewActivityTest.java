/*
 * Robolectric tests for the preview screen that shows a saved video. Before each test, setUp
 * writes a fake video file and a same-named 4×4 red PNG thumbnail to the external folder. open()
 * then starts the screen with the path extra, adding the gallery extras when asked. The tests
 * cover the thumbnail and looping playback, pausing and resuming with the lifecycle, the share and
 * per-app buttons that send a FileProvider URI, the done button's fresh task, and releasing the
 * player. Native graphics mode is used so the PNG really decodes and its pixels can be read.
 */
package galneria.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.VideoPlayer;

/** The preview screen of a saved video: play, share, the three apps, done, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
  private File video;

  @Before
  public void setUp() throws Exception {
    // The folder name must match the app's save folder, or the screen would find no thumbnail.
    File dir = new File(Environment.getExternalStorageDirectory(), "galneRia");
    dir.mkdirs();
    video = new File(dir, "2024_05_01_10_20_30.mp4");
    // The content is the five bytes "video"; the share test reads them back through the provider.
    Files.write(video.toPath(), "video".getBytes());
    Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(new File(dir, "2024_05_01_10_20_30.png"))) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  /** As the editor opens it after an export: the path alone. */
  private ActivityController<PreviewActivity> open(boolean fromGallery) {
    // Only the "path" extra is always set; the "from" and "name" extras mark a launch from the
    // gallery.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
        .putExtra("path", video.getAbsolutePath());
    if (fromGallery) intent.putExtra("from", "Gallery").putExtra("name", video.getName());
    return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
  }

  @Test
  public void showsThumbnailAndPlaysVideoInLoopThenHidesThumbnail() {
    PreviewActivity activity = open(true).get();
    ImageView thumbnail = activity.findViewById(R.id.thumbnail);
    Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
    // A red pixel proves the drawable is the PNG written in setUp, not a placeholder.
    assertEquals(Color.RED, shown.getPixel(1, 1));
    VideoPlayer player = (VideoPlayer) ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    assertEquals(Uri.parse(video.getAbsolutePath()), player.getSource().uri);
    assertEquals(1, player.getRepeatMode());
    assertTrue(player.isPlaying());
    // Once playback has started, the thumbnail is hidden but still takes its space.
    assertEquals(View.INVISIBLE, thumbnail.getVisibility());
  }

  @Test
  public void theVideoPausesWhileTheScreenIsHiddenAndPlaysOnReturn() {
    ActivityController<PreviewActivity> controller = open(true);
    VideoPlayer player = (VideoPlayer) ((PlayerView) controller.get().findViewById(R.id.player_view)).getPlayer();
    // Stopping must pause playback; start and resume must restart it on the same player.
    controller.pause().stop();
    assertFalse(player.isPlaying());
    controller.start().resume();
    assertTrue(player.isPlaying());
  }

  @Test
  public void shareAndAppButtonsSendContentUriEachLimitedToItsPackage() throws Exception {
    // FileProvider caches its roots statically; each test has its own storage folder.
    java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
    // Clearing the cached roots makes the provider rebuild them from this test's storage
    // directory.
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
    PreviewActivity activity = open(true).get();
    int[] ids = {R.id.share, R.id.facebook, R.id.messenger, R.id.instagram};
    // A null package means the share button lets the user pick any app; the other three buttons
    // limit the intent to a single app's package.
    String[] packages = {null, "com.facebook.katana", "com.facebook.orca", "com.instagram.android"};
    for (int i = 0; i < ids.length; i++) {
      activity.findViewById(ids[i]).performClick();
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals(packages[i], send.getPackage());
      assertEquals("video/mp4", send.getType());
      assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
      Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals("com.vuluo.photomotion.provider", uri.getAuthority());
      // Opening the URI through the content resolver shows the read grant and provider paths
      // really reach the video; reading into a 16-byte buffer returns the five bytes written in
      // setUp.
      try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
        byte[] buf = new byte[16];
        assertEquals("video", new String(buf, 0, in.read(buf)));
      }
    }
    // Each button shows this toast, so the latest one is checked after the loop.
    assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void doneOpensFreshHomeAsOnlyScreenAndIsHiddenFromGallery() {
    PreviewActivity activity = open(false).get();
    activity.findViewById(R.id.done).performClick();
    Intent home = shadowOf(activity).getNextStartedActivity();
    assertEquals(GalleryActivity.class.getName(), home.getComponent().getClassName());
    // The flags must be exactly these two, so the gallery becomes the only screen in a new task.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

    // A launch from the gallery hides the done button, since back already returns there.
    assertEquals(View.INVISIBLE, open(true).get().findViewById(R.id.done).getVisibility());
  }

  @Test
  public void backClosesAndThePlayerIsReleasedWhenTheScreenGoes() {
    ActivityController<PreviewActivity> controller = open(true);
    PreviewActivity activity = controller.get();
    VideoPlayer player = (VideoPlayer) ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    activity.findViewById(R.id.back).performClick();
    assertTrue(activity.isFinishing());
    // Destroy must clear the player's source and bring it back to playback state 1.
    controller.pause().stop().destroy();
    assertNull(player.getSource());
    assertEquals(1, player.getPlaybackState());
  }
}
