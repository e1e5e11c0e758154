/*
 * As an AssetManager shadow, nativeList replaces the native directory listing. It calls the
 * inherited Robolectric listing, then folds each returned path down to its first component, so a
 * folder's listing holds each direct child once.
 */
package testing;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's AssetManager.list(dir) names every file below dir ("Fire/frame_0000.png"); a device
 * names only the direct children ("Fire"), which is what the app's asset copies expect.
 */
@Implements(AssetManager.class)
public class DirectAssetListShadow extends ShadowArscAssetManager14 {
  @Implementation
  protected static String[] nativeList(long ptr, String path) throws IOException {
    // A LinkedHashSet drops repeats and keeps the order in which names were first seen:
    // "Fire/frame_0000.png" and "Fire/frame_0001.png" both become a single "Fire".
    Set<String> children = new LinkedHashSet<>();
    for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
      // A name without a slash is kept whole, because split then gives a one-element array.
      children.add(name.split("/")[0]);
    }
    return children.toArray(new String[0]);
  }
}
