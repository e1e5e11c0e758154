/*
 * Static helpers with no state; each call works only on its arguments.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the cropper: save as PNG, rotate, and turn a picked uri into a loadable one.
 */
public class BitmapUtils {

    public static void saveBitmap(Bitmap bitmap, File file, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Always PNG, which is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } finally {
            // Closes the stream even when compress throws.
            out.close();
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap sized to the rotated bounds, so 100x50 turned 90 degrees gives
        // 50x100; filtering smooths angles that are not right angles.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Gives a uri string that the caller parses back and opens through the ContentResolver: content
     * and file uris open as they are, a bare path becomes a file uri.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri.getScheme() == null)
            return Uri.fromFile(new File(uri.getPath())).toString();
        return uri.toString();
    }
}
