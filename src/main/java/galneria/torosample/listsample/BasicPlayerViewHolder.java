/*
 * A list row that shows a thumbnail over a player view and lets the Toro container drive playback
 * through the PlaybackViewHolder calls. initialize creates an ExoPlaybackController for mediaUri
 * when none exists and registers the row as its listener. play, pause, isPlaying and
 * getCurrentPlaybackState forward to that controller when it is present. The playback callbacks
 * make the thumbnail cover the player whenever video is not playing, and release tears down the
 * controller.
 */
package galneria.torosample.listsample;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.PlayerView;
import com.vuluo.photomotion.R;

import im.ene.toro.widget.Container;

import unnamed.ExoPlaybackController;
import unnamed.PlaybackController;
import unnamed.PlaybackState;
import unnamed.PlaybackViewHolder;
import unnamed.VisibilityCalculator;

import galneria.MyApplication;

public class BasicPlayerViewHolder extends RecyclerView.ViewHolder implements PlaybackViewHolder,
        PlaybackViewHolder.PlaybackTarget {
    @BindView(R.id.thumbnail)
    public ImageView thumbnail;
    @BindView(R.id.like)
    public ImageView btnLike;
    @BindView(R.id.player)
    PlayerView playerView;
    @BindView(R.id.share)
    ImageView btnShare;

    @BindView(R.id.delete)
    ImageView btnDelete;

    PlaybackController
            playable;
    Container container;
    /**
     * Must be set before initialize; while it is null, initialize only stores the container and
     * builds no controller.
     */
    public Uri mediaUri;

    public BasicPlayerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The thumbnail starts out visible so the row shows the still image until playback reports
        // that it is playing.
        thumbnail.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the playback controller on first use and prepares it inside the given container.
     * Does nothing while no media Uri is set.
     */
    @Override
    public void initialize(Container container, PlaybackState state) {
        this.container = container;
        if (mediaUri != null) {
            if (playable == null) {
                // Made once and reused by later initialize calls until release() nulls it.
                playable = new ExoPlaybackController(this, mediaUri, null, MyApplication.playerCreator);
            }
            playable.addEventListener(this);
            playable.initialize(container, state);
            thumbnail.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public PlaybackState getCurrentPlaybackState() {
        // With no controller, callers get a new default state instead of null.
        return null != playable ? playable.getPlaybackState() : new PlaybackState();
    }

    @Override
    public void pause() {
        if (playable != null) playable.pause();
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public void play() {
        if (playable != null) playable.play();
    }

    @Override
    public boolean isPlaying() {
        return playable != null && playable.isPlaying();
    }

    @Override
    public void onPlaying() {
        // This is the only callback that hides the thumbnail; every pause, buffering, completion
        // and release shows it again.
        thumbnail.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        if (playable != null) {
            playable.removeEventListener(this);
            playable.release();
            // Clearing the field lets the next initialize build a new controller.
            playable = null;
            thumbnail.setVisibility(View.VISIBLE);
        }
        Log.e("release", "release");
    }

    @Override
    public void onPaused() {
        thumbnail.setVisibility(View.VISIBLE);
        Log.e("onPaused", "onPaused");
    }

    @Override
    public boolean wantsToPlay() {
        // The row asks to play only when at least 75 percent of it is visible in its parent; for
        // example, a ratio of 0.8 wants to play and 0.7 does not.
        return VisibilityCalculator.getVisibleRatio(this, itemView.getParent()) >= 0.75;
    }


    @Override
    public int getPlayerOrder() {
        // Adapter position sets the order of the players, so rows higher in the list come first.
        return getAdapterPosition();
    }

    @Override
    public void onBuffering() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompleted() {
        thumbnail.setVisibility(View.VISIBLE);
        Log.e("onCompleted", "onCompleted");
    }

    @Override
    public String toString() {
        return "ExoPlayer{" + hashCode() + " " + getAdapterPosition() + "}";
    }

}
