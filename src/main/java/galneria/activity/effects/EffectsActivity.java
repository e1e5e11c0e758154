/*
 * Hosts the effects gallery. onCreate sets up a collapsing toolbar and adds an
 * EffectsGalleryFragment into the fragment container under the tag "effectsFragment". Other code
 * can set the static needsReload flag; the next onResume then asks that fragment to reload its
 * effects and clears the flag.
 */
package galneria.activity.effects;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;

import com.vuluo.photomotion.R;

import effects.EffectsGalleryFragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class EffectsActivity extends AppCompatActivity {

    private EffectsGalleryFragment effectsFragment;
    private FragmentManager fragmentManager;

    /**
     * Static, so it outlives any one instance of this activity; onResume reads it and resets it.
     */
    public static boolean needsReload = false;

    private ImageView backButton;

     private void setupCollapsingToolbar() {
         final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
         collapsingToolbar.setTitle(" ");
         AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
         appBarLayout.setExpanded(true);
         // Keeps the toolbar title a single space in both states: reaching full collapse only
         // records the fact, and the first offset change after that sets the title again.
         appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
             boolean collapsed = false;
             int totalScrollRange = -1;

             @Override
             public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                 // The scroll range is read once, on the first callback, and reused afterwards.
                 if (totalScrollRange == -1)
                    totalScrollRange = appBarLayout.getTotalScrollRange();

                 // verticalOffset runs from 0 when expanded down to minus the scroll range: with a
                 // range of 300, an offset of -300 means fully collapsed.
                 if (totalScrollRange + verticalOffset == 0) {
                     collapsed = true;
                 }
                 else if (collapsed) {
                     collapsingToolbar.setTitle(" ");
                     collapsed = false;
                 }
             }
         });

     }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effects_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupCollapsingToolbar();

        backButton = (ImageView) findViewById(R.id.back);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        effectsFragment = new EffectsGalleryFragment();

        // The tag given here is what onResume uses to find the fragment again.
        transaction.add(effectsFragment, "effectsFragment");
        transaction.replace(R.id.fragment_container, effectsFragment).commit();

        backButton.setOnClickListener(view -> {
            finish();
        });
    }

    @Override protected void onResume() {
        super.onResume();
        if (needsReload) {
            Log.e("reload", "reload");
            ((EffectsGalleryFragment) fragmentManager.findFragmentByTag("effectsFragment")).reloadEffects();
            needsReload = false;
        }
    }
}
