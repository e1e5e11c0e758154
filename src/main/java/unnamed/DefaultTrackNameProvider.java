/*
 * Builds a readable label for a media track from its format. Video gets resolution and bitrate;
 * audio gets language, channel layout and bitrate; anything else gets only the language. Empty
 * parts are skipped when joining, and an entirely empty label falls back to the localized
 * unknown-track string. Unset numeric fields are marked by -1.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

import com.vuluo.photomotion.R;

import java.util.Locale;

public class DefaultTrackNameProvider implements TrackNameProvider {

  private final Resources resources;

  public DefaultTrackNameProvider(Resources resources) {
    this.resources = Checks.checkNotNull(resources);
  }

  // Track types: 2 = video, 1 = audio, -1 = unknown
  @Override
  public String getTrackName(Format format) {
    int trackType = getTrackType(format);
    String trackName;
    if (trackType == 2) {
      trackName = joinNonEmpty(buildResolutionString(format), buildBitrateString(format));
    } else if (trackType == 1) {
      trackName = joinNonEmpty(buildLanguageString(format), buildChannelString(format),
          buildBitrateString(format));
    } else {
      trackName = buildLanguageString(format);
    }
    return trackName.length() == 0 ? resources.getString(R.string.exo_track_unknown) : trackName;
  }

  private String buildResolutionString(Format format) {
    int width = format.width;
    int height = format.height;
    return width == -1 || height == -1 ? ""
        : resources.getString(R.string.exo_track_resolution, width, height);
  }

  private String buildBitrateString(Format format) {
    int bitrate = format.bitrate;
    // Bits per second are shown in megabits; for example, 2500000 gives 2.5.
    return bitrate == -1 ? "" : resources.getString(R.string.exo_track_bitrate,
        bitrate / 1000000f);
  }

  private String buildLanguageString(Format format) {
    String language = format.language;
    // A language of "und" is treated the same as no language.
    return TextUtils.isEmpty(language) || "und".equals(language) ? ""
        : getLanguageDisplayName(language);
  }

  private String buildChannelString(Format format) {
    int channelCount = format.channelCount;
    if (channelCount == -1 || channelCount < 1) {
      return "";
    }
    switch (channelCount) {
      case 1:
        return resources.getString(R.string.exo_track_mono);
      case 2:
        return resources.getString(R.string.exo_track_stereo);
      // Six or seven channels both count as 5.1, while 3 to 5 and more than 8 fall through to the
      // generic surround label.
      case 6:
      case 7:
        return resources.getString(R.string.exo_track_surround_5_point_1);
      case 8:
        return resources.getString(R.string.exo_track_surround_7_point_1);
      default:
        return resources.getString(R.string.exo_track_surround);
    }
  }

  private String joinNonEmpty(String... items) {
    String result = "";
    for (String item : items) {
      if (item.length() > 0) {
        // Each non-empty part is folded into the list string resource with the result so far. For
        // example, "English", "" and "Stereo" join English and Stereo, and the empty middle part
        // is skipped.
        result = TextUtils.isEmpty(result) ? item : resources.getString(R.string.exo_item_list, result,
            item);
      }
    }
    return result;
  }

  /**
   * Tries the MIME type first, then the codec strings. Failing both, any set dimension means video
   * and any set channel count or sample rate means audio.
   */
  private static int getTrackType(Format format) {
    int trackType = MediaTypeUtils.getTrackType(format.sampleMimeType);
    if (trackType != -1) {
      return trackType;
    }
    if (MediaTypeUtils.getVideoType(format.codecs) != null) {
      return 2;
    }
    if (MediaTypeUtils.getAudioType(format.codecs) != null) {
      return 1;
    }
    if (format.width != -1 || format.height != -1) {
      return 2;
    }
    if (format.channelCount != -1 || format.sampleRate != -1) {
      return 1;
    }
    return -1;
  }

  private String getLanguageDisplayName(String language) {
    // When sdkLevel is below 21 the tag is passed as a plain language code.
    return (CommonUtils.sdkLevel >= 21 ? Locale.forLanguageTag(language) : new Locale(language)).getDisplayLanguage();
  }

}
