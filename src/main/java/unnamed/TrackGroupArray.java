package unnamed;

import java.util.Arrays;

/**
 * An immutable array of {@link TrackGroup}s.
 */
public final class TrackGroupArray {

  /** The number of groups in the array. Greater than or equal to zero. */
  public final int length;

  private final TrackGroup[] tracks;

  // Lazily initialized hashcode.
  private int hashCodeValue;

  /**
   * @param trackGroups The groups.
   */
  public TrackGroupArray(TrackGroup... trackGroups) {
    // The passed array is kept as is, not copied; only getTracks hands out a clone.
    this.tracks = trackGroups;
    this.length = trackGroups.length;
  }

  /**
   * Gets the group at a given index.
   *
   * @param index The index of the group.
   * @return The group.
   */
  public TrackGroup getTrack(int index) {
    return tracks[index];
  }

  /**
   * Returns a copy of the array of all of the {@link TrackGroup}s.
   *
   * @return an array of all of the tracks
   */
  public TrackGroup[] getTracks() {
    return tracks.clone();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    TrackGroupArray other = (TrackGroupArray) obj;
    // Groups are compared element by element with their equals.
    return Arrays.equals(tracks, other.tracks);
  }

  @Override
  public int hashCode() {
    if (hashCodeValue == 0) {
      // A computed value of 0 looks unset, so it is just recomputed on each call.
      hashCodeValue = Arrays.hashCode(tracks) + 527;
    }
    return hashCodeValue;
  }

}
