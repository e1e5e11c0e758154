// Stands in for Toro's player holder interface (not served): a list item that the Container
// initializes, plays, pauses and releases. PlaybackTarget hears its playback events.
package unnamed;

import android.view.View;

import im.ene.toro.widget.Container;

public interface PlaybackViewHolder {

  interface PlaybackTarget {
    void onBuffering();

    void onPlaying();

    void onPaused();

    void onCompleted();
  }

  View getPlayerView();

  PlaybackState getCurrentPlaybackState();

  void initialize(Container container, PlaybackState state);

  void play();

  void pause();

  boolean isPlaying();

  void release();

  /** Whether it asks to play now (e.g. enough of it is visible). */
  boolean wantsToPlay();

  /** Its rank among the holders: the Container plays the first that wants to. */
  int getPlayerOrder();
}
