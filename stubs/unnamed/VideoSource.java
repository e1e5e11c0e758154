// Stands in for ExoPlayer's media source (not served): the Uri to play and what reads it. Nothing
// is extracted: its one track group holds the MIME type that the file name tells, if any.
package unnamed;

import android.net.Uri;

import java.net.URLConnection;

public class VideoSource {

  public final Uri uri;
  public final DataSourceFactory dataSourceFactory;

  VideoSource(Uri uri, DataSourceFactory dataSourceFactory) {
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
  }

  /**
   * Guessed from the file name alone, unlike ExoPlayer, whose track groups come from reading the
   * media.
   */
  public TrackGroupArray getTrackGroups() {
    String mimeType =
        URLConnection.guessContentTypeFromName(String.valueOf(uri.getLastPathSegment()));
    return mimeType == null ? new TrackGroupArray()
        : new TrackGroupArray(new TrackGroup(new Format(mimeType, null, -1, -1, -1, -1, -1, null)));
  }

  public static class Factory {

    private final DataSourceFactory dataSourceFactory;

    public Factory(DataSourceFactory dataSourceFactory) {
      this.dataSourceFactory = dataSourceFactory;
    }

    public VideoSource createSource(Uri uri) {
      return new VideoSource(uri, dataSourceFactory);
    }
  }
}
