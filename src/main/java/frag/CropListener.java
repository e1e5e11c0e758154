/*
 * Receives crop callbacks; only onCropped must be implemented, the rest are no-ops.
 */
package frag;

import android.graphics.Bitmap;

public abstract class CropListener {

  public void onStart() {
  }

  public abstract void onCropped(Bitmap bytes);

  public void onFailure() {
  }

  public void onError() {
  }
}
