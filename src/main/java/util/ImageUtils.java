/*
 * Stateless static helpers: two build a new ARGB_8888 bitmap without changing their inputs, and
 * two hand a path to the media scanner.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;

/**
 * Bitmap helpers for the editor's export and the media store updates for saved videos.
 */
public class ImageUtils {

    /**
     * Returns the source's pixels where the mask is drawn: each pixel takes the mask's alpha.
     * Both bitmaps are expected to have the same size.
     */
    public static Bitmap applyMask(Bitmap source, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The mask drawn first puts its alpha into the result. SRC_IN then draws the source only
        // where that alpha is, scaled by it, so a half-transparent mask pixel gives a
        // half-transparent source pixel.
        canvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Returns a new bitmap the size of the base with the top bitmap drawn over it at (0, 0).
     */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        // Sized by base: parts of top beyond it are clipped, and top's transparent pixels let base
        // show through.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    /**
     * Asks the media scanner to add the file to the device's gallery.
     */
    public static void scanMediaFile(Context context, String path) {
        // No MIME types and no callback: the scanner infers the type from the file name's
        // extension and reports nothing back.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Asks the media scanner to look at the deleted file's path again: it drops the file's entry,
     * so the device's gallery no longer lists it.
     */
    public static void removeFromGallery(Context context, String path) {
        // Call this only after the file is deleted, so that the scan finds nothing at the path.
        scanMediaFile(context, path);
    }
}
