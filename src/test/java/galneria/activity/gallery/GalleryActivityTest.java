/*
 * Robolectric tests for the home gallery screen: its two pages and tabs, the storage permission
 * flow that copies bundled media and fetches effects JSON, the navigation drawer, the add button,
 * back handling, reload on resume, and the about screen. Tests that need the effects download
 * first start a local server through a shell script and point AppConfig.effectsServerUrl at it;
 * the @After method kills it and restores the default URL, because the field is static and shared
 * by every test. Helpers poll the main looper, count the items a page shows, and step the drawer
 * animation, since Robolectric neither runs these on its own nor waits for background work.
 */
package galneria.activity.gallery;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import app.ui.GalleryFragment;
import com.vuluo.photomotion.R;
import effects.EffectsGalleryFragment;
import galneria.activity.AboutActivity;
import galneria.activity.cropper.CropperActivity;
import galneria.billing.ActivityShopping;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

  /**
   * Checks the condition up to 200 times, sleeping 50 ms and draining the main looper between
   * checks, so background work has about 10 seconds to finish and post its results. The final
   * assert fails the test if the condition never held.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * Finds the first attached fragment of the given class and returns its RecyclerView adapter's
   * item count, or -1 when no such fragment is attached. The test can then tell an empty page (0)
   * from a missing one.
   */
  private static int shown(GalleryActivity a, Class<?> page) {
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      if (page.isInstance(f)) {
        return ((RecyclerView) f.getView().findViewById(R.id.player_container)).getAdapter().getItemCount();
      }
    }
    return -1;
  }

  /**
   * Advances simulated time by 1 second in twenty 50 ms steps, so the drawer's open or close
   * animation finishes before the test checks its state.
   */
  private static void settle(DrawerLayout drawer) {
    for (int i = 0; i < 20; i++) { // the frames a device draws: they move the drawer
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      drawer.computeScroll();
    }
  }

  /**
   * The stub effects server, or null when the test did not start one.
   */
  private Process server;

  private void startServer() throws Exception {
    int port;
    // Binding to port 0 makes the system pick a free port, which is closed again so the script can
    // bind it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    // The port goes to the script as its only argument, and the app is pointed at the same local
    // address.
    server = new ProcessBuilder("sh", "stubs/server/serve.sh", "" + port).start();
    AppConfig.effectsServerUrl = "http://127.0.0.1:" + port;
    // Polls for up to 10 seconds (100 tries, 100 ms apart) until the script accepts a connection.
    // If it never does, the method just returns, and the test's later waits are what fail.
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
  }

  @After
  public void stopServer() {
    if (server != null) server.destroy();
    // Restores the default URL so a test without a server is not left pointing at the previous
    // test's dead port.
    AppConfig.effectsServerUrl = "http://127.0.0.1:8765";
  }

  /**
   * Grants both storage permissions at the application level, so later checkSelfPermission calls
   * succeed.
   */
  private static void grant() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
  }

  @Test
  public void pagesAreVideosThenEffectsWithTabsInStep() {
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    // Page order is fixed: videos at index 0, effects at index 1.
    assertTrue(a.pagerAdapter.getItem(0) instanceof GalleryFragment);
    assertTrue(a.pagerAdapter.getItem(1) instanceof EffectsGalleryFragment);
    TabLayout tabs = a.findViewById(R.id.tabs);
    ViewPager pager = a.findViewById(R.id.container);
    // Selecting a tab moves the pager, and moving the pager selects the matching tab, so both
    // directions are checked.
    tabs.getTabAt(1).select();
    assertEquals(1, pager.getCurrentItem());
    pager.setCurrentItem(0);
    assertEquals(0, tabs.getSelectedTabPosition());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved video's thumbnail is decoded
  public void grantCopiesBundledMediaFetchesJsonAndRefreshesPages() throws Exception {
    startServer();
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
    // Without permission the videos page is attached but empty.
    assertEquals(0, shown(a, GalleryFragment.class));
    grant();
    // Both results are 0, which is PackageManager.PERMISSION_GRANTED, answering the request that
    // setup made.
    a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
    File effects = new File(a.getFilesDir(), "effects");
    // 2 bundled + 2 online effects: the pages refresh after the JSON has come
    waitFor(() -> new File(effects, "output.json").exists() && shown(a, EffectsGalleryFragment.class) == 4);
    // A frame of a bundled effect shows that the effect folders were copied into internal storage.
    assertTrue(new File(effects, "Fire/frame_0003.png").exists());
    File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
    // The bundled sample image lands in the app's external folder, and the videos page then lists
    // one item.
    assertTrue(new File(folder, "2024_05_01_10_20_30.png").exists());
    assertEquals(1, shown(a, GalleryFragment.class));
  }

  @Test
  public void denialShowsToastAndCloses() {
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
    // Both results are -1, which is PackageManager.PERMISSION_DENIED.
    a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
    assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
    assertTrue(a.isFinishing());
  }

  @Test
  public void startWithPermissionFetchesEffectsJson() throws Exception {
    startServer();
    grant();
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    // With permission already granted, setup asks for nothing and goes straight to the download.
    assertNull(shadowOf(a).getLastRequestedPermission());
    waitFor(() -> new File(a.getFilesDir(), "effects/output.json").exists());
  }

  @Test
  public void drawerItemsOpenTheirScreensAndCloseIt() {
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    shadowOf(a).clearNextStartedActivities(); // the permission request
    DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
    // The toolbar's first child is taken to be the navigation icon that toggles the drawer.
    View menuIcon = ((Toolbar) a.findViewById(R.id.toolbar)).getChildAt(0);
    NavigationView nav = a.findViewById(R.id.nav_view);
    int[] items = {R.id.nav_effects, R.id.nav_share, R.id.nav_rate, R.id.nav_about};
    Intent[] sent = new Intent[items.length];
    // Each item is chosen from an open drawer; the drawer must then close, and the one activity it
    // started is saved for the checks below.
    for (int i = 0; i < items.length; i++) {
      menuIcon.performClick();
      settle(drawer);
      assertTrue(drawer.isDrawerOpen(GravityCompat.START));
      nav.getMenu().performIdentifierAction(items[i], 0);
      settle(drawer);
      assertFalse(drawer.isDrawerVisible(GravityCompat.START));
      sent[i] = shadowOf(a).getNextStartedActivity();
    }
    // Order matches items: effects opens the shop, share sends a chooser wrapping a text intent
    // with the store web link, rate opens a market URI, and about opens the about screen.
    assertEquals(ActivityShopping.class.getName(), sent[0].getComponent().getClassName());
    assertEquals(Intent.ACTION_CHOOSER, sent[1].getAction());
    Intent text = sent[1].getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("https://play.google.com/store/apps/details?id=com.vuluo.photomotion",
        text.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("market://details?id=com.vuluo.photomotion", sent[2].getDataString());
    assertEquals(AboutActivity.class.getName(), sent[3].getComponent().getClassName());
    // Two clicks with settling between them open and then close the drawer, so the icon toggles
    // it.
    menuIcon.performClick();
    settle(drawer);
    menuIcon.performClick();
    settle(drawer);
    assertFalse(drawer.isDrawerVisible(GravityCompat.START));
  }

  @Test
  public void rateFallsBackToWebLinkWithoutMarket() {
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.vuluo.photomotion"));
    // Only the web link resolves, and checkActivities(true) makes Robolectric throw when no
    // activity resolves an intent, so the market URI fails and the app must fall back to the web
    // link.
    shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo()); // a browser
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate, 0);
    assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
  }

  @Test
  public void buttonAsksPermissionOrPicksAnImageForTheCropper() {
    grant();
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    a.findViewById(R.id.fab).performClick();
    Intent pick = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
    assertEquals("image/*", pick.getType());
    // A cancelled pick starts nothing; an OK result with data starts the cropper, passing the URI
    // as a string in "absPath".
    shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
    assertNull(shadowOf(a).getNextStartedActivity());
    Uri photo = Uri.parse("content://media/external/images/7");
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    Intent crop = shadowOf(a).getNextStartedActivity();
    assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
    assertEquals(photo.toString(), crop.getStringExtra("absPath"));

    // With write permission now denied, the same button must ask for permission. The request shows
    // up as a started activity, as the drawer test also shows, and it is not the picker.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
    a.findViewById(R.id.fab).performClick();
    assertNotNull(shadowOf(a).getLastRequestedPermission());
    assertNotEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(a).getNextStartedActivity().getAction());
  }

  @Test
  public void backClosesDrawerThenNeedsTwoPressesWithinTwoSeconds() throws Exception {
    GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
    // Opened without animation, so the first back press has a visible drawer to close.
    drawer.openDrawer(GravityCompat.START, false);
    a.onBackPressed();
    settle(drawer);
    assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    // Closing the drawer consumes the press: no toast and no exit.
    assertNull(ShadowToast.getTextOfLatestToast());
    a.onBackPressed();
    assertEquals("Click button twice to exist", ShadowToast.getTextOfLatestToast());
    // Sleeping longer than the two-second window makes the next press count as a first press
    // again.
    Thread.sleep(2100); // the app reads the wall clock
    a.onBackPressed();
    assertFalse(a.isFinishing());
    // A second press inside the window finishes the screen.
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }

  @Test
  public void reloadRequestedRefreshesPagesOnResume() throws Exception {
    ActivityController<GalleryActivity> c = Robolectric.buildActivity(GalleryActivity.class).setup();
    assertEquals(0, shown(c.get(), GalleryFragment.class));
    File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
    // A video added behind the app's back stays unseen until the flag asks for a reload.
    new File(folder, "2024_01_02_03_04_05.mp4").createNewFile();
    GalleryActivity.reloadRequested = true;
    // The reload happens in onResume, which also clears the static flag so the next resume does
    // not reload again.
    c.pause().resume();
    assertEquals(1, shown(c.get(), GalleryFragment.class));
    assertFalse(GalleryActivity.reloadRequested);
  }

  /**
   * The about screen checks sit here because the drawer test opens it.
   */
  @Test
  public void aboutShowsVersionAndTappableTermsAndBackCloses() {
    AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
    // The version text comes from the app's build settings, and the terms text must have clickable
    // link spans.
    assertEquals("Version: 1.0", ((TextView) a.findViewById(R.id.app_verion)).getText().toString());
    TextView terms = a.findViewById(R.id.terms_and_privacy);
    assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
    assertTrue(terms.getUrls().length > 0);
    a.findViewById(R.id.back).performClick();
    assertTrue(a.isFinishing());
  }
}
