/*
 * Answers key-membership queries from a private hash map of entries keyed by K.
 */
package unnamed;

import java.util.HashMap;

public class KeyedCache <K, V> extends BaseCache<K, V> {
  private HashMap<K, BaseCache.Entry<K, V>> entries  = new HashMap<>();

  public boolean containsKey(K key) {
    return entries.containsKey(key);
  }
}
