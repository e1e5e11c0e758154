/*
 * Binds one gallery list row and adapts it to the playback container's interface, driving a lazily
 * created ExoPlaybackController for the row's video URI. The container calls initialize, play,
 * pause and release, and uses wantsToPlay and getPlayerOrder to choose rows. Controller events
 * come back through onPlaying, onPaused, onBuffering and onCompleted. These keep the thumbnail
 * over the player except while video is playing.
 */
package galneria.activity.gallery;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import galneria.activity.SquareRelativeLayout;

public class GalleryViewHolder extends RecyclerView.ViewHolder
        implements PlaybackViewHolder, PlaybackViewHolder.PlaybackTarget {

    @BindView(R.id.content)
    public TextView content;

    @BindView(R.id.thumbnail)
    public ImageView thumbnail;

    @BindView(R.id.preview)
    public SquareRelativeLayout preview;

    @BindView(R.id.player)
    PlayerView playerView;

    @BindView(R.id.like)
    public ImageView btnLike;
    @BindView(R.id.share)
    public ImageView btnShare;
    @BindView(R.id.delete)
    public ImageView btnDelete;

    public Uri videoUri;
    Container toroContainer;

    PlaybackController playbackController;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void initialize(Container parent, PlaybackState playbackState) {
        toroContainer = parent;
        // Rows without a video URI get no controller, so play, pause and isPlaying do nothing and
        // the state getter returns a fresh PlaybackState; an existing controller is reused, and a
        // new one is built only after release cleared it.
        if (videoUri != null) {
            if (playbackController == null) {
                playbackController = new ExoPlaybackController(this, videoUri, null, MyApplication.playerCreator);
            }

            playbackController.addEventListener(this);
            playbackController.initialize(parent, playbackState);

            thumbnail.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public PlaybackState getCurrentPlaybackState() {
        return playbackController != null ? playbackController.getPlaybackState() : new PlaybackState();
    }

    @Override
    public void pause() {
        if (playbackController != null) {
            playbackController.pause();
        }
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public void play() {
        if (playbackController != null) {
            playbackController.play();
        }
    }

    @Override
    public boolean isPlaying() {
        return playbackController != null && playbackController.isPlaying();
    }

    @Override public void onPlaying() {
        thumbnail.setVisibility(View.GONE);
    }

    /**
     * Clearing the field makes the next initialize build a new controller, and the thumbnail
     * returns to cover the empty player.
     */
    @Override public void release() {
        if (playbackController != null) {
            playbackController.removeEventListener(this);
            playbackController.release();
            playbackController = null;
            thumbnail.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onPaused() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override public boolean wantsToPlay() {
        // Plays only when at least three quarters of the row is visible in its parent; for
        // example, 300 of 400 pixels gives 0.75 and qualifies.
        return VisibilityCalculator.getVisibleRatio(this, itemView.getParent()) >= 0.75;
    }

    @Override public int getPlayerOrder() {
        // Uses the adapter position as this row's order value among players.
        return getAdapterPosition();
    }

    @Override
    public void onCompleted() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBuffering() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public String toString() {
        return "ExoPlayer{" + hashCode() + " " + getAdapterPosition() + "}";
    }
}
