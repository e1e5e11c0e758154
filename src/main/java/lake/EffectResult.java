/*
 * Pairs an optional bitmap with a gesture status. The private constructor leaves the three
 * factories as the only way to build one, and only success carries a bitmap; the other two store
 * null.
 */
package lake;

import android.graphics.Bitmap;

import app.gesture.GestureStatus;

public class EffectResult {
  private final Bitmap bitmap;
  private final GestureStatus status;

  private EffectResult(Bitmap bitmap, GestureStatus status) {
    this.bitmap = bitmap;
    this.status = status;
  }

  public static EffectResult success(Bitmap bitmap) {
    return new EffectResult(bitmap, GestureStatus.SUCCESS);
  }

  public static EffectResult gestureInProgress() {
    return new EffectResult(null, GestureStatus.FAILURE_GESTURE_IN_PROCESS);
  }

  public static EffectResult error() {
    return new EffectResult(null, GestureStatus.ERROR);
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public GestureStatus getStatus() {
    return status;
  }
}
