// Stands in for ExoPlayer's default track selector (not served): gives each renderer the first
// track group of its type. The info of a selection is the array of groups it chose; when the
// player activates a selection, the selector tells its listener that the tracks changed.
package unnamed;

public class DefaultTrackSelector extends TrackSelector {

  @Override public void onData(Object info) {
    notifyListener();
  }

  @Override public TrackSelectionResult selectTracks(Renderer[] renderers,
      TrackGroupArray trackGroups) {
    RendererConfiguration[] configs = new RendererConfiguration[renderers.length];
    TrackGroup[] selected = new TrackGroup[renderers.length];
    for (int i = 0; i < renderers.length; i++) {
      for (TrackGroup group : trackGroups.getTracks()) {
        if (group.length > 0
            && MediaTypeUtils.getTrackType(group.getFormat(0).sampleMimeType)
                == renderers[i].getTrackType()) {
          selected[i] = group;
          configs[i] = RendererConfiguration.DEFAULT;
          break;
        }
      }
    }
    return new TrackSelectionResult(configs, selected, selected);
  }
}
