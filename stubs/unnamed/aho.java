// Stands in for Toro's player helper (not served): applies volume info to a player, 0 when muted.
package unnamed;

public final class aho {

  public static void a(VideoPlayer player, ahs info) {
    player.setVolume(info.a() ? 0 : info.b());
  }
}
