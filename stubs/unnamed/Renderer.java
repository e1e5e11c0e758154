// Stands in for ExoPlayer's renderer (not served): only the track type it renders (1 audio,
// 2 video).
package unnamed;

public interface Renderer {
  int getTrackType();
}
