/*
 * Immutable outcome pairing a GestureStatus with crop info. It is built only through the
 * factories, and only ofSuccess supplies a CropInfo.
 */
package frag;

import app.gesture.GestureStatus;

public class CropResult {

  private final GestureStatus status;
  private final CropInfo cropInfo;

  private CropResult(CropInfo cropInfo, GestureStatus status) {
    this.cropInfo = cropInfo;
    this.status = status;
  }

  public static CropResult ofGestureInProgress() {
    return new CropResult(null, GestureStatus.FAILURE_GESTURE_IN_PROCESS);
  }

  public static CropResult ofSuccess(CropInfo cropInfo) {
    return new CropResult(cropInfo, GestureStatus.SUCCESS);
  }

  public static CropResult ofError() {
    return new CropResult(null, GestureStatus.ERROR);
  }

}
