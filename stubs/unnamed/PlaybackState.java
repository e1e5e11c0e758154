// Stands in for Toro's playback info (not served): where a holder's playback resumes.
package unnamed;

public class PlaybackState {

  public long resumePosition;

  public PlaybackState() {
  }

  public PlaybackState(long resumePosition) {
    this.resumePosition = resumePosition;
  }
}
