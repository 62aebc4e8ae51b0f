/*
 * Stand-in for IAIK's at.iaik.commons.data.ResettableStorage: a synchronized key/value
 * store.
 */
package at.iaik.commons.data;

import java.util.HashMap;
import java.util.Map;

public class ResettableStorage<K, V> {

  private final Map<K, V> storage = new HashMap<K, V>();

  public synchronized void put(K key, V value) {
    storage.put(key, value);
  }

  public synchronized V get(K key) {
    return storage.get(key);
  }
}
