/*
 * Plays a preview video of one effect. onCreate reads the effect name, the video path and a
 * thumbnail uri from the intent, shows the thumbnail with Picasso, and prepares a player that
 * starts as soon as it can. The thumbnail is hidden once the player reports it is ready while set
 * to play. onPause and onResume stop and restart playback, and onDestroy releases the player.
 */
package galneria.activity.effects;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;
import com.vuluo.photomotion.R;

import unnamed.AppLogger;
import unnamed.DataSourceFactory;
import unnamed.DefaultTrackSelector;
import unnamed.UserAgentProvider;
import unnamed.PlaybackEngine;
import unnamed.PlayerFactory;
import unnamed.VideoPlayer;
import unnamed.VideoSource;

public class EffectsPreviewActivity extends AppCompatActivity {

    private PlayerView playerView;
    private ImageView backButton;
    private ImageView thumbnailView;
    private TextView effectNameView;

    private String previewVideoPath;

    private VideoPlayer player;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects_preview);

        playerView = (PlayerView) findViewById(R.id.player_view);
        backButton = (ImageView) findViewById(R.id.back);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);

        effectNameView = (TextView) findViewById(R.id.effectName);
        effectNameView.setText(getIntent().getStringExtra("effectName"));

        // The path is logged, then parsed as the uri the video source is built from.
        previewVideoPath = getIntent().getStringExtra("previewVideo");
        AppLogger.log("videoPath", previewVideoPath);

        Uri thumbnailUri = Uri.parse(getIntent().getStringExtra("thumbnail"));
        Picasso.with(this).load(thumbnailUri)
                .fit().centerCrop().into(thumbnailView);

        // Built with the application context rather than this activity. onDestroy calls
        // player.release() on it.
        player = PlayerFactory.createPlayer(getApplicationContext(), new DefaultTrackSelector());

        playerView.setPlayer(player);

        // The video uri is turned into a source through this factory before it reaches the player.
        DataSourceFactory dataSourceFactory = new DataSourceFactory(this, UserAgentProvider.getUserAgent(this, "PhotoMotion"));

        Uri videoUri = Uri.parse(previewVideoPath);
        VideoSource userMediaSource = new VideoSource.Factory(dataSourceFactory).createSource(videoUri);

        // The source is prepared and the listener added before playWhenReady is set, so the first
        // ready state is seen and hides the thumbnail.
        player.prepare(userMediaSource);
        player.setRepeatMode(1);
        player.addListener(new PlaybackEngine.StateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // hide the thumbnail once playback is ready
                if (playWhenReady && playbackState == 3) {
                    // INVISIBLE rather than GONE keeps the thumbnail's layout space, and nothing
                    // here shows it again.
                    thumbnailView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Playback starts as soon as the prepared source is ready.
        player.setPlayWhenReady(true);

        backButton.setOnClickListener(view -> {
            finish();
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the looping preview while the screen is hidden; onResume plays it again.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
       // Released after super.onDestroy; the field still holds the released player.
       player.release();
    }
}
