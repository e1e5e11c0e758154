/*
 * Launches the gallery home screen under Robolectric with native graphics and checks that the
 * app's own application class is in use and that the toolbar, two tabs and the floating button are
 * shown. It then renders the whole window into a PNG, written relative to the working directory,
 * so the target folder must exist when the test runs.
 */
package galneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vuluo.photomotion.R;

import galneria.activity.gallery.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher opens under its application; it saves a screenshot of the first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

  @Test
  public void homeScreenOpensWithToolbarTabsAndButton() throws Exception {
    // setup() drives the activity through create, start and resume and makes it visible, so its
    // views exist before they are looked up and drawn.
    GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
    assertEquals(View.VISIBLE, ((Toolbar) activity.findViewById(R.id.toolbar)).getVisibility());
    assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

    View root = activity.getWindow().getDecorView();
    // The decor view's size sets the bitmap's size; createBitmap throws if either side is zero.
    Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(shot));
    try (FileOutputStream out = new FileOutputStream(new File("target/home-screen.png"))) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
