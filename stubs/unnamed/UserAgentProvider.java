// Stands in for ExoPlayer's user agent helper (not served):
// "<name>/<version> (Linux;Android <release>)".
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class UserAgentProvider {

  public static String getUserAgent(Context context, String applicationName) {
    String version;
    try {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      version = "?";
    }
    // Unlike ExoPlayer's helper, no library version is appended after the parenthesis.
    return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
  }
}
