// Stands in for ExoPlayer's track group (not served): formats of one kind of track.
package unnamed;

public final class TrackGroup {

  public final int length;
  private final Format[] formats;

  /**
   * Unlike ExoPlayer, an empty group is not rejected here.
   */
  public TrackGroup(Format... formats) {
    this.formats = formats;
    this.length = formats.length;
  }

  public Format getFormat(int index) {
    return formats[index];
  }
}
