// Stands in for Toro's playback helper interface (not served): drives one holder's player.
package unnamed;

import im.ene.toro.widget.Container;

public interface PlaybackController {

  void addEventListener(PlaybackViewHolder.PlaybackTarget listener);

  void removeEventListener(PlaybackViewHolder.PlaybackTarget listener);

  void initialize(Container container, PlaybackState state);

  PlaybackState getPlaybackState();

  void play();

  void pause();

  boolean isPlaying();

  void release();
}
