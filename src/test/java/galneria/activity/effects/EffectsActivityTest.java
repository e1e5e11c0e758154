/*
 * Tests the effect catalog screen and the preview it opens. Before each test the bundled effects
 * are copied into app storage. Rows load asynchronously, so await() alternately advances the main
 * looper and sleeps real time until its condition holds or about 20 s pass. row() finds a catalog
 * row by its shown name and returns null when no attached row matches. One test covers layout,
 * reloading on resume only when EffectsActivity.needsReload is set, and back; the other covers the
 * preview's name, thumbnail, looping player, pausing while stopped, and back.
 */
package galneria.activity.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.effects.EffectManager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.VideoPlayer;

/** EffectsActivity hosting the catalog, and the effect preview the catalog opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {

  /**
   * The application context, used for copying effects and building file paths.
   */
  Context context = RuntimeEnvironment.getApplication();

  @Before
  public void copyBundledEffects() {
    EffectManager.copyAssetEffects(context);
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // At most 200 rounds, each advancing 50 ms of looper time and sleeping 50 ms of real time.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
  }

  static View row(Activity activity, String name) {
    ViewGroup list = activity.findViewById(R.id.player_container);
    // Only rows currently attached as children are searched.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (name.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) return row;
    }
    return null;
  }

  @Test
  public void showsCatalogUnderToolbarReloadsOnResumeWhenAskedAndBackCloses() throws Exception {
    ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class).setup();
    EffectsActivity activity = controller.get();
    await(() -> row(activity, "Steam") != null);
    ViewGroup content = activity.findViewById(R.id.fragment_container);
    // The content's first child must be the list's parent, and the content must start where the
    // app bar ends.
    assertSame(activity.findViewById(R.id.player_container).getParent(), content.getChildAt(0));
    assertEquals(activity.findViewById(R.id.appbar).getBottom(), content.getTop());
    assertNotNull(row(activity, "Fire"));

    File rain = new File(context.getFilesDir(), "effects/Rain");
    // Rain is made from Fire's frame and preview in the source assets, read relative to the
    // working directory.
    rain.mkdir();
    for (String f : new String[] {"frame_0000.png", "preview.png"}) {
      Files.copy(new File("src/main/assets/effects/Fire", f).toPath(), new File(rain, f).toPath());
    }
    // With the flag unset, pause and resume must not show Rain, even after waiting a second.
    controller.pause().resume();
    Thread.sleep(1000);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(row(activity, "Rain"));
    // needsReload is static; setting it must make the next resume reload the list and clear the
    // flag.
    EffectsActivity.needsReload = true;
    controller.pause().resume();
    await(() -> row(activity, "Rain") != null);
    assertNotNull(row(activity, "Rain"));
    assertFalse(EffectsActivity.needsReload);

    activity.findViewById(R.id.back).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void previewShowsNameThumbnailAndLoopsTheVideoPausedWhileHiddenThenBackCloses() throws Exception {
    Activity catalog = Robolectric.buildActivity(EffectsActivity.class).setup().get();
    await(() -> row(catalog, "Fire") != null);
    row(catalog, "Fire").findViewById(R.id.preview).performClick();
    // Clicking Fire's preview must start EffectsPreviewActivity, and that intent is reused to
    // build the preview.
    Intent intent = shadowOf(catalog).getNextStartedActivity();
    assertEquals(EffectsPreviewActivity.class.getName(), intent.getComponent().getClassName());

    ActivityController<EffectsPreviewActivity> shown = Robolectric.buildActivity(EffectsPreviewActivity.class, intent).setup();
    Activity preview = shown.get();
    ImageView thumbnail = preview.findViewById(R.id.thumbnail);
    await(() -> thumbnail.getDrawable() != null);
    assertEquals("Fire", ((TextView) preview.findViewById(R.id.effectName)).getText().toString());
    assertNotNull(thumbnail.getDrawable());
    VideoPlayer player = (VideoPlayer) ((PlayerView) preview.findViewById(R.id.player_view)).getPlayer();
    // The player's source must be preview.mp4 in Fire's effects folder.
    assertEquals(new File(context.getFilesDir(), "effects/Fire/preview.mp4").getPath(),
        player.getSource().uri.getPath());
    // Repeat mode must be 1, the player must be playing, and the thumbnail must be hidden.
    assertEquals(1, player.getRepeatMode());
    assertTrue(player.isPlaying());
    assertEquals(View.INVISIBLE, thumbnail.getVisibility());
    // Stopping must pause the player, and starting and resuming again must resume it.
    shown.pause().stop();
    assertFalse(player.isPlaying());
    shown.start().resume();
    assertTrue(player.isPlaying());

    // back must finish the preview.
    preview.findViewById(R.id.back).performClick();
    assertTrue(preview.isFinishing());
  }
}
