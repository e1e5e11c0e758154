package unnamed;

public final class TrackSelectionResult {

  /** The number of renderers to which the track selections relate. */
  public final int length;

  /**
   * The configuration of the renderers, with a length equal to that indicated by {@link
   * #length}. A renderer whose configuration is null counts as disabled.
   */
  public final RendererConfiguration[] rendererConfigs;

  /** The track groups of the selection. */
  public final TrackGroupArray trackGroups;

  /**
   * An opaque object passed to the constructor, or null.
   */
  public final Object info;

  /**
   * @param rendererConfigs The configuration of the renderers.
   * @param trackGroups A {@link TrackGroup} array with the {@link TrackGroup}s exposed by each
   *     selection.
   * @param info An opaque object that will be retained as {@link #info}.
   */
  public TrackSelectionResult(RendererConfiguration[] rendererConfigs, TrackGroup[] trackGroups, Object info) {
    this.rendererConfigs = rendererConfigs;
    this.trackGroups = new TrackGroupArray(trackGroups);
    this.info = info;
    // The length follows the renderer configs; both arrays are indexed by renderer position.
    this.length = rendererConfigs.length;
  }

  /** Returns whether the renderer is enabled as part of this track selection. */
  public boolean isRendererEnabled(int index) {
    // A null config means the renderer is disabled.
    return rendererConfigs[index] != null;
  }

  /**
   * Returns whether this selection is equivalent to {@code other} for the renderer at the given
   * index.
   *
   * @param other The other track selection. May be null.
   * @param index The renderer index to check for equivalence.
   * @return True if this selection is equal to {@code other} for the specified renderer.
   */
  public boolean isRendererEquivalent(TrackSelectionResult other, int index) {
    if (other == null) {
      return false;
    }

    // The index must be valid in both results' config and group arrays.
    return CommonUtils.objectsEqual(
        rendererConfigs[index],
        other.rendererConfigs[index])
        && CommonUtils.objectsEqual(trackGroups.getTrack(index), other.trackGroups.getTrack(index));
  }

  public boolean isEquivalentTo(TrackSelectionResult other) {
    // Only the group counts are compared; the loop assumes each rendererConfigs array has at least
    // trackGroups.length entries.
    if (other == null || other.trackGroups.length != trackGroups.length) {
      return false;
    }
    for (int i = 0; i < trackGroups.length; i++) {
      if (!isRendererEquivalent(other, i)) {
        return false;
      }
    }
    return true;
  }
}
