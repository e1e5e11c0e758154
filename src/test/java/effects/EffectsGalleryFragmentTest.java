/*
 * Each test starts a shell script that serves local files on a free port, and points
 * AppConfig.effectsServerUrl at it. It then lets EffectManager copy the local effects and fetch
 * output.json, opens EffectsActivity and works its rows by effect name. Work runs on real
 * background threads while Robolectric's main looper is paused, so await both advances the looper
 * and sleeps real time until a condition holds. Fire and Steam are local; Rain and Snow come only
 * from the served JSON.
 */
package effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig;
import app.effects.EffectManager;

import com.vuluo.photomotion.R;

import galneria.activity.effects.EffectsActivity;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The effects catalog as EffectsActivity hosts it: filters, rows, download through the server
 * stand-in (stubs/server/serve.sh on a free port), its error path, remove, default toast. A tall
 * screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsGalleryFragmentTest {

  static final File SERVED = new File("stubs/server/files");
  Context context = RuntimeEnvironment.getApplication();
  Process server;
  Activity activity;

  /** As the app does after the storage grant: bundled effects copied, the effects JSON fetched. */
  @Before
  public void startServerAndFetchJson() throws Exception {
    int port;
    // Binding port 0 picks a free port; the socket is closed again so the script can bind it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    server = new ProcessBuilder("sh", "stubs/server/serve.sh", "" + port).start();
    // Polls until the script accepts connections, so the first fetch does not race its start-up.
    await(() -> {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
    // A static setting, so it must be set before the fetch below, and it stays set for the whole
    // test.
    AppConfig.effectsServerUrl = "http://127.0.0.1:" + port;
    EffectManager.copyAssetEffects(context);
    EffectManager.downloadEffectsJson(context);
    await(() -> new File(context.getFilesDir(), "effects/output.json").exists());
  }

  @After
  public void stopServer() throws Exception {
    server.destroy();
    // Waits for the process to exit so no server outlives its test.
    server.waitFor();
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // At most 200 rounds of 50 ms, about 10 seconds. A timeout does not fail here; the caller's
    // next assertion does.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      // Advancing the paused looper's clock runs posted and delayed main-thread work, and the real
      // sleep gives background threads time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  void open() throws InterruptedException {
    activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
    // Fire is local, so its row appearing means the first listing has arrived.
    await(() -> shown().contains("Fire"));
  }

  List<String> shown() {
    List<String> names = new ArrayList<>();
    // Child order equals list order only because the tall screen keeps every row on screen.
    ViewGroup list = activity.findViewById(R.id.player_container);
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
    }
    return names;
  }

  View row(String name) {
    ViewGroup list = activity.findViewById(R.id.player_container);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (name.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) return row;
    }
    return null;
  }

  String label(String name) {
    View row = row(name);
    return row == null ? null : ((TextView) row.findViewById(R.id.download)).getText().toString();
  }

  Object thumbnail(String name) {
    return ((ImageView) row(name).findViewById(R.id.thumbnail)).getDrawable();
  }

  List<String> pick(int filter, int count) throws InterruptedException {
    TextView tab = activity.findViewById(filter);
    tab.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Waits for exactly count rows, since the filter's load finishes asynchronously; the chosen
    // tab must then be blue.
    await(() -> shown().size() == count);
    assertEquals(Color.BLUE, tab.getCurrentTextColor());
    return shown();
  }

  /**
   * Checks that the stored JSON is byte-identical to the served one, then checks each filter tab's
   * rows and order.
   */
  @Test
  public void filtersShowDownloadedThenOnlineFromTheFetchedJson() throws Exception {
    assertArrayEquals(Files.readAllBytes(new File(SERVED, "json/output.json").toPath()),
        Files.readAllBytes(new File(context.getFilesDir(), "effects/output.json").toPath()));
    open();
    Set<String> local = new HashSet<>(Arrays.asList("Fire", "Steam"));
    List<String> all = pick(R.id.all, 4);
    // All lists the two local effects first, in no fixed order, hence the set comparison, then the
    // online ones in JSON order.
    assertEquals(local, new HashSet<>(all.subList(0, 2)));
    assertEquals(Arrays.asList("Rain", "Snow"), all.subList(2, 4));
    assertEquals(local, new HashSet<>(pick(R.id.downloaded, 2)));
    assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.all)).getCurrentTextColor());
    assertEquals(Arrays.asList("Rain", "Snow"), pick(R.id.online, 2));
    assertEquals(Arrays.asList("Snow", "Rain"), pick(R.id.newest, 2));
  }

  @Test
  public void rowsShowNameThumbnailAndLabelAndDefaultToasts() throws Exception {
    open();
    await(() -> row("Rain") != null && thumbnail("Rain") != null);
    assertNotNull(thumbnail("Rain"));
    assertNotNull(thumbnail("Fire"));
    // Local effects are labelled DEFAULT and online ones DOWNLOAD; pressing a default one only
    // shows a toast.
    assertEquals("DEFAULT", label("Fire"));
    assertEquals("DEFAULT", label("Steam"));
    assertEquals("DOWNLOAD", label("Snow"));
    row("Fire").findViewById(R.id.download).performClick();
    assertEquals("Default Effect!", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void downloadExtractsFramesAndListsTheEffectAsDownloaded() throws Exception {
    open();
    row("Rain").findViewById(R.id.download).performClick();
    await(() -> "Download done".equals(ShadowToast.getTextOfLatestToast()));
    await(() -> "REMOVE".equals(label("Rain")));
    File dir = new File(context.getFilesDir(), "effects/Rain");
    byte[] data = Files.readAllBytes(new File(SERVED, "effect-files/Rain/data.png").toPath());
    // Frame i is bytes i*200 to i*200+200 of data.png, so frame_0001.png holds bytes 200 to 399.
    for (int i = 0; i < 3; i++) {
      assertArrayEquals(Arrays.copyOfRange(data, i * 200, i * 200 + 200),
          Files.readAllBytes(new File(dir, "frame_000" + i + ".png").toPath()));
    }
    assertEquals(new HashSet<>(Arrays.asList("frame_0000.png", "frame_0001.png", "frame_0002.png",
        "preview.png", "preview.mp4")), new HashSet<>(Arrays.asList(dir.list())));
    // The temporary buffer file in the files folder is gone after extraction.
    assertFalse(new File(context.getFilesDir(), "buffer").exists());
    // the buffer and every frame file were closed again
    for (File fd : new File("/proc/self/fd").listFiles()) {
      try {
        // Each fd link must point outside the files folder. A descriptor closed during the listing
        // throws NoSuchFileException and is ignored.
        assertFalse(Files.readSymbolicLink(fd.toPath()).startsWith(context.getFilesDir().getPath()));
      } catch (java.nio.file.NoSuchFileException closedMeanwhile) {
      }
    }
    // Rain now counts as downloaded: All still shows four, while Online and Newest show only Snow.
    assertEquals(4, shown().size());
    assertEquals(Arrays.asList("Snow"), pick(R.id.online, 1));
    assertEquals(Arrays.asList("Snow"), pick(R.id.newest, 1));
    // the listing the editor's EffectListFragment shows
    assertTrue(EffectManager.getDownloadedEffects(context).stream()
        .anyMatch(e -> e.getName().equals("Rain") && !e.isReady()));
  }

  @Test
  public void extractionThatCannotWriteAFrameOrRunsOutOfBufferFailsAndRemovesTheEffect() throws Exception {
    File json = new File(context.getFilesDir(), "effects/output.json");
    // replace changes every entry with that list, so any effect listing three 200-byte frames now
    // asks for 700 bytes instead of 600.
    Files.write(json.toPath(), new String(Files.readAllBytes(json.toPath())).replace("[200, 200, 200]", "[200, 200, 300]").getBytes());
    open();
    // Snow's first frame file cannot be written: a folder stands at its path.
    row("Snow").findViewById(R.id.download).performClick();
    // The folder is made after the click, so the extraction finds it at the first frame's path.
    new File(context.getFilesDir(), "effects/Snow/frame_0000.png").mkdirs();
    await(() -> "Download fail".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Download fail", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(context.getFilesDir(), "effects/Snow").exists());
    // Rain's listed frames need 100 bytes more than its buffer holds.
    ShadowToast.reset();
    row("Rain").findViewById(R.id.download).performClick();
    await(() -> "Download fail".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Download fail", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(context.getFilesDir(), "effects/Rain").exists());
    assertFalse(new File(context.getFilesDir(), "buffer").exists());
  }

  @Test
  public void aLoadChangesTheShownListOnlyBackOnTheMainThread() throws Exception {
    open();
    List<Runnable> loads = new ArrayList<>();
    // AsyncTask work is queued in loads instead of being run, so the test chooses when the
    // background part runs.
    ShadowPausedAsyncTask.overrideExecutor(loads::add);
    activity.findViewById(R.id.online).performClick();
    // Running only the background part of the Online load leaves the adapter empty. The two rows
    // arrive only when the main looper idles and runs the posted result.
    loads.get(0).run();
    RecyclerView list = activity.findViewById(R.id.player_container);
    assertEquals(0, list.getAdapter().getItemCount());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, list.getAdapter().getItemCount());
  }

  @Test
  public void failedDownloadRemovesHalfMadeFoldersAndSaysError() throws Exception {
    open();
    // Killing the server first makes the download's connection fail.
    server.destroy();
    server.waitFor();
    row("Snow").findViewById(R.id.download).performClick();
    await(() -> "Download Error!".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Download Error!", ShadowToast.getTextOfLatestToast());
    assertFalse(new File(context.getFilesDir(), "effects/Snow").exists());
    assertFalse(new File(context.getFilesDir(), "buffer").exists());
  }

  @Test
  public void removeAsksThenDeletesTheEffect() throws Exception {
    File dir = new File(context.getFilesDir(), "effects/Rain");
    dir.mkdir();
    // Two files copied from the local Fire effect are enough for Rain to count as downloaded and
    // be labelled REMOVE.
    for (String f : new String[] {"frame_0000.png", "preview.png"}) {
      Files.copy(new File("src/main/assets/effects/Fire", f).toPath(), new File(dir, f).toPath());
    }
    open();
    assertEquals("REMOVE", label("Rain"));
    row("Rain").findViewById(R.id.download).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The click only opens a confirmation dialog; the folder stays until its positive button is
    // pressed.
    assertTrue(dir.exists());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> "DOWNLOAD".equals(label("Rain")));
    assertFalse(dir.exists());
  }
}
