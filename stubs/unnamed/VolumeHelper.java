// Stands in for Toro's player helper (not served): applies volume info to a player, 0 when muted.
package unnamed;

public final class VolumeHelper {

  public static void setVolumeInfo(VideoPlayer player, VolumeInfo info) {
    player.setVolume(info.isMute() ? 0 : info.getVolume());
  }
}
