/*
 * Robolectric tests of GalleryFragment inside GalleryActivity. setUp puts a timestamp-named video
 * with a same-named PNG, plus a plain clip, into a folder on external storage, then builds the
 * activity. Each test drives row buttons and checks files, toasts, dialogs, intents and media
 * scanner calls. Rows are read as RecyclerView children, which exist only for rows on screen,
 * hence the tall screen qualifier.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vuluo.photomotion.R;

import galneria.activity.gallery.GalleryActivity;
import galneria.activity.gallery.PreviewActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Saved videos on the home screen's first page: list, like, delete, share, preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class GalleryFragmentTest {
  private File dir;
  private File dated;
  private File datedPng;
  private File clip;
  private ActivityController<GalleryActivity> controller;
  private GalleryActivity activity;

  @Before
  public void setUp() throws Exception {
    // Granted before the activity is built, so its first load already has storage access.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    dir = new File(Environment.getExternalStorageDirectory(), "galneRia");
    dir.mkdirs();
    // Each file holds its own name as bytes and gets an old modification time. clip.mp4, at
    // 2,000,000 ms, is newer and so lists first.
    dated = write("2024_05_01_10_20_30.mp4", 1_000_000L);
    // A PNG with the same base name as the dated video is the thumbnail the first test expects;
    // the clip has none and gets the fallback drawable.
    datedPng = new File(dir, "2024_05_01_10_20_30.png");
    Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(datedPng)) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    clip = write("clip.mp4", 2_000_000L);
    // setup() runs create, start and resume, so the first listing happens here.
    controller = Robolectric.buildActivity(GalleryActivity.class).setup();
    activity = controller.get();
  }

  private File write(String name, long time) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), name.getBytes());
    f.setLastModified(time);
    return f;
  }

  private RecyclerView list() {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof GalleryFragment) {
        // Idles the main looper first, so adapter updates the fragment posted land before any row
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return f.getView().findViewById(R.id.player_container);
      }
    }
    throw new AssertionError("no GalleryFragment");
  }

  private View row(int i, int id) {
    // i is the child position on screen, which matches the list position only because every row
    // fits.
    return list().getChildAt(i).findViewById(id);
  }

  @Test
  public void listsVideosNewestFirstWithDatedNamesAndThumbnailOrFallback() {
    assertEquals(2, list().getChildCount());
    assertEquals("clip.mp4", ((TextView) row(0, R.id.content)).getText().toString());
    assertEquals(R.drawable.gallery_fallback,
        shadowOf(((ImageView) row(0, R.id.thumbnail)).getDrawable()).getCreatedFromResId());
    // The dated file's name is shown reformatted as a readable timestamp, and pixel (1,1) of the
    // shown bitmap is the PNG's red.
    assertEquals("2024-05-01 10:20:30", ((TextView) row(1, R.id.content)).getText().toString());
    Bitmap shown = ((BitmapDrawable) ((ImageView) row(1, R.id.thumbnail)).getDrawable()).getBitmap();
    assertEquals(Color.RED, shown.getPixel(1, 1));
  }

  @Test
  public void reloadOfAnEmptiedFolderEmptiesTheList() {
    for (File f : dir.listFiles()) f.delete();
    // Set before the pause/resume cycle so that resuming reloads the folder.
    GalleryActivity.reloadRequested = true;
    controller.pause().resume();
    assertEquals(0, list().getChildCount());
  }

  @Test
  public void likeShowsToastWithName() {
    row(1, R.id.like).performClick();
    // The toast carries the raw file name, not the formatted one shown in the row.
    assertEquals("Click Like 2024_05_01_10_20_30.mp4", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void deleteAsksFirstNoKeepsYesRemovesFilesRowAndMediaEntry() {
    // Negative keeps both files and both rows, and sends nothing to the scanner.
    row(1, R.id.delete).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dated.exists() && datedPng.exists());
    assertEquals(2, list().getChildCount());
    assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(dated.getAbsolutePath()));

    // Positive removes the video and its PNG but not the other clip, and the remaining row moves
    // to position 0.
    row(1, R.id.delete).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dated.exists());
    assertFalse(datedPng.exists());
    assertTrue(clip.exists());
    assertEquals(1, list().getChildCount());
    assertEquals("clip.mp4", ((TextView) row(0, R.id.content)).getText().toString());
    // The media scanner looks at the deleted path again, which drops its entry.
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dated.getAbsolutePath()));
  }

  @Test
  public void shareSendsContentUriWithReadPermissionInChooser() throws Exception {
    // FileProvider caches its roots statically; each test has its own storage folder.
    java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
    row(1, R.id.share).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the actual ACTION_SEND intent, whose stream is a content uri with read
    // permission granted.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("video/mp4", send.getType());
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", uri.getScheme());
    assertEquals("com.vuluo.photomotion.provider", uri.getAuthority());
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      byte[] buf = new byte[64];
      // Reading back through the ContentResolver yields the file's bytes, which setUp made the
      // file's own name.
      assertEquals("2024_05_01_10_20_30.mp4", new String(buf, 0, in.read(buf)));
    }
  }

  @Test
  public void previewOpensPreviewActivityWithPathNameAndFrom() {
    // Row 0 is clip.mp4, the newest; the extras carry its absolute path, its raw name and the
    // screen it came from.
    row(0, R.id.preview).performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(clip.getAbsolutePath(), intent.getStringExtra("path"));
    assertEquals("clip.mp4", intent.getStringExtra("name"));
    assertEquals("Gallery", intent.getStringExtra("from"));
  }
}
