// Stands in for ExoPlayer's player (not served): a renderer stand-in that keeps the state the app
// drives (source, repeat mode, playWhenReady, volume, position, listeners) and reports it. It
// decodes nothing: prepare asks the track selector for a selection and then reports ready (3).
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoPlayer implements PlaybackEngine {

  /** A video (2) and an audio (1) renderer, by track type. */
  private final Renderer[] renderers = {() -> 2, () -> 1};
  private final DefaultTrackSelector trackSelector;
  private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
  private VideoSource source;
  private TrackSelectionResult trackSelection;
  private int playbackState = 1;
  private boolean playWhenReady;
  private int repeatMode;
  private float volume = 1f;
  private long position;

  VideoPlayer(DefaultTrackSelector trackSelector) {
    this.trackSelector = trackSelector;
  }

  public void prepare(VideoSource source) {
    this.source = source;
    trackSelection = trackSelector.selectTracks(renderers, source.getTrackGroups());
    trackSelector.onData(trackSelection.info);
    // Ready (3) is set at once with no buffering (2) state before it, unlike ExoPlayer, which
    // prepares asynchronously.
    setPlaybackState(3);
  }

  public void release() {
    listeners.clear();
    source = null;
    trackSelection = null;
    playbackState = 1;
  }

  @Override public void addListener(StateListener listener) {
    listeners.add(listener);
  }

  @Override public void removeListener(StateListener listener) {
    listeners.remove(listener);
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      this.playWhenReady = playWhenReady;
      setPlaybackState(playbackState);
    }
  }

  @Override public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override public int getPlaybackState() {
    return playbackState;
  }

  public boolean isPlaying() {
    return playbackState == 3 && playWhenReady;
  }

  public void setRepeatMode(int repeatMode) {
    this.repeatMode = repeatMode;
  }

  public int getRepeatMode() {
    return repeatMode;
  }

  public void setVolume(float volume) {
    this.volume = volume;
  }

  public float getVolume() {
    return volume;
  }

  public void seekTo(long position) {
    this.position = position;
  }

  /**
   * Gives the last seek target, which never advances during play, unlike ExoPlayer's position.
   */
  @Override public long getCurrentPosition() {
    return position;
  }

  public VideoSource getSource() {
    return source;
  }

  public TrackSelectionResult getTrackSelection() {
    return trackSelection;
  }

  private void setPlaybackState(int state) {
    playbackState = state;
    for (StateListener listener : listeners) {
      listener.onPlayerStateChanged(playWhenReady, state);
    }
  }
}
