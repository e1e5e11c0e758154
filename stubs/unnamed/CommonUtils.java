// Stands in for ExoPlayer's utility class (not served): the SDK level and a null-safe equals.
package unnamed;

import android.os.Build;

public final class CommonUtils {

  public static final int sdkLevel = Build.VERSION.SDK_INT;

  public static boolean objectsEqual(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
