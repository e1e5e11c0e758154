/*
 * Robolectric tests covering four areas: the names DefaultTrackNameProvider gives formats, the
 * selection a player built with a DefaultTrackSelector holds after prepare, how
 * TrackSelectionResult and TrackGroupArray compare, and a new KeyedCache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Track names, the player's track selection, and how selections compare. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

  @Test
  public void namesVideoAudioOtherAndUnknownTracks() {
    DefaultTrackNameProvider names =
        new DefaultTrackNameProvider(RuntimeEnvironment.getApplication().getResources());
    // A video is named by its size and its bitrate in megabits (2500000 bits per second reads 2.50
    // Mbps), with no language. The audio case below expects the language first, 6 channels as 5.1
    // surround sound, and 128000 rounded to 0.13 Mbps.
    assertEquals("1280 × 720, 2.50 Mbps",
        names.getTrackName(new Format("video/avc", null, 2500000, 1280, 720, -1, -1, "en")));
    // No MIME type: the codecs tell audio.
    assertEquals("English, 5.1 surround sound, 0.13 Mbps",
        names.getTrackName(new Format(null, "mp4a.40.2", 128000, -1, -1, 6, 44100, "en")));
    // When only the channel count is known, the name is that layout alone: 2 channels give Stereo,
    // and a -1 bitrate adds no Mbps part.
    assertEquals("Stereo", names.getTrackName(new Format(null, null, -1, -1, -1, 2, -1, null)));
    // A text track is named by its language only; its bitrate of 9000 is left out.
    assertEquals("French", names.getTrackName(new Format("text/vtt", null, 9000, -1, -1, -1, -1, "fr")));
    // The language code und counts as no language, so with nothing else known the name falls back
    // to Unknown.
    assertEquals("Unknown", names.getTrackName(new Format("text/vtt", null, -1, -1, -1, -1, -1, "und")));
    // A format with every field unknown is named Unknown too.
    assertEquals("Unknown", names.getTrackName(new Format(null, null, -1, -1, -1, -1, -1, null)));
  }

  @Test
  public void playerSelectsTheVideoTrackThroughTheSelector() {
    DefaultTrackSelector selector = new DefaultTrackSelector();
    // A one-element array lets the lambda set a flag that the test can read afterwards.
    boolean[] changed = {false};
    selector.setListener(() -> changed[0] = true);
    // The player is built through the static factory with this selector, so the listener above
    // hears the selection made for this source.
    VideoPlayer player = PlayerFactory.createPlayer(RuntimeEnvironment.getApplication(), selector);
    player.prepare(new PlayerFactory(RuntimeEnvironment.getApplication())
        .createSource(Uri.parse("file:///sdcard/clip.mp4")));
    // The assertions expect the selection, and the listener call, to be in place as soon as
    // prepare returns.
    TrackSelectionResult selection = player.getTrackSelection();
    assertTrue(changed[0]);
    // Renderer 0 is expected to get a group whose first format is video/mp4, and renderer 1 to
    // stay disabled.
    assertTrue(selection.isRendererEnabled(0));
    assertEquals("video/mp4", selection.trackGroups.getTrack(0).getFormat(0).sampleMimeType);
    assertFalse(selection.isRendererEnabled(1));
  }

  @Test
  public void selectionsAndGroupArraysCompareGroupByGroup() {
    TrackGroup video = new TrackGroup(new Format("video/avc", null, -1, -1, -1, -1, -1, null));
    TrackGroup audio = new TrackGroup(new Format("audio/mp4a-latm", null, -1, -1, -1, -1, -1, null));
    RendererConfiguration on = RendererConfiguration.DEFAULT;
    // The third argument is the selection's info. The first comparison shows that it takes no part
    // in equivalence: null and "other info" still match.
    TrackSelectionResult both = new TrackSelectionResult(
        new RendererConfiguration[] {on, on}, new TrackGroup[] {video, audio}, null);
    assertTrue(both.isEquivalentTo(new TrackSelectionResult(
        new RendererConfiguration[] {on, on}, new TrackGroup[] {video, audio}, "other info")));
    // A renderer with a null configuration is disabled, so switching one off breaks equivalence
    // even though the groups are the same.
    assertFalse(both.isEquivalentTo(new TrackSelectionResult(
        new RendererConfiguration[] {on, null}, new TrackGroup[] {video, audio}, null)));
    // Groups are compared position by position: giving the second renderer video in place of audio
    // makes the selections differ.
    assertFalse(both.isEquivalentTo(new TrackSelectionResult(
        new RendererConfiguration[] {on, on}, new TrackGroup[] {video, video}, null)));
    // A selection with fewer renderers differs as well, and a null selection is never equivalent.
    assertFalse(both.isEquivalentTo(new TrackSelectionResult(
        new RendererConfiguration[] {on}, new TrackGroup[] {video}, null)));
    assertFalse(both.isEquivalentTo(null));

    TrackGroupArray groups = new TrackGroupArray(video, audio);
    // Equal arrays must also share a hash code. Order counts, as the reversed pair shows.
    assertEquals(groups, new TrackGroupArray(video, audio));
    assertEquals(groups.hashCode(), new TrackGroupArray(video, audio).hashCode());
    assertNotEquals(groups, new TrackGroupArray(audio, video));
  }

  @Test
  public void emptyCacheHoldsNoKey() {
    // A new cache must answer false, without failing, for a key it never stored.
    assertFalse(new KeyedCache<String, Object>().containsKey("clip"));
  }
}
