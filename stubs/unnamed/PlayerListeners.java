// Stands in for Toro's player callbacks (not served): OnVolumeChangeListener hears volume changes.
package unnamed;

public interface PlayerListeners {

  interface OnVolumeChangeListener {
    void onVolumeChanged(VolumeInfo info);
  }
}
