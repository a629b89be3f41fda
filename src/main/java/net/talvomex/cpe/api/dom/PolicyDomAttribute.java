/*
 * Declares a named attribute of a policy DOM element, with a raw value and a display value, its
 * parent and list-row elements, and listener registration; setValue can reject a value by throwing
 * ValidationException.
 */
package net.talvomex.cpe.api.dom;

import net.talvomex.cpe.type.ValidationException;

public interface PolicyDomAttribute {

	public String getValue();

    public String getDisplayValue();

    public String getName();

    public void addListener(PolicyDomListener listener);

    public void removeListener(PolicyDomListener listener);

    public PolicyDomElement getParent();

    public PolicyDomElement getParentListRowElement();

    public void addListListener(PolicyDomListener listener);

    public void removeListListener(PolicyDomListener listener);

    public void setValue(String value) throws ValidationException;
}
