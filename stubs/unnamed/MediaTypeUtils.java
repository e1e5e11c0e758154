// Stands in for ExoPlayer's MIME type helper (not served): track types from MIME types (1 audio,
// 2 video, 3 text, -1 unknown) and the video or audio MIME type of a codecs string.
package unnamed;

public final class MediaTypeUtils {

  private static final String[][] CODECS = {
      {"avc", "video/avc"}, {"hev", "video/hevc"}, {"hvc", "video/hevc"},
      {"vp8", "video/x-vnd.on2.vp8"}, {"vp08", "video/x-vnd.on2.vp8"},
      {"vp9", "video/x-vnd.on2.vp9"}, {"vp09", "video/x-vnd.on2.vp9"},
      {"mp4a", "audio/mp4a-latm"}, {"opus", "audio/opus"}, {"vorbis", "audio/vorbis"},
      {"ac-3", "audio/ac3"}, {"ec-3", "audio/eac3"}};

  public static int getTrackType(String mimeType) {
    if (mimeType == null) {
      return -1;
    }
    if (mimeType.startsWith("audio/")) {
      return 1;
    }
    if (mimeType.startsWith("video/")) {
      return 2;
    }
    // Only text/ counts as text here; ExoPlayer's MimeTypes also gives text for
    // application/x-subrip and application/ttml+xml.
    return mimeType.startsWith("text/") ? 3 : -1;
  }

  public static String getVideoType(String codecs) {
    return typeOf(codecs, "video/");
  }

  public static String getAudioType(String codecs) {
    return typeOf(codecs, "audio/");
  }

  private static String typeOf(String codecs, String kind) {
    if (codecs == null) {
      return null;
    }
    for (String codec : codecs.split(",")) {
      for (String[] entry : CODECS) {
        if (codec.trim().startsWith(entry[0]) && entry[1].startsWith(kind)) {
          return entry[1];
        }
      }
    }
    return null;
  }
}
