// Stands in for ExoPlayer's renderer configuration (not served): the configuration of an enabled
// renderer; a disabled one has none (null).
package unnamed;

public final class RendererConfiguration {
  public static final RendererConfiguration DEFAULT = new RendererConfiguration();
}
