/*
 * Declares a node of the policy DOM that can be walked to its parent, children and attributes,
 * edited by adding, updating or removing children, and watched through listeners.
 */
package net.talvomex.cpe.api.dom;

import java.util.List;

import org.jdom.Element;

public interface PolicyDomElement {

	/**
	 * Character codes for how an element was created, to compare with the char that getCreator
	 * returns.
	 */
	public final char CREATED_BY_ADD = 'A';
	public final char CREATED_BY_PASTE = 'P';

	public String getName();

	public List getChildren();

	public List getAttributes();

	public PolicyDomAttribute getAttribute(String name);
	
	public List getChildren(String relativeChildCriteria);

	public List getChildrenByRelativeName(String childName);

	public List getAllChildren(String childName);

	public String getXml();

	public String getNamespaceUri();

	public void addChild(String name, Element child);

	public void setSelectedChoice(String choiceName);

	/**
	 * Each singular and plural update or remove method picks the children it affects by a parent
	 * name and a primary key name and value.
	 */
	public void updateChild(String parentName, String primaryKeyName,
			String primaryKeyValue, Element toUpdateWith);

	public void updateChildren(String parentName, String primaryKeyName,
			String primaryKeyValue, Element toUpdateWith);

	public void removeChild(String parentName, String primaryKeyName,
			String primaryKeyValue);

	public void removeChildren(String parentName, String primaryKeyName,
			String primaryKeyValue);

	public void addListener(String relativeChildXPATH, PolicyDomListener listener);

	public void addListener(PolicyDomListener listener);

	public void removeListener(String name, PolicyDomListener listener);

	public PolicyDomElement getParent();

	public char getCreator();
}
