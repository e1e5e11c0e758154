package unnamed;

public abstract class TrackSelector {
  /**
   * Notified through {@link #notifyListener()}.
   */
  public interface Listener {

    void onTracksChanged();

  }

  /**
   * Holds a single listener; setListener replaces it, and null clears it.
   */
  private Listener listener;

  public TrackSelector() {
  }

  /**
   * Sets the {@link Listener}.
   *
   * @param listener The listener.
   */
  public final void setListener(Listener listener) {
    this.listener = listener;
  }

  public abstract void onData(Object info);

  /**
   * Selects tracks.
   *
   * @param renderers The renderers for which tracks are being selected.
   * @param trackGroups The available track groups.
   * @return A {@link TrackSelectionResult} describing the selection.
   * @throws ExoPlaybackException If an error occurs selecting tracks.
   */
  public abstract TrackSelectionResult selectTracks(Renderer[] renderers, TrackGroupArray trackGroups)
      throws ExoPlaybackException;

  // Subclasses call this to notify the listener, if one is set.
  protected final void notifyListener() {
    // Does nothing when no listener is set.
    if (listener != null) {
      listener.onTracksChanged();
    }
  }

}
