package effects;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import com.vuluo.photomotion.R;
import galneria.activity.MainActivity;
import galneria.activity.StickerViewLayout;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The command the editor builds from its stickers' transforms makes a video with Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FfmpegCommandBuilderTest {

  static void touch(View v, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  /** Runs the main looper until done, or until FFmpegAndroid's device part throws. */
  static boolean idleUntil(BooleanSupplier done) throws Exception {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      try {
        shadowOf(Looper.getMainLooper()).idle();
      } catch (LinkageError e) {
        return true;
      }
      Thread.sleep(100);
    }
    return done.getAsBoolean();
  }

  @Test
  public void theEditorsCommandMakesAVideoFromTheFramesItWrote() throws Exception {
    File app = new File(Environment.getExternalStorageDirectory(), "galneRia");
    new File(app, "cropper").mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(app, "cropper/cropped.png"))) {
      Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    MainActivity a = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    RecyclerView list = (RecyclerView) ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildAt(0);
    idleUntil(() -> list.getAdapter() != null);
    list.getChildAt(0).performClick();
    list.getChildAt(1).performClick();
    LinkedList<?> stickers = ((StickerViewLayout) a.findViewById(R.id.sticker_layout)).getStickerViewList();
    touch((View) stickers.getFirst(), MotionEvent.ACTION_DOWN, 0, 64);
    ((RecyclerView) a.findViewById(R.id.rvConstraintTools)).getChildAt(2).performClick();
    View mask = a.findViewById(R.id.mask);
    touch(mask, MotionEvent.ACTION_DOWN, 40, 100);
    touch(mask, MotionEvent.ACTION_MOVE, 200, 100);
    a.findViewById(R.id.seek_bar_back).performClick();
    a.findViewById(R.id.save).performClick();
    assertTrue(idleUntil(() -> false)); // the export reaches FFmpegAndroid's loadBinary

    // What loadBinary's success starts: the transforms, the command and FFmpegAndroid's execute.
    Object task = ReflectionHelpers.callConstructor(Class.forName(MainActivity.class.getName() + "$ExportTask"),
        ClassParameter.from(MainActivity.class, a));
    ReflectionHelpers.callInstanceMethod(task, "runFfmpegExport",
        ClassParameter.from(LinkedList.class, stickers), ClassParameter.from(String.class, "out.mp4"));
    String command = ShadowLog.getLogsForTag("FFMPEG Command").get(0).msg;
    assertTrue(command, command.contains("hflip") && command.contains("alphaextract"));
    List<String> args = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg"));
    for (String arg : command.split(" ")) args.add(arg.replace("%*%", " "));
    File log = new File(app, "ffmpeg.log"), video = new File(app, "out.mp4");
    java.lang.Process ffmpeg = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(log)
        .redirectInput(new File("/dev/null")).start();
    if (!ffmpeg.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) ffmpeg.destroyForcibly().waitFor();
    assertTrue(new String(Files.readAllBytes(log.toPath())), ffmpeg.exitValue() == 0 && video.length() > 0);

    // FFmpegAndroid's binary cannot run here: it reports failure, then finish, which opens the video.
    assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
    assertEquals(video.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("path"));
    assertFalse(new File(app, "frames").exists());
  }
}
