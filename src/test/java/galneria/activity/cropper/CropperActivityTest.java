/*
 * Tests the image cropper. picture() builds a 600x400 PNG with a blue left half and a red right
 * half, so a turn or mirror shows up as a colour at a known edge. open() launches CropperActivity
 * with an optional "absPath" extra and idles the looper. crop() clicks a crop button, polls until
 * the editor starts and decodes the saved cropped.png. touch() sends multi-pointer events spaced
 * 20 ms apart, so gestures build from successive events. The tests cover load sources, the saved
 * crop's size and pixels, rotate, mirror, zoom and pan limits, and refusal while a gesture is in
 * progress.
 */
package galneria.activity.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vuluo.photomotion.R;

import galneria.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The cropper, opened as the home screen opens it: an "absPath" extra holding the picked image's uri. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropperActivityTest {

  /**
   * Crop output read by crop(); a refused crop must leave it absent.
   */
  private final File cropped = new File(Environment.getExternalStorageDirectory(), "galneRia/cropper/cropped.png");

  /** A 600x400 picture: left half blue, right half red. */
  private static byte[] picture() {
    Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
    // Red fills the whole bitmap first; the clip then limits the blue fill to columns 0 to 299.
    b.eraseColor(Color.RED);
    Canvas c = new Canvas(b);
    c.clipRect(0, 0, 300, 400);
    c.drawColor(Color.BLUE);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static CropperActivity open(String absPath) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class);
    // A null leaves the extra out entirely, which is the missing-extra case.
    if (absPath != null) intent.putExtra("absPath", absPath);
    CropperActivity a = Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return a;
  }

  private static CropperActivity openFile() throws Exception {
    File f = new File(Environment.getExternalStorageDirectory(), "in.png");
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(picture());
    }
    return open(Uri.fromFile(f).toString());
  }

  private static View view(CropperActivity a) {
    return a.findViewById(R.id.imageview);
  }

  /** What the cropper view shows. */
  private static Bitmap shown(CropperActivity a) {
    View v = view(a);
    // Captures only what the view itself draws, at its current size.
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b;
  }

  /** Clicks a crop view, waits for the editor to be started and reads cropped.png. */
  private Bitmap crop(CropperActivity a, int id) throws Exception {
    a.findViewById(id).performClick();
    Intent started = null;
    // Up to 1000 passes of 10 ms, about 10 s in all.
    for (int i = 0; i < 1000 && started == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      started = shadowOf(a).getNextStartedActivity();
    }
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // decodeFile returns null if the file is missing or cannot be decoded.
    return BitmapFactory.decodeFile(cropped.getPath());
  }

  private static void touch(View v, int action, float... xy) {
    // xy holds x, y pairs, and pointer i gets id i; an odd trailing value is ignored.
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      pp[i] = new MotionEvent.PointerProperties();
      pp[i].id = i;
      pc[i] = new MotionEvent.PointerCoords();
      pc[i].x = xy[2 * i];
      pc[i].y = xy[2 * i + 1];
    }
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    // Advances the Android clock so that the next event has a later time.
    SystemClock.sleep(20);
  }

  @Test
  public void loadsContentUriScaledToLongestSide1280AndShowsCropButton() throws Exception {
    Uri uri = Uri.parse("content://media/external/images/media/7");
    // The shadow resolver serves the PNG bytes for this content uri.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
        .registerInputStream(uri, new ByteArrayInputStream(picture()));
    // Scaling 600x400 so the longest side is 1280 gives a height of 400 × 1280 / 600 ≈ 853.
    CropperActivity a = open(uri.toString());
    assertEquals(View.VISIBLE, a.findViewById(R.id.crop_button).getVisibility());
    // The whole 1280x853 image shows, centred in the square view: a 1280 square crop.
    assertEquals(1280, crop(a, R.id.crop_button).getWidth());
  }

  @Test
  public void noExtraOrUnreadableUriShowsLoadFailure() {
    // Covers two failures: no extra, and then a file uri for a file that was never written.
    CropperActivity a = open(null);
    assertEquals("Load image fail!", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, a.findViewById(R.id.crop_button).getVisibility());
    // Clears the first toast so that the second check cannot pass on it.
    ShadowToast.reset();
    open(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "none.png")).toString());
    assertEquals("Load image fail!", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aPickedImageOrAPlainPathLoads() throws Exception {
    File f = new File(Environment.getExternalStorageDirectory(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(picture());
    }
    CropperActivity a = open(null);
    // Acts as the picker's result carrying a file uri; a plain path given as the extra must load
    // as well.
    a.onActivityResult(21, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    assertEquals(View.VISIBLE, a.findViewById(R.id.crop_button).getVisibility());
    assertEquals(View.VISIBLE, open(f.getAbsolutePath()).findViewById(R.id.crop_button).getVisibility());
  }

  @Test
  public void cropWritesTheShownPixelsAndOpensTheEditor() throws Exception {
    Bitmap c = crop(openFile(), R.id.crop);
    assertEquals(1280, c.getWidth());
    assertEquals(1280, c.getHeight());
    // Bands above and below the 1280x853 image are padding; the image keeps its colours.
    assertEquals(0, Color.alpha(c.getPixel(640, 200)));
    assertEquals(Color.BLUE, c.getPixel(10, 640));
    // The 600 columns scale to 1280, so the colours meet at column 640: 630 is blue and 650 is
    // red.
    assertEquals(Color.BLUE, c.getPixel(630, 220));
    assertEquals(Color.RED, c.getPixel(650, 1060));
    assertEquals(Color.RED, c.getPixel(1279, 640));
    assertEquals(0, Color.alpha(c.getPixel(640, 1080)));
  }

  @Test
  public void rotateTurnsNinetyDegreesAtEachTap() throws Exception {
    CropperActivity a = openFile();
    // The view is square, so w is used for both axes.
    int w = view(a).getWidth();
    a.findViewById(R.id.rotate_button).performClick();
    // One tap puts the blue left half at the top and the red at the bottom, a clockwise quarter
    // turn; two taps put blue on the right.
    Bitmap s = shown(a);
    assertEquals(Color.BLUE, s.getPixel(w / 2, 5));
    assertEquals(Color.RED, s.getPixel(w / 2, w - 5));
    a.findViewById(R.id.rotate_button).performClick();
    s = shown(a);
    assertEquals(Color.RED, s.getPixel(5, w / 2));
    assertEquals(Color.BLUE, s.getPixel(w - 5, w / 2));
  }

  @Test
  public void mirrorMirrorsAndNextTapUndoes() throws Exception {
    CropperActivity a = openFile();
    int w = view(a).getWidth();
    // Mirroring moves red to the left, both on screen and in the saved crop.
    a.findViewById(R.id.snap_button).performClick();
    assertEquals(Color.RED, shown(a).getPixel(5, w / 2));
    assertEquals(Color.RED, crop(a, R.id.crop).getPixel(10, 640));
    a.findViewById(R.id.snap_button).performClick();
    assertEquals(Color.BLUE, shown(a).getPixel(5, w / 2));
  }

  @Test
  public void pinchZoomsToTheMaximumDragPansAndGridShowsDuringGesture() throws Exception {
    CropperActivity a = openFile();
    View v = view(a);
    // The point a third of the way across is inside the blue half before any gesture.
    int w = v.getWidth(), m = w / 2, third = w / 3;
    assertEquals(Color.BLUE, shown(a).getPixel(third, m));
    touch(v, MotionEvent.ACTION_DOWN, m - 20, m);
    // A single DOWN already changes that pixel, because the grid must be drawn while a finger is
    // down.
    assertNotEquals(Color.BLUE, shown(a).getPixel(third, m));
    // The second pointer goes down at index 1; 20 moves spread the fingers 30 pixels further on
    // each side every step, from 40 to 1240 apart.
    touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), m - 20, m, m + 20, m);
    for (int i = 1; i <= 20; i++) touch(v, MotionEvent.ACTION_MOVE, m - 20 - 30 * i, m, m + 20 + 30 * i, m);
    touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), m - 620, m, m + 620, m);
    touch(v, MotionEvent.ACTION_UP, m - 620, m);
    // Advances the clock 1.5 s to let any settling after the gesture finish before the grid's
    // absence is checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    assertEquals(Color.BLUE, shown(a).getPixel(third, m));
    // The maximum zoom shows twice the view's width per 1280 pixels: a 640 square of the image.
    assertEquals(640, crop(a, R.id.crop).getWidth());
    // Dragging far right stops at the image's left edge: all blue.
    touch(v, MotionEvent.ACTION_DOWN, 10, m);
    // One drag of three view widths to the right must stop at the image's left edge.
    touch(v, MotionEvent.ACTION_MOVE, 10 + 3 * w, m);
    touch(v, MotionEvent.ACTION_UP, 10 + 3 * w, m);
    Bitmap s = shown(a);
    assertEquals(Color.BLUE, s.getPixel(1, 1));
    assertEquals(Color.BLUE, s.getPixel(w - 2, w - 2));
  }

  @Test
  public void cropDuringGestureIsRefused() throws Exception {
    CropperActivity a = openFile();
    touch(view(a), MotionEvent.ACTION_DOWN, 10, 10);
    a.findViewById(R.id.crop_button).performClick();
    assertEquals("unable to crop. Gesture in progress", ShadowToast.getTextOfLatestToast());
    // Waits real and looper time so that any delayed crop would have started the editor or written
    // the file.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(a).getNextStartedActivity());
    assertFalse(cropped.exists());
  }

  @Test
  public void backCloses() {
    CropperActivity a = open(null);
    // image_button must finish the cropper.
    a.findViewById(R.id.image_button).performClick();
    assertTrue(a.isFinishing());
  }
}
