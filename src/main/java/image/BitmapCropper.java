/*
 * Cuts a rectangle out of a bitmap, either as a plain sub-bitmap or, when padding is requested,
 * drawn onto a transparent square bitmap sized to fit the padded rectangle.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import frag.CropInfo;

/**
 * Cropper for bitmaps
 */
public class BitmapCropper {

	public static Bitmap crop(Bitmap bitmap, CropInfo cropInfo) {
		if (!cropInfo.addPadding)
			return Bitmap.createBitmap(bitmap, cropInfo.x, cropInfo.y, cropInfo.width, cropInfo.height);
		else
			return cropWithBackground(bitmap, cropInfo, Color.TRANSPARENT);
	}

	// Draws the cropped area onto a square bitmap filled with the given color, offset by the padding
	public static Bitmap cropWithBackground(Bitmap bitmap, CropInfo cropInfo, int backgroundColor) {
		// Stays null when the input bitmap is null, so callers get null back.
		Bitmap result = null;
		if (bitmap != null) {
			try {
				// The side is the larger padded dimension. For example, width 100 with horizontal
				// padding 10 and height 60 with vertical padding 30 gives max(120, 120) = 120. On
				// a shorter axis the extra space falls after the far padding.
				int diameter = Math.max(cropInfo.width + cropInfo.horizontalPadding * 2, cropInfo.height + cropInfo.verticalPadding * 2);
				result = Bitmap.createBitmap(diameter, diameter, bitmap.getConfig());
				Canvas canvas = new Canvas(result);
				canvas.drawColor(backgroundColor);
				canvas.drawBitmap(
					bitmap,
					new Rect(cropInfo.x, cropInfo.y, cropInfo.x + cropInfo.width, cropInfo.y + cropInfo.height),
					new Rect(cropInfo.horizontalPadding, cropInfo.verticalPadding, cropInfo.horizontalPadding + cropInfo.width,
							cropInfo.verticalPadding + cropInfo.height), null);
			} catch (OutOfMemoryError e) {
				// Frees the partly built result before rethrowing, so the failed crop does not
				// keep its memory.
				if (null != result && !result.isRecycled())
					result.recycle();
				throw e;
			}
		}
		return result;
	}
}
