/*
 * Works like a HashMap except that each key can be stored only once; a repeated put throws
 * InvalidSchemaException naming the key.
 */
package net.talvomex.cpe.schema;

import java.util.HashMap;

import net.talvomex.cpe.I18n;

/**
 * Map that rejects duplicate definitions.<br>
 */
public class TypeMap {


   // members

   private HashMap theMap = new HashMap(0);


   // methods

   public Object put(Object key, Object newValue) throws InvalidSchemaException {
      // Uses containsKey rather than the value returned by put, so a key stored with a null value
      // still counts as defined.
      if (theMap.containsKey(key)) {
         throw new InvalidSchemaException(I18n.getEx("BadSchema.DupDefn", key));
      }
      return theMap.put(key, newValue);
   }

   public Object get(Object key) {
      return theMap.get(key);
   }

   public boolean containsKey(Object key) {
      return theMap.containsKey(key);
   }

} // end of class
