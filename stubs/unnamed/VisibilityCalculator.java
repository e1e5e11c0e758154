// Stands in for Toro's visibility helper (not served): the share (0..1) of a holder's player view
// that lies inside the bounds of the list that holds it.
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class VisibilityCalculator {

  public static float getVisibleRatio(PlaybackViewHolder holder, ViewParent parent) {
    View view = holder.getPlayerView();
    if (view == null || !(parent instanceof ViewGroup) || view.getWidth() == 0
        || view.getHeight() == 0) {
      return 0;
    }
    ViewGroup list = (ViewGroup) parent;
    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
    list.offsetDescendantRectToMyCoords(view, rect);
    if (!rect.intersect(0, 0, list.getWidth(), list.getHeight())) {
      return 0;
    }
    return rect.width() * rect.height() / (float) (view.getWidth() * view.getHeight());
  }
}
