// Stands in for ExoPlayer's assertions (not served): argument checks.
package unnamed;

public final class Checks {

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
