// Stands in for Toro's player with its own volume info (not served): a() and b() add and remove a
// volume listener, z() gives the info.
package unnamed;

public interface ahp extends PlaybackEngine {

  void a(ahc.d_2 listener);

  void b(ahc.d_2 listener);

  ahs z();
}
