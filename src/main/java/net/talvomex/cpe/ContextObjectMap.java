package net.talvomex.cpe;

import java.util.HashMap;
import java.util.Map;

/**
 * ContextObjectMap.java
 *
 * Generic Context Object Map.
 */
public class ContextObjectMap {

  /**
   * A HashMap, so null keys and values are allowed. put replaces an existing value, and get
   * returns null for a missing key.
   */
  private Map contextObejctMap = new HashMap();

  /**
   * Stores a context object under the given key.
   *
   * @param key
   * @param value
   */
  public void put(final Object key, final Object value) {
    contextObejctMap.put(key, value);
  }

  /**
   * Gets the context object stored under the given key.
   *
   * @param key
   * @return value
   */
  public Object get(final Object key) {
    return contextObejctMap.get(key);
  }
}
