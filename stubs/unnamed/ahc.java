// Stands in for Toro's player callbacks (not served): d_2 hears volume changes.
package unnamed;

public interface ahc {

  interface d_2 {
    void a(ahs info);
  }
}
