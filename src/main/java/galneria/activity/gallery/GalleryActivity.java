/*
 * Hosts the home screen: a toolbar with a side drawer, a two-page tab pager of gallery and effects
 * fragments, and a floating button that opens the system document picker. Storage access gates the
 * flow. Both onCreate and the button request read and write storage with code 2209, and only a
 * grant handled in onRequestPermissionsResult starts LoadMediaTask. That task prepares effect
 * files off the main thread and then refreshes the pager. A picked image's URI is handed to
 * CropperActivity as a string extra, and the public static reloadRequested flag triggers one pager
 * refresh on the next onResume.
 */
package galneria.activity.gallery;

import effects.EffectsGalleryFragment;
import app.effects.EffectManager;
import app.ui.GalleryFragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.vuluo.photomotion.R;

import java.io.IOException;

import unnamed.AppInitializer;
import unnamed.AppLogger;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityCompat;

import galneria.activity.AboutActivity;
import galneria.activity.cropper.CropperActivity;
import galneria.billing.ActivityShopping;

public class GalleryActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Read and cleared only in onResume; being static, it is shared by every instance and can be
     * set without a reference to the activity.
     */
    public static boolean reloadRequested = false;
    private ViewPager viewPager;
    /**
     * Maps a page number to a new fragment: 1 gives a GalleryFragment and any other value an
     * EffectsGalleryFragment; the adapter passes its position plus one, so tab 0 is the gallery
     * and tab 1 the effects list.
     */
    public static Fragment createPage(int position) {
        if (position == 1) {
            return GalleryFragment.newInstance(position);
        }
        return EffectsGalleryFragment.newInstance(position);
    }

    public GalleryPagerAdapter pagerAdapter;

    /**
     * Without both storage permissions it only asks for them, so the user must tap again after
     * granting to reach the picker; the grant itself goes to onRequestPermissionsResult and starts
     * LoadMediaTask.
     */
    private void pickImageOrRequestPermission() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        } else {
            Log.e("startGalleryIntent", "ACTION_PICK");
            openImagePicker();

        }
    }

    /**
     * Request permissions to read and write external storage
     */
    private void requestStoragePermissions() {
        // Code 2209 must match the case in onRequestPermissionsResult, the only place the answer
        // is handled.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                2209);
    }


    /**
     * @return true if storage permission is granted
     */
    private boolean hasStoragePermissions() {
        // True only if read and write are both granted; either one alone counts as not granted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Whatever item was chosen, the drawer is closed afterwards and true is returned so the
        // item counts as handled.
        if (id == R.id.nav_effects) {
            Intent intent = new Intent(this, ActivityShopping.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            // Shares this app's store listing address, built from the package name, as plain text
            // through a system chooser.
            String appPackage = getPackageName();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackage);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else if (id == R.id.nav_rate) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // The market scheme opens an installed store app; if nothing handles it,
            // ActivityNotFoundException is caught and the same listing opens as a web address
            // instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Fire an intent to start the pick picture activity
     */
    public void openImagePicker() {
        // CATEGORY_OPENABLE limits the picker to image documents that can be opened as streams.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // Code 2199 is matched in onActivityResult, which forwards the chosen image to the
        // cropper.
        startActivityForResult(intent, 2199);
    }


    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.  This follows the
     * related Activity API as described there in
     * {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled request, including a cancelled pick, ends here before the request code is
        // checked.
        if (resultCode == Activity.RESULT_CANCELED) return;

        if (requestCode == 2199) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Origin File
                Uri uri = data.getData();
                AppLogger.log("GalleryActivity", "Uri: " + uri.toString());
                // The URI's full string form, not a file-system path, is passed under the absPath
                // key, so the cropper receives the URI as it came.
                String absPath = uri.toString();

                Intent openCropperIntent = new Intent(this, CropperActivity.class);
                openCropperIntent.putExtra("absPath", absPath);
                startActivity(openCropperIntent);
            }
        }
    }


    /**
     * Time of the last back press that showed the exit hint; starting at zero makes the first
     * press always show it.
     */
    private long lastBackPressMillis = 0;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Two presses within 2000 ms close the screen: a press at t=0 shows the hint and
            // stores the time, one at t=1500 finishes, while one at t=2500 shows the hint again
            // and resets the timer.
            if (System.currentTimeMillis() - lastBackPressMillis > 2000) {
                Toast.makeText(getApplicationContext(), "Click button twice to exist", Toast.LENGTH_LONG).show();
                lastBackPressMillis = System.currentTimeMillis();
            } else finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getWindow().setBackgroundDrawableResource(R.drawable.gallery_window_theme);

        AppInitializer.initialize(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the default indicator off and a custom menu icon shown, the toolbar button no
        // longer toggles the drawer by itself, so the click listener below opens or closes it.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, this.getTheme()));
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        // The toggle follows drawer events, and syncState aligns its icon with the drawer's
        // current state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageOrRequestPermission();
            }
        });


        // FragmentPagerAdapter keeps each created page fragment in the fragment manager, so later
        // refreshes reach the same instances through getItemPosition.
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The two listeners link tabs and pager both ways: swiping moves the tab indicator and
        // tapping a tab changes the page.
        ViewPager.OnPageChangeListener onPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // With permission already granted, only the effects list is downloaded; asset copying
        // happens only in LoadMediaTask after a fresh grant.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        } else {
            EffectManager.downloadEffectsJson(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2209: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Grants from both the startup request and the floating button arrive here, so
                    // a grant starts asset setup rather than the picker.
                    new LoadMediaTask().execute();

                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag after one notifyDataSetChanged stops later resumes from refreshing
        // until it is set again.
        if (reloadRequested) {
            Log.e("reload", "reload");
            viewPager.getAdapter().notifyDataSetChanged();
            reloadRequested = false;
        }
    }

    /**
     * doInBackground runs on a background thread, so copying and the download stay off the main
     * thread; only onPostExecute touches the pager, on the main thread.
     */
    class LoadMediaTask extends AsyncTask<String, Void, String> {
        private LoadMediaTask() {
        }

        protected void onPreExecute() {

        }

        protected String doInBackground(String... strings) {
            return loadMediaInBackground(strings);
        }

        protected String loadMediaInBackground(String... strings) {
            // All three steps share one try, so an IOException skips the remaining steps; the task
            // still returns Executed and the pager still refreshes.
            try {
                EffectManager.copyAssetEffects(GalleryActivity.this);
                EffectManager.copyPreviewAssets(GalleryActivity.this);
                EffectManager.downloadEffectsJson(GalleryActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        protected void onProgressUpdate(Void... values) {
            onLoadProgress(values);
        }

        protected void onPostExecute(String result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(String result) {
            // notifyDataSetChanged makes the adapter call getItemPosition for each live page,
            // which refreshes the existing fragments.
            viewPager.getAdapter().notifyDataSetChanged();
        }

        protected void onLoadProgress(Void... values) {

        }
    }

    public class GalleryPagerAdapter extends FragmentPagerAdapter {
        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Shifts by one: position 0 maps to createPage(1), the gallery, and position 1 to
            // createPage(2), the effects page.
            return createPage(position + 1);
        }


        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Called for each existing fragment on notifyDataSetChanged. It refreshes the fragment in
         * place and returns the inherited result, which by default keeps the page rather than
         * recreating it.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof GalleryFragment) {
                ((GalleryFragment) object).refresh();
            }

            if (object instanceof EffectsGalleryFragment) {
                ((EffectsGalleryFragment) object).refreshEffects();
            }
            return super.getItemPosition(object);
        }
    }
}
