// Stands in for the map base KeyedCache extends (not served): only its entry type is used.
package unnamed;

public class BaseCache<K, V> {

  public static class Entry<K, V> {
  }
}
