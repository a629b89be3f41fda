/*
 * Enumeration instance whose shown text comes from a localization key built from the stored value;
 * renderValue and the no-argument getDisplayValue both go through that lookup, while compareTo
 * orders by the raw stored value.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.EnumerationTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class ReadOnlyEnumeratedTypeInstance extends EnumerationTypeInstance
{
    PolicyDomListener theListener = null;
    PolicyElement parentElement = null;

    public ReadOnlyEnumeratedTypeInstance(PolicyElement aParent,  ComplexTypeAttribute anAttribute,
                                   String containingComplexTypeName)
    {
        super(aParent, anAttribute, containingComplexTypeName);
        parentElement = aParent;
    }

    /**
     * The listener is detached from the DOM attribute before the superclass disposes the instance.
     */
    public void dispose()
    {
        getPolicyDomAttribute().removeListener(theListener);
        theListener = null;

        super.dispose();
    }

    public Object renderValue() {
      return getDisplayValue((String) getValue());
    }

  public String getDisplayValue(String aValue)
  {
      // look up the localized text for the enum value
      if (!aValue.equals("")) {
      // For a stored value "tcp" the key becomes ".enumValue.tcp"; an empty value skips the lookup
      // and shows as an empty string.
      return getI18nValue(".enumValue." + aValue);
      } else {
          return "";
      }
  }

  public String getDisplayValue() {
    return this.renderValue().toString();
  }

  public int compareTo(Object other) {
    String ownValue = this.getValue().toString();
    String otherValue = ((TypeInstance)other).getValue().toString();
    // Ordering ignores case and uses the stored values rather than the localized text, so "abc"
    // sorts before "ABD".
    return ownValue.compareToIgnoreCase(otherValue);
  }

}
