// Stands in for Toro's player with its own volume info (not served): it adds and removes volume
// listeners and gives the info.
package unnamed;

public interface VolumeInfoPlayer extends PlaybackEngine {

  void addOnVolumeChangeListener(PlayerListeners.OnVolumeChangeListener listener);

  void removeOnVolumeChangeListener(PlayerListeners.OnVolumeChangeListener listener);

  VolumeInfo getVolumeInfo();
}
