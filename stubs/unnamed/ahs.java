// Stands in for Toro's volume info (not served): muted or not (a()), and the level 0..1 (b()).
package unnamed;

public final class ahs {

  private boolean muted;
  private float volume;

  public ahs(boolean muted, float volume) {
    a(muted, volume);
  }

  public boolean a() {
    return muted;
  }

  public float b() {
    return volume;
  }

  public void a(boolean muted, float volume) {
    this.muted = muted;
    this.volume = volume;
  }
}
