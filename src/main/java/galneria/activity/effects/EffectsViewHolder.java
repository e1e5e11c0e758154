/*
 * A RecyclerView item for one effect that can play its preview video in place. The playback
 * container calls initialize, play, pause and release, and the holder passes each of these to an
 * ExoPlaybackController it creates for videoUri. The controller's event callbacks toggle the
 * thumbnail: onPlaying hides it, and buffering, pausing, completion or release show it again.
 * wantsToPlay offers the item once at least three quarters of it is visible, and getPlayerOrder
 * ranks items by adapter position.
 */
package galneria.activity.effects;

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

public class EffectsViewHolder extends RecyclerView.ViewHolder implements PlaybackViewHolder, PlaybackViewHolder.PlaybackTarget {

    @BindView(R.id.content) public TextView content;
    @BindView(R.id.thumbnail) public ImageView thumbnail;
    @BindView(R.id.player) PlayerView playerView;
    @BindView(R.id.download) public TextView download;
    @BindView(R.id.preview) public SquareRelativeLayout preview;

    /**
     * Must be set before initialize; with no uri, initialize creates no controller and the
     * playback calls do nothing.
     */
    public Uri videoUri;
    /**
     * Created lazily in initialize and cleared in release, so a recycled holder gets a new
     * controller the next time it is initialized.
     */
    PlaybackController playbackHelper;
    Container container;

    public EffectsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void initialize(Container container, PlaybackState state) {
        // let this View holder manage its playback.
        this.container = container;
        if (videoUri != null) {
            // An existing controller is reused, so a changed videoUri takes effect only after
            // release has cleared the field.
            if (playbackHelper == null) {
                playbackHelper =
                        new ExoPlaybackController(this, videoUri, null, MyApplication.playerCreator);
            }
            playbackHelper.addEventListener(this);
            playbackHelper.initialize(container, state);

            // set Thumbnail
            thumbnail.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public PlaybackState getCurrentPlaybackState() {
        return playbackHelper != null ? playbackHelper.getPlaybackState() : new PlaybackState();
    }

    @Override
    public void play() {
        if (playbackHelper != null) {
            playbackHelper.play();
        }
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public void pause() {
        if (playbackHelper != null) {
            playbackHelper.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return playbackHelper != null && playbackHelper.isPlaying();
    }

    @Override
    public void onPlaying() {
        thumbnail.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        // The listener is removed before the controller is released, and the field is cleared so
        // the next initialize builds a new one.
        if (playbackHelper != null) {
            playbackHelper.removeEventListener(this);
            playbackHelper.release();
            playbackHelper = null;
            thumbnail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBuffering() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean wantsToPlay() {
        // Visible ratio against the parent: an item that is 80 percent visible qualifies, while
        // one that is 70 percent visible does not.
        return VisibilityCalculator.getVisibleRatio(this, itemView.getParent()) >= 0.75;

    }

    @Override
    public int getPlayerOrder() {
        // Adapter position, which is RecyclerView.NO_POSITION (-1) while the item is not bound to
        // a position.
        return getAdapterPosition();
    }

    @Override
    public void onPaused() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompleted() {
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public String toString() {
        return "ExoPlayer{" + hashCode() + " " + getAdapterPosition() + "}";
    }

}
