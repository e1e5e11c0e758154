// Stands in for ExoPlayer's track name provider interface (not served).
package unnamed;

public interface TrackNameProvider {
  String getTrackName(Format format);
}
