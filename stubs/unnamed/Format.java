// Stands in for ExoPlayer's track format (not served): the fields a track name is built from, -1
// or null where unknown.
package unnamed;

public final class Format {

  /** The sample MIME type, e.g. "video/avc". */
  public final String f;
  /** The codecs, e.g. "avc1.64001F,mp4a.40.2". */
  public final String c;
  /** The bitrate in bits per second. */
  public final int b;
  /** The width and height of a video. */
  public final int j;
  public final int k;
  /** The channel count and sample rate of audio. */
  public final int r;
  public final int s;
  /** The language, e.g. "en". */
  public final String y;

  public Format(String sampleMimeType, String codecs, int bitrate, int width, int height,
      int channelCount, int sampleRate, String language) {
    this.f = sampleMimeType;
    this.c = codecs;
    this.b = bitrate;
    this.j = width;
    this.k = height;
    this.r = channelCount;
    this.s = sampleRate;
    this.y = language;
  }
}
