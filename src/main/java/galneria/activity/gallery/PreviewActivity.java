/*
 * Shows a looping preview of a rendered video whose path arrives in the path extra, with a
 * matching .png image covering the player until playback starts. Playback follows the screen
 * lifecycle: it plays on resume, stops on pause and is released on destroy. The share buttons
 * expose the same file through a FileProvider URI, either to any app via a chooser or to one fixed
 * app package. The done button restarts the gallery as a fresh task unless the from extra is
 * present.
 */
package galneria.activity.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import java.io.File;

import unnamed.DataSourceFactory;
import unnamed.PlaybackEngine;
import unnamed.PlayerFactory;
import unnamed.DefaultTrackSelector;
import unnamed.UserAgentProvider;
import unnamed.VideoPlayer;
import unnamed.VideoSource;

public class PreviewActivity extends AppCompatActivity {
    private PlayerView playerView;
    private ImageView backButton;
    private TextView doneButton;
    ImageView shareButton;
    private String videoPath;
    private VideoPlayer player;
    private ImageView thumbnailView;
    ImageView facebookButton;
    ImageView messengerButton;
    ImageView instagramButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        playerView = (PlayerView) findViewById(R.id.player_view);
        backButton = (ImageView) findViewById(R.id.back);
        doneButton = (TextView) findViewById(R.id.done);
        shareButton = (ImageView) findViewById(R.id.share);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);
        videoPath = getIntent().getStringExtra("path");
        Log.e("videoPath", videoPath);
        // String.replace swaps every .mp4 in the path for .png, so /out/clip.mp4 becomes
        // /out/clip.png; the image is expected beside the video.
        Uri thumbUri = Uri.parse(videoPath.replace(".mp4", ".png"));
        thumbnailView.setImageURI(thumbUri);
        player = PlayerFactory.createPlayer(getApplicationContext(), new DefaultTrackSelector());
        playerView.setPlayer(player);
        DataSourceFactory dataSourceFactory;
        dataSourceFactory = new DataSourceFactory(this, UserAgentProvider.getUserAgent(this, "PhotoMotion"));
        Uri videoUri = Uri.parse(videoPath);
        VideoSource videoSource = new VideoSource.Factory(dataSourceFactory).createSource(videoUri);
        // The source is prepared before play is requested below, so playback begins as soon as the
        // player reaches the state the listener checks.
        player.prepare(videoSource);
        player.setRepeatMode(1);
        player.addListener(new PlaybackEngine.StateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The thumbnail is hidden only once play is wanted and the player reports state 3,
                // and nothing in this screen shows it again, including after a pause.
                if (playWhenReady && playbackState == 3) {
                    thumbnailView.setVisibility(View.INVISIBLE);
                }
            }
        });
        player.setPlayWhenReady(true);
        backButton.setOnClickListener(v -> {
            finish();
        });
        // Any from extra, whatever its value, hides the done button and leaves it without a click
        // listener.
        if (getIntent().hasExtra("from")) {
            doneButton.setVisibility(View.INVISIBLE);
        } else
            doneButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, GalleryActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the current task, this preview
                // included, and starts the gallery as the only screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
        shareButton.setOnClickListener(v -> {
            Toast.makeText(this, "Loading...", Toast.LENGTH_LONG).show();
            File videoFile = new File(videoPath);
            // The authority is the package name plus .provider, which must match the app's
            // declared FileProvider; the read grant lets the receiving app open the URI without
            // storage permission.
            Uri videoUri2 = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, videoUri2);
            intent.setType("video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share "));
        });

        facebookButton = (ImageView) findViewById(R.id.facebook);
        facebookButton.setOnClickListener(v -> {
            File videoFile = new File(videoPath);
            Uri videoUri2 = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Same share as the generic button, but setPackage limits the intent to one app
            // package, and no loading toast is shown.
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_STREAM, videoUri2);
            intent.setType("video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share "));
        });

        messengerButton = (ImageView) findViewById(R.id.messenger);
        messengerButton.setOnClickListener(v -> {
            File videoFile = new File(videoPath);
            Uri videoUri2 = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.orca");
            intent.putExtra(Intent.EXTRA_STREAM, videoUri2);
            intent.setType("video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share "));
        });

        instagramButton = (ImageView) findViewById(R.id.instagram);
        instagramButton.setOnClickListener(v -> {
            File videoFile = new File(videoPath);
            Uri videoUri2 = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, videoUri2);
            intent.setType("video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share "));
        });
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
        // Releasing here frees the player's resources, and the player cannot be used afterwards.
        player.release();
    }
}
