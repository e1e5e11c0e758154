// Stands in for ExoPlayer's player interface (not served): the playback state the app drives and
// reads. States as the code reads them: 1 idle, 2 buffering, 3 ready, 4 ended.
package unnamed;

public interface PlaybackEngine {

  interface StateListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
  }

  void addListener(StateListener listener);

  void removeListener(StateListener listener);

  boolean getPlayWhenReady();

  int getPlaybackState();

  long getCurrentPosition();
}
