/*
 * Mirrors single-item changes from a source list into an extended list. Each callback takes the
 * changed item's XML element, rewrites its namespace and names to match the extended list via
 * modifyNames, applies it to the extended list and fires an item-changed event there. A
 * JDOMException or IOException skips the rest of that callback, including the event.
 */
package net.talvomex.cpe;

import java.io.IOException;
import java.util.Iterator;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListChangeListener;
import net.talvomex.cpe.model.ListPolicyElement;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ExtendedListChangeListener implements ListChangeListener {

	/**
	 * The list that receives mirrored changes; setExtendedListPolicyElement can repoint it at
	 * another list.
	 */
	private ListPolicyElement extendedList;
	/**
	 * Element name used by the source list; modifyNames renames elements with exactly this name to
	 * the extended list's name.
	 */
	private String sourceListName;

	public ExtendedListChangeListener(ListPolicyElement extendedList, String sourceListName) {
		this.extendedList = extendedList;
		this.sourceListName = sourceListName;
	}

	public void setExtendedListPolicyElement(ListPolicyElement extendedList) {
		this.extendedList = extendedList;
	}

	public ListPolicyElement getExtendedListPolicyElement() {
		return extendedList;
	}

	public void itemAdded(CompositePolicyElement item) {
		try {
			Element e = item.getXmlElement();
			modifyNames(e, sourceListName, extendedList);
			extendedList.addValuesFromParent(e);
			extendedList.fireItemChanged();
		} catch (JDOMException exception) {
			// Do nothing.
		} catch (IOException exception) {
			// Do nothing.
		}
	}

	public void itemRemoved(CompositePolicyElement item) {
		try {
			Element e = item.getXmlElement();
			modifyNames(e, sourceListName, extendedList);
			extendedList.removeMatchingCompositePolicyElementFromParent(e);
			extendedList.fireItemChanged();
		} catch (JDOMException exception) {
			// Do nothing.
		} catch (IOException exception) {
			// Do nothing.
		}
	}

	public void itemChanged(CompositePolicyElement item, Object oldKey) {
		try {
			Element e = item.getXmlElement();
			// The match is looked up by the key the item had before the edit, since the edit may
			// have changed the key; with no match, no values are applied but the event still
			// fires.
			CompositePolicyElement match = extendedList.get(oldKey);
			if (match != null) {
				modifyNames(e, sourceListName, extendedList);
				match.setValuesFromParent(e);
			}
			extendedList.fireItemChanged();
		} catch (JDOMException exception) {
			// Do nothing.
		} catch (IOException exception) {
			// Do nothing.
		}
	}

	/**
	 * Whole-list changes are not mirrored; only single-item events reach the extended list.
	 */
	public void listChanged(boolean requiresClear) {
		// Throw away.
	}

	/**
	 * Rewrites e and every descendant in place. Each element gets the namespace of the extended
	 * list's complex type, and only elements named exactly sourceListName are renamed. Example:
	 * with sourceListName "servers" and extended list "hosts", <servers><name/></servers> becomes
	 * <hosts><name/></hosts>, with both elements in the new namespace.
	 */
	public static void modifyNames(Element e, String sourceListName, ListPolicyElement extendedList) {
		String listName = extendedList.getName();
		e.setNamespace(extendedList.getComplexTypeElement().getNamespace());
		if (e.getName().equals(sourceListName)) {
			e.setName(listName);
		}
		Iterator i = e.getChildren().iterator();
		while (i.hasNext()) {
			modifyNames((Element) i.next(), sourceListName, extendedList);
		}
	}
}
