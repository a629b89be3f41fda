/*
 * Raises InvalidSchemaException with a localized message when a schema check fails. assertNotNull
 * delegates to assertTrue, which turns any JDOM Element parameter into its identifying location
 * before the message is built from the string ID.
 */
package net.talvomex.cpe.schema;

import net.talvomex.cpe.I18n;

import org.jdom.Element;

public class SchemaAsserts
{
  private SchemaAsserts()
  {
  }

  public static void assertNotNull(Object assertee, String stringID,
      Object param1, Object param2, Object param3)
      throws InvalidSchemaException
  {
    assertTrue(assertee != null, stringID, param1, param2, param3);
  }

  public static void assertTrue(boolean condition, String stringID,
      Object param1, Object param2, Object param3)
      throws InvalidSchemaException
  {
    if (condition) return;

    // These lookups run only after a check has failed, so passing checks never pay for them.
    param1 = translateElementToLocation(param1);
    param2 = translateElementToLocation(param2);
    param3 = translateElementToLocation(param3);
    
    throw new InvalidSchemaException(I18n.getEx(stringID, param1, param2, param3));

  }

  private static Object translateElementToLocation(Object param)
  {
    if (param instanceof Element)
    {
      return CmlUtils.getIdentifyingLocation((Element) param);
    }
    return param;
  }

}
