// Stands in for Toro's ExoPlayer helper (not served): drives a VideoPlayer made by the shared
// PlayerFactory on the holder's PlayerView and reports its states to the event listeners.
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.widget.Container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlaybackController implements PlaybackController, PlaybackEngine.StateListener {

  private final PlaybackViewHolder holder;
  private final Uri uri;
  private final PlayerFactory playerFactory;
  private final List<PlaybackViewHolder.PlaybackTarget> listeners = new CopyOnWriteArrayList<>();
  private VideoPlayer player;

  /** extension: the media's file extension when the Uri does not tell it; not needed here. */
  public ExoPlaybackController(PlaybackViewHolder holder, Uri uri, String extension,
      PlayerFactory playerFactory) {
    this.holder = holder;
    this.uri = uri;
    this.playerFactory = playerFactory;
  }

  @Override public void addEventListener(PlaybackViewHolder.PlaybackTarget listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @Override public void removeEventListener(PlaybackViewHolder.PlaybackTarget listener) {
    listeners.remove(listener);
  }

  @Override public void initialize(Container container, PlaybackState state) {
    if (player == null) {
      player = playerFactory.createPlayer();
      player.addListener(this);
      ((PlayerView) holder.getPlayerView()).setPlayer(player);
      player.seekTo(state.resumePosition);
      player.prepare(playerFactory.createSource(uri));
    }
  }

  @Override public PlaybackState getPlaybackState() {
    return new PlaybackState(player != null ? player.getCurrentPosition() : 0);
  }

  @Override public void play() {
    if (player != null) {
      player.setPlayWhenReady(true);
    }
  }

  @Override public void pause() {
    if (player != null) {
      player.setPlayWhenReady(false);
    }
  }

  @Override public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  @Override public void release() {
    if (player != null) {
      ((PlayerView) holder.getPlayerView()).setPlayer(null);
      player.removeListener(this);
      player.release();
      player = null;
    }
  }

  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    for (PlaybackViewHolder.PlaybackTarget listener : listeners) {
      if (playbackState == 2) {
        listener.onBuffering();
      } else if (playbackState == 3) {
        if (playWhenReady) {
          listener.onPlaying();
        } else {
          listener.onPaused();
        }
      } else if (playbackState == 4) {
        listener.onCompleted();
      }
    }
  }
}
