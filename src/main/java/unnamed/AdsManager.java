/*
 * Reads and writes boolean flags in the private "purchases" preferences. A key never written reads
 * false, and isPurchased is the same lookup as getBoolean.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchase flags (e.g. "remove_ads") kept in SharedPreferences. Activities build it in field
 * initialisers, before their context is attached, so the preferences are opened on each use.
 */
public class AdsManager {

    private final Context context;

    public AdsManager(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    public boolean isPurchased(String sku) {
        return getBoolean(sku);
    }

    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read right after already sees it.
        preferences().edit().putBoolean(key, value).apply();
    }
}
