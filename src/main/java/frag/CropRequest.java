/*
 * Pairs crop settings with a source bitmap. cropBitmap logs both and hands them to
 * BitmapCropper.crop.
 */
package frag;

import android.graphics.Bitmap;
import android.util.Log;

import image.BitmapCropper;

public class CropRequest {
  public final CropInfo cropInfo;
  public final Bitmap bitmap;

  public CropRequest(CropInfo cropInfo, Bitmap bitmap) {
    this.cropInfo = cropInfo;
    this.bitmap = bitmap;
  }

  public Bitmap cropBitmap() {
    // Calls bitmap.getWidth() before cropping, so a null bitmap fails here.
    Log.i("Cropper", "cropinfo: " + cropInfo + ", bitmap: " + bitmap.getWidth() + ", " + bitmap.getHeight());
    return BitmapCropper.crop(this.bitmap, cropInfo);
  }

}
