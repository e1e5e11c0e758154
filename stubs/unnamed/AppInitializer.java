package unnamed;

import android.content.Context;
import android.util.Log;

// Stand-in for the ads SDK's start-up call (the ads SDK is not served): it only logs the start.
public class AppInitializer {

    public static void initialize(Context context) {
        Log.i("AppInitializer", "ads started for " + context.getPackageName());
    }
}
