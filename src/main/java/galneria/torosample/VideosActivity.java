/*
 * Plays one MP4 file from the Imageo folder of external storage in a player view, with the
 * player's lifetime tied to the activity lifecycle. onCreate attaches a player to the view, wraps
 * the file Uri in a video source through a data source factory, prepares it and starts playback.
 * onResume and onPause switch play-when-ready on and off, and onDestroy releases the player.
 */
package galneria.torosample;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import unnamed.DataSourceFactory;
import unnamed.PlayerFactory;
import unnamed.DefaultTrackSelector;
import unnamed.UserAgentProvider;
import unnamed.VideoPlayer;
import unnamed.VideoSource;

public class VideosActivity extends AppCompatActivity {

  private VideoPlayer player;
  private PlayerView playerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.videos_activity);
    playerView = (PlayerView) findViewById(R.id.player_view);
    player = PlayerFactory.createPlayer(getApplicationContext(), new DefaultTrackSelector());
    playerView.setPlayer(player);
    DataSourceFactory dataSourceFactory =
        new DataSourceFactory(this,  UserAgentProvider.getUserAgent(this, "PhotoMotion"));

    // The Uri is built from an absolute file path with no scheme, so it always points at
    // /Imageo/Video.mp4 under the external storage root.
    Uri videoUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Imageo/"
            + "Video"
            + ".mp4");
    VideoSource videoSource =
        new VideoSource.Factory(dataSourceFactory).createSource(videoUri);
        player.prepare(videoSource);
        player.setRepeatMode(1);
        player.setPlayWhenReady(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the looping video while the screen is hidden; onResume plays it again.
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
    // Once released, the player must not be used again; a new activity instance builds its own
    // player in onCreate.
    player.release();
  }
}
