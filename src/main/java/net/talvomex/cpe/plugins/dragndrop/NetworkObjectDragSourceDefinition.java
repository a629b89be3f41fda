/*
 * Holds the network-object list settings read from attributes of a schema simple-type element in
 * the CPE namespace. The settings are listDocument, namespace, schemaVersion and tabbedNavigation,
 * which defaults to "TOP". There are also numbered groups listParentN, listNameN and
 * listAttributeNameN, counted from 0. Display names stay unset until updateDisplayNames is given a
 * prefix. The context stays null until setContext is called and is cleared again by dispose. A
 * single instance is shared by the simple type and its tree component, so changes made through one
 * are seen by the other.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

public class NetworkObjectDragSourceDefinition {

	private String listDocument;
	private String namespace;
	private String schemaVersion;
	private String tabbedNavigation;
	private ArrayList lists;
	private String displayRootName;
	private PluginContext context;

	public NetworkObjectDragSourceDefinition(Element simpleTypeDef,
											SchemaHeader header) {
		listDocument = simpleTypeDef.getAttributeValue("listDocument", header.getCpeNs());
		namespace = simpleTypeDef.getAttributeValue("namespace", header.getCpeNs());
		schemaVersion = simpleTypeDef.getAttributeValue("schemaVersion", header.getCpeNs());
		tabbedNavigation = simpleTypeDef.getAttributeValue("tabbedNavigation", header.getCpeNs(), "TOP");
		createDefinitionLists(simpleTypeDef, header);
	}

	/**
	 * Builds DefinitionLists for indexes 0, 1, 2 and so on, until the constructor throws because
	 * listParentN is missing. For example, listParent0 and listParent1 give two lists, while
	 * listParent0 and listParent2 give only one, because the gap at 1 stops the loop. Each call
	 * replaces the earlier lists.
	 */
	public void createDefinitionLists(Element simpleTypeDef, SchemaHeader header) {
		lists = new ArrayList();
		int loop = 0;
		try {
			for (;;) {
				lists.add(new DefinitionList(simpleTypeDef, header, String.valueOf(loop++)));
			}
		} catch (EndOfDefinitionListException expectedEventually) {}
	}

	public String getNamespace() {
		return namespace;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public String getListDocument() {
		return listDocument;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List getObjectDefinitions() {
		return lists;
	}

	public String getDisplayRootName() {
		return displayRootName;
	}

	public void setContext(PluginContext aContext) {
		context = aContext;
	}

	public PluginContext getContext() {
		return context;
	}

	public String getTabbedNavigation() {
		return tabbedNavigation;
	}

	public PolicyDescriptor getPolicyDescriptor() {
		return new PolicyDescriptor(namespace, schemaVersion, listDocument);
	}

	/**
	 * Refreshes the localized root name and the display names of all
	 * definition lists for the given name mapping prefix.
	 */
	public void updateDisplayNames(String nameMappingPrefix) {
		// With prefix "p", the root name key is "p.Root.Name".
		displayRootName = I18n.getSch(new StringBuffer(nameMappingPrefix).append(".").append("Root.Name").toString());
		Iterator listItr = lists.iterator();
		while (listItr.hasNext()) {
			((DefinitionList) listItr.next()).updateDisplayListName(nameMappingPrefix);
		}
	}

	public void dispose() {
		context = null;
	}

	/**
	 * One numbered group of list attributes.
	 */
	public class DefinitionList {

		private String listParent;
		private String listName;
		private String listAttributeName;
		private String displayListName = "";

		/**
		 * Only listParent must be present; listName and listAttributeName stay null when their
		 * attributes are missing.
		 */
		public DefinitionList(Element simpleTypeDef, SchemaHeader header, String order) {
			listParent = simpleTypeDef.getAttributeValue("listParent" + order, header.getCpeNs());
			if (listParent == null)//no more lists to process
				throw new EndOfDefinitionListException();
			listName = simpleTypeDef.getAttributeValue("listName" + order, header.getCpeNs());
			listAttributeName = simpleTypeDef.getAttributeValue("listAttributeName" + order, header.getCpeNs());
		}

		public void updateDisplayListName (String nameMappingPrefix) {
			// The key is prefix.listName.listAttributeName. StringBuffer.append writes a null part
			// as the text "null".
			displayListName =
				I18n.getSch(new StringBuffer(nameMappingPrefix).append(".").append(listName).append(".").append(listAttributeName).toString());
		}
		public String getDisplayListName() {
			return displayListName;
		}

		public String getListAttributeName() {
			return listAttributeName;
		}

		public String getListName() {
			return listName;
		}

		public String getListParent() {
			return listParent;
		}
	}

	/**
	 * Unchecked, and used only to end the loop in createDefinitionLists.
	 */
	private class EndOfDefinitionListException extends RuntimeException {}
}
