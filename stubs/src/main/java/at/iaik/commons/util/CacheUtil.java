/*
 * Stand-in for IAIK's at.iaik.commons.util.CacheUtil: class path resources read once
 * and kept.
 */
package at.iaik.commons.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class CacheUtil {

  private static final Map<String, byte[]> cache = new HashMap<String, byte[]>();

  private CacheUtil() {
  }

  /** Reads the resource into the cache; false if it cannot be found. */
  public static synchronized boolean preloadResource(String resource, ClassLoader cl) {
    byte[] data = IOUtil.loadBinaryFromResource(resource, cl);
    if (data == null) {
      Logger.getLogger(CacheUtil.class).debug("Resource \"" + resource + "\" not found.");
      return false;
    }
    cache.put(resource, data);
    return true;
  }

  /** The cached resource (loaded now if needed), null if it cannot be found. */
  public static synchronized byte[] getResourceDataInstance(String resource) {
    if (!cache.containsKey(resource)) {
      preloadResource(resource, CacheUtil.class.getClassLoader());
    }
    return cache.get(resource);
  }
}
