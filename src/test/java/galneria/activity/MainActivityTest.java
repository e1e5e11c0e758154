/*
 * Tests the effect editor end to end. start() writes a blue 300-pixel crop where the cropper
 * leaves it, grants storage access, launches MainActivity and polls until the effect list has an
 * adapter. Helpers then tap list rows by name, send raw touches to stickers in their own
 * coordinates, and read drawn pixels. Downloaded effects are made as PNG frames in the files
 * folder before start(), so the editor lists them next to the bundled ones. The export test lets
 * the save run, polls for the preview, then checks the logged FFmpeg command, probes the output
 * with an ffprobe executable that must be on the path, and reads the saved thumbnail.
 */
package galneria.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.vuluo.photomotion.R;
import galneria.activity.effects.EffectsActivity;
import galneria.activity.gallery.PreviewActivity;
import galneria.activity.mask.DrawingView;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import unnamed.AdsManager;

/** The editor's jobs, started as the cropper starts it: after it wrote cropper/cropped.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
  /**
   * Opaque ARGB colours; FIRE is the colour the thumbnail checks expect where the Fire sticker
   * lies.
   */
  static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, FIRE = 0xffff5522;
  /**
   * Holds cropper/cropped.png and, after export, the thumbnail; the frames folder inside it must
   * be gone afterwards.
   */
  final File app = new File(Environment.getExternalStorageDirectory(), "galneRia");
  /**
   * Downloaded effects go here, one folder per effect name.
   */
  final File effects = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effects");

  /**
   * Writes a size-by-size PNG of one colour, making parent folders; an existing file is
   * overwritten.
   */
  static void png(File f, int size, int color) throws Exception {
    Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    f.getParentFile().mkdirs();
    try (FileOutputStream o = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
  }

  /** A downloaded effect: one frame per colour, and its preview. */
  void effect(String name, int size, int... colors) throws Exception {
    // Each name is the fixed frame_000 prefix plus the index, so names keep four digits only for
    // up to ten colours (frame_0000 to frame_0009).
    for (int i = 0; i < colors.length; i++) png(new File(effects, name + "/frame_000" + i + ".png"), size, colors[i]);
    // The preview is always blue, whatever the frames are.
    png(new File(effects, name + "/preview.png"), size, BLUE);
  }

  static void idle() {
    // Runs everything already due on the main looper without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  MainActivity start() throws Exception {
    png(new File(app, "cropper/cropped.png"), 300, BLUE);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // The list loads in the background, so each pass sleeps 100 ms of real time and then idles to
    // deliver posted results, stopping after about 10 s.
    for (int i = 0; i < 100 && list(a).getAdapter() == null; i++) {
      Thread.sleep(100);
      idle();
    }
    return a;
  }

  static RecyclerView list(MainActivity a) {
    // The effect list must be the first child of the fragment container.
    return (RecyclerView) ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildAt(0);
  }

  static String name(View item) {
    return ((TextView) item.findViewById(R.id.content)).getText().toString();
  }

  static LinkedList<StickerViewAnimator> stickers(MainActivity a) {
    return ((StickerViewLayout) a.findViewById(R.id.sticker_layout)).getStickerViewList();
  }

  static StickerViewAnimator add(MainActivity a, String name) {
    RecyclerView rv = list(a);
    // The last row is skipped because it opens the catalog, as the list test shows with three
    // effects and a fourth row. Every matching row is clicked, and the newest sticker is returned,
    // which is an older one if the add was refused, or null if there are none.
    for (int i = 0; i < rv.getChildCount() - 1; i++) if (name(rv.getChildAt(i)).equals(name)) click(rv.getChildAt(i));
    return stickers(a).peekLast();
  }

  static void click(View v) {
    v.performClick();
    idle();
  }

  static void touch(View v, int action, float x, float y) {
    // Down time and event time are both the current uptime; each event has one pointer and meta
    // state 0.
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  /** Presses a point of the sticker's untransformed frame, e.g. a handle's corner. */
  static void press(StickerViewAnimator s, float x, float y) {
    float[] p = {x, y};
    // Maps the point through the sticker's current matrix, so callers give corners of the unmoved
    // sticker, for example (0, 200) on a 200-pixel effect, wherever it has been dragged, turned or
    // scaled.
    s.getStickerMatrix().mapPoints(p);
    touch(s, MotionEvent.ACTION_DOWN, p[0], p[1]);
    touch(s, MotionEvent.ACTION_UP, p[0], p[1]);
  }

  /** Drags by (dx, dy) in n small moves, as a finger reports them. */
  static void drag(View v, float x, float y, float dx, float dy, int n) {
    touch(v, MotionEvent.ACTION_DOWN, x, y);
    // Moves advance in equal steps; with n = 5 and dx = 100 they land at +20, +40, +60, +80 and
    // +100, and UP repeats the final point.
    for (int i = 1; i <= n; i++) touch(v, MotionEvent.ACTION_MOVE, x + dx * i / n, y + dy * i / n);
    touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
  }

  static int pixel(View v, int x, int y) {
    // Draws only this view into a bitmap of its own size, so x and y must lie inside it.
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b.getPixel(x, y);
  }

  @Test
  public void opensWithTheCrop() throws Exception {
    // A pixel inside the source view must show the blue crop that start() wrote.
    assertEquals(BLUE, pixel(start().findViewById(R.id.src), 160, 160));
  }

  @Test
  public void withoutTheCropShowsCropErrorAndCloses() {
    // No crop is written in this test, and create() alone must toast and finish the editor.
    MainActivity a = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).create().get();
    assertEquals("Crop Error", ShadowToast.getTextOfLatestToast());
    assertTrue(a.isFinishing());
  }

  @Test
  public void effectListShowsBundledAndDownloadedEffectsThenTheCatalog() throws Exception {
    effect("Pulse", 64, RED);
    MainActivity a = start();
    Set<String> names = new HashSet<>();
    // The first three rows are compared as a set, so their order may vary; Pulse must appear next
    // to the bundled Fire and Steam.
    for (int i = 0; i < 3; i++) names.add(name(list(a).getChildAt(i)));
    assertEquals(new HashSet<>(Arrays.asList("Fire", "Steam", "Pulse")), names);
    click(list(a).getChildAt(3));
    assertEquals(EffectsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void effectListLoadOutlivingTheEditorEndsQuietly() throws Exception {
    List<Runnable> loads = new ArrayList<>();
    // Background tasks are held in a list instead of running, so the editor can be destroyed while
    // its list load is still pending.
    ShadowPausedAsyncTask.overrideExecutor(loads::add);
    png(new File(app, "cropper/cropped.png"), 300, BLUE);
    Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
        .setup().pause().stop().destroy();
    assertEquals(1, loads.size());
    // Running the load after destroy and then idling must not throw; no other check is made.
    loads.get(0).run();
    idle();
  }

  @Test
  public void anEffectAddsAStickerCyclingItsFramesUpToTwoUnpaid() throws Exception {
    effect("Pulse", 64, RED, GREEN, BLUE);
    MainActivity a = start();
    StickerViewAnimator s = add(a, "Pulse");
    List<Integer> frames = Arrays.asList(RED, GREEN, BLUE);
    // The first frame shown is not fixed, so k is read from the first drawn pixel, and each 33 ms
    // step must show the next colour; for example, k = 1 (green) expects blue, red, green.
    int k = frames.indexOf(pixel(s, 32, 32));
    for (int i = 1; i <= 3; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
      assertEquals((int) frames.get((k + i) % 3), pixel(s, 32, 32));
    }
    add(a, "Fire");
    add(a, "Steam");
    // Pulse and Fire fit, and Steam is refused as the third sticker when the purchase flag is not
    // set.
    assertEquals(2, stickers(a).size());
    assertEquals("Max is 2 effects", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withRemoveAdsOwnedTheLimitIsFive() throws Exception {
    // Sets the purchase flag before the editor starts, which must raise the limit.
    new AdsManager(RuntimeEnvironment.getApplication()).putBoolean("remove_ads", true);
    MainActivity a = start();
    // Six adds alternate Fire and Steam, and the sixth is refused.
    for (int i = 0; i < 6; i++) add(a, i % 2 == 0 ? "Fire" : "Steam");
    assertEquals(5, stickers(a).size());
    assertEquals("Too many effects", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void stickerGestures() throws Exception {
    effect("Big", 200, RED);
    MainActivity a = start();
    StickerViewAnimator s = add(a, "Fire");
    // Dragging the body from (32, 32) by (100, 50) moves the centre by the same amount, to (132,
    // 82).
    drag(s, 32, 32, 100, 50, 5);
    assertArrayEquals(new float[] {132, 82}, s.getCenterPoint(), 0.01f);
    // Seen from the centre (132, 82), the drag starts at offset (32, 32) and ends at (90, 0): the
    // angle goes from 45 to 0 degrees, hence -45, and the distance goes from about 45.3 to 90,
    // hence a scale of about 2.
    drag(s, 164, 114, 58, -32, 20);
    assertEquals(-45, s.getDegree(), 2);
    assertEquals(2, s.getScaleValue(), 0.2);
    StickerViewAnimator t = add(a, "Big");
    // 75 one-pixel steps pull the bottom-right corner inward, and the scale must reach 0.3.
    drag(t, 200, 200, -75, -75, 75);
    assertEquals(0.3, t.getScaleValue(), 0.02);
    // The bottom-left corner toggles flip.
    press(t, 0, 200);
    assertTrue(t.getFlip());
    View tools = a.findViewById(R.id.layout_tools);
    // The top-right corner opens the tools row, and a second press hides it again.
    press(t, 200, 0);
    assertEquals(View.VISIBLE, tools.getVisibility());
    press(t, 200, 0);
    assertEquals(View.INVISIBLE, tools.getVisibility());
    // After a stray DOWN outside the sticker, a top-left press must keep both stickers; once the
    // body at (100, 100) has been pressed, the same press deletes t.
    touch(t, MotionEvent.ACTION_DOWN, 300, 300);
    press(t, 0, 0);
    assertEquals(2, stickers(a).size());
    press(t, 100, 100);
    press(t, 0, 0);
    assertEquals(Arrays.asList(s), stickers(a));
  }

  @Test
  public void toolsActOnTheSelectedSticker() throws Exception {
    MainActivity a = start();
    StickerViewAnimator s = add(a, "Fire");
    // The top-right corner of the 64-pixel Fire sticker opens the tools, as in the gestures test.
    press(s, 64, 0);
    RecyclerView tools = a.findViewById(R.id.rvConstraintTools);
    SeekBar bar = a.findViewById(R.id.seek_bar);
    View back = a.findViewById(R.id.seek_bar_back), clear = a.findViewById(R.id.seek_bar_clear);
    click(tools.getChildAt(0));
    // Progress p gives the value (p + 1) / 100, so 49 gives the 0.5 opacity that must remain after
    // back and reopening.
    bar.setProgress(49);
    click(back);
    click(tools.getChildAt(0));
    assertEquals(0.5f, s.getAlpha(), 0);
    // Clear resets opacity to 1.
    click(clear);
    assertEquals(1, s.getAlpha(), 0);
    click(tools.getChildAt(1));
    // Tool 1 uses the same mapping: 14 gives 0.15.
    bar.setProgress(14);
    assertEquals(0.15f, s.getColor(), 0);
    // 0.45 halves the green of Fire's 0xff5522 and keeps its blue.
    bar.setProgress(44);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
    int tinted = pixel(s, 32, 32);
    // Fire's green 0x55 is 85, and half of it is 42.5; 0x2a is 42, so a tolerance of 1 allows
    // either rounding.
    assertEquals(0x2a, Color.green(tinted), 1);
    assertEquals(0x22, Color.blue(tinted));
    click(tools.getChildAt(2));
    DrawingView mask = a.findViewById(R.id.mask);
    // The mask must be the fourth child of its parent.
    assertSame(mask, ((ViewGroup) mask.getParent()).getChildAt(3));
    // With the bar still at 44, a stroke along y = 100 must not reach (160, 220), 120 rows below;
    // at 99 it must reach it, so the bar sets the brush width there.
    drag(mask, 40, 100, 240, 0, 10);
    assertEquals(0, pixel(mask, 160, 220));
    bar.setProgress(99);
    drag(mask, 40, 100, 240, 0, 10);
    assertNotEquals(0, pixel(mask, 160, 220));
    click(clear);
    // Clear must leave the mask empty.
    assertFalse(mask.hasContent());
    View row = a.findViewById(R.id.layout_tools);
    // Back from the seek bar returns to the tools row, and tool_back hides it.
    click(back);
    assertEquals(View.VISIBLE, row.getVisibility());
    click(a.findViewById(R.id.tool_back));
    assertEquals(View.INVISIBLE, row.getVisibility());
    press(s, 32, 32);
    press(s, 64, 0);
    // After reselecting and opening the tools, the top-left corner deletes the sticker; tool 0
    // must then do nothing, keeping the row hidden and the list fragment shown.
    press(s, 0, 0);
    click(tools.getChildAt(0));
    assertEquals(View.INVISIBLE, row.getVisibility());
    assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isHidden());
  }

  @Test
  public void saveWithoutAStickerAsksForOne() throws Exception {
    // Saving without a sticker only toasts.
    start().findViewById(R.id.save).performClick();
    assertEquals("Please add a effect", ShadowToast.getTextOfLatestToast());
  }

  static boolean label(Bitmap b) {
    // The crop is all blue, so any other pixel in the 380 by 50 band means a label was drawn
    // there; the image must be at least 400 wide.
    for (int x = 20; x < 400; x++) for (int y = 20; y < 70; y++) if (b.getPixel(x, y) != BLUE) return true;
    return false;
  }

  @Test
  public void exportMakesTheVideoWithThumbnailLabelAndMaskThenOpensItsPreview() throws Exception {
    MainActivity a = start();
    StickerViewAnimator s = add(a, "Fire");
    // Moves Fire's centre from (32, 32) to (160, 160).
    drag(s, 32, 32, 128, 128, 8);
    press(s, 64, 0);
    RecyclerView tools = a.findViewById(R.id.rvConstraintTools);
    click(tools.getChildAt(1));
    // 0.45: red 1, green 0.5, blue 1, as the editor shows it.
    ((SeekBar) a.findViewById(R.id.seek_bar)).setProgress(44);
    click(a.findViewById(R.id.seek_bar_back));
    click(tools.getChildAt(2));
    // One mask stroke along y = 100, from x = 100 to x = 220.
    drag(a.findViewById(R.id.mask), 100, 100, 120, 0, 10);
    click(a.findViewById(R.id.seek_bar_back));
    a.findViewById(R.id.save).performClick();
    Intent preview = null;
    // Polls for up to about a minute, 100 ms at a time, until an activity has been started.
    for (int i = 0; i < 600 && preview == null; i++) {
      Thread.sleep(100);
      idle();
      preview = shadowOf(a).getNextStartedActivity();
    }
    assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
    String command = ShadowLog.getLogsForTag("FFMPEG Command").get(0).msg;
    assertTrue(command, command.contains("alphaextract"));
    // The regex keeps everything after colorchannelmixer= up to the next '[' and splits it on ':';
    // in FFmpeg's order, index 5 is green-to-green and index 10 is blue-to-blue.
    String[] mixer = command.replaceAll(".*colorchannelmixer=([^\\[]*).*", "$1").split(":");
    assertEquals(0.5, Float.parseFloat(mixer[5]), 0.001);
    assertEquals(1, Float.parseFloat(mixer[10]), 0.001);
    // Counts the decoded frames of the first video stream and prints width, height and count as
    // one CSV line; the file path comes from the preview intent's "path" extra.
    java.lang.Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
        "-show_entries", "stream=width,height,nb_read_frames", "-of", "csv=p=0", preview.getStringExtra("path"))
        .redirectErrorStream(true).start();
    String probed = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
    // Fire's 4 frames at 30 fps, doubled as under 5 s: 0.27 s, 7 frames at the background's 25 fps.
    assertEquals("720,720,7", probed);
    assertFalse(new File(app, "frames").exists());
    // The thumbnail is found by a name of four digits, five groups of underscore and two digits,
    // and .png.
    File[] thumbs = app.listFiles((d, n) -> n.matches("\\d{4}(_\\d\\d){5}\\.png"));
    Bitmap thumb = BitmapFactory.decodeFile(thumbs[0].getPath());
    assertTrue(label(thumb));
    // In the thumbnail, (360, 405) must carry Fire's tint with halved green, while (360, 304) must
    // stay the crop's blue.
    assertEquals(Color.green(FIRE) / 2, Color.green(thumb.getPixel(360, 405)), 1);
    assertEquals(Color.blue(FIRE), Color.blue(thumb.getPixel(360, 405)));
    assertEquals(BLUE, thumb.getPixel(360, 304));
  }
}
