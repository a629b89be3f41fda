/*
 * Copies the value under one key of the shared values map to a second key, keeping the first; a
 * missing source key throws, so the command fails.
 */
package net.talvomex.command;

import java.util.Map;

/** Copy the value stored under one key to another key. */
public class CopyValuesKeyCommand extends CommandTemplate {
  String oldKey;
  String newKey;

  public CopyValuesKeyCommand(String oldKey, String newKey) {
    this.oldKey = oldKey;
    this.newKey = newKey;
  }

  protected void execute(Map values) throws CommandAbortedException, Throwable {
    if (!values.containsKey(oldKey)) {
      throw new IllegalArgumentException("Unable to find key '" + oldKey + "' in values " +
                                         "to copy to '" + newKey + "' .");
    }

    // Equal keys leave the map unchanged, and a key present with a null value copies the null.
    if (!newKey.equals(oldKey)) {
      values.put(newKey, values.get(oldKey));
    }
  }
}
