// Stands in for ExoPlayer's track format (not served): the fields a track name is built from, -1
// or null where unknown.
package unnamed;

public final class Format {

  /** The sample MIME type, e.g. "video/avc". */
  public final String sampleMimeType;
  /** The codecs, e.g. "avc1.64001F,mp4a.40.2". */
  public final String codecs;
  /** The bitrate in bits per second. */
  public final int bitrate;
  /** The width and height of a video. */
  public final int width;
  public final int height;
  /** The channel count and sample rate of audio. */
  public final int channelCount;
  public final int sampleRate;
  /** The language, e.g. "en". */
  public final String language;

  public Format(String sampleMimeType, String codecs, int bitrate, int width, int height,
      int channelCount, int sampleRate, String language) {
    this.sampleMimeType = sampleMimeType;
    this.codecs = codecs;
    this.bitrate = bitrate;
    this.width = width;
    this.height = height;
    this.channelCount = channelCount;
    this.sampleRate = sampleRate;
    this.language = language;
  }
}
