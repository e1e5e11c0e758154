// Stands in for Toro's volume info (not served): muted or not, and the level 0..1.
package unnamed;

public final class VolumeInfo {

  private boolean muted;
  private float volume;

  public VolumeInfo(boolean muted, float volume) {
    setTo(muted, volume);
  }

  public boolean isMute() {
    return muted;
  }

  public float getVolume() {
    return volume;
  }

  public void setTo(boolean muted, float volume) {
    this.muted = muted;
    this.volume = volume;
  }
}
