// Stands in for Toro's visibility helper (not served): the share (0..1) of a holder's player view
// that is on screen inside the list that holds it (their global visible rects), so that a row on
// a page that is off screen counts as not visible.
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class VisibilityCalculator {

  public static float getVisibleRatio(PlaybackViewHolder holder, ViewParent parent) {
    View view = holder.getPlayerView();
    if (view == null || !(parent instanceof View) || view.getWidth() == 0
        || view.getHeight() == 0) {
      return 0;
    }
    Rect shown = new Rect();
    Rect list = new Rect();
    if (!view.getGlobalVisibleRect(shown) || !((View) parent).getGlobalVisibleRect(list)
        || !shown.intersect(list)) {
      return 0;
    }
    return shown.width() * shown.height() / (float) (view.getWidth() * view.getHeight());
  }
}
