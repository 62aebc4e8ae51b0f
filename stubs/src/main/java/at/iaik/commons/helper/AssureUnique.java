/*
 * Stand-in for IAIK's at.iaik.commons.helper.AssureUnique: remembers values per key and
 * refuses a value registered twice under the same key.
 */
package at.iaik.commons.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AssureUnique {

  private final Map<String, Set<String>> registered = new HashMap<String, Set<String>>();

  public void register(String key, String value) throws AssureUniqueException {
    Set<String> values = registered.get(key);
    if (values == null) {
      values = new HashSet<String>();
      registered.put(key, values);
    }
    if (!values.add(value)) {
      throw new AssureUniqueException(key + "=\"" + value + "\" is not unique.");
    }
  }
}
