/*
 * Adds dragged network objects to the address or port columns of access-rule rows, and searches a
 * policy's rules for uses of a named object. A dropped value is a list of strings such as
 * "AddressGroupList web". The first word is mapped through elementMap to a rule element name, and
 * the second word becomes that element's value attribute. The result is wrapped in an AddressEntry
 * or PortEntry and appended to the Addresses or Ports list under the dropped column. findUsages
 * reads the same structure back, through the same elementMap, which the constructor fills before
 * either path runs.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.copyandpaste.ListImportHandler;
import net.talvomex.cpe.view.copyandpaste.TypeComponentTransferMemento;

import org.jdom.Element;

public class AccessRulesImportHandler extends ListImportHandler implements FindableNetworkObjectUsage {

	/**
	 * The public list names are the keys of elementMap: the first word of a dragged string, and
	 * the selectedType given to findUsages.
	 */
	public static final String ADDRESS_NAME_NETWORK_OBJECT_LIST = "AddressList";
	public static final String ADDRESS_GROUP_NETWORK_OBJECT_LIST = "AddressGroupList";
	public static final String DYNAMIC_ADDRESS_NETWORK_OBJECT_LIST = "DynamicAddressObjectList";

	public static final String PORT_NAME_NETWORK_OBJECT_LIST = "PortList";
	public static final String PORT_GROUP_NETWORK_OBJECT_LIST = "PortGroupList";

	/**
	 * These private names are the elementMap values, used as element names inside rule entries.
	 */
	private static final String DYNAMIC_ADDRESS_NAME_FW_LIST = "DynamicAddressName";
	private static final String ADDRESS_GROUP_FW_LIST = "AddressGroup";
	private static final String ADDRESS_NAME_FW_LIST = "AddressName";
	/**
	 * Name of the attribute that holds the object name; listContainsObject reads the same
	 * attribute through the literal "value".
	 */
	private static final String NETWORK_OBJECT_LIST_ITEM = "value";
	private static final String ADDRESS_NETWORK_OBJECT_LIST_ENTRY = "AddressEntry";

	/**
	 * Relative column names that isDroppableColumn accepts as drop targets.
	 */
	private static final String SOURCE_ADDRESS_CHOICE = "SourceAddress.choice";
	private static final String DEST_ADDRESS_CHOICE = "DestAddress.choice";
	private static final String DEST_PORT_CHOICE = "DestPort.choice";

	private static final String ADDRESS_NETWORK_OBJECTS_LIST = "Addresses";
	private static final String PORT_NETWORK_OBJECTS_LIST = "Ports";
	private static final String PORTS_NETWORK_OBJECTS_LIST_ENTRY = "PortEntry";

	private static final String PORT_NAME_FW_LIST = "PortName";
	private static final String PORT_GROUP_FW_LIST = "PortGroup";

	private static final String FWM_NAMESPACE = "http://www.talvomex.net/cml/NetworkProtector/fwm";

	/**
	 * Raw map from the five list names to rule element names; handleAddressImport,
	 * handlePortImport, isPortObject and listContainsObject all read it.
	 */
	private HashMap elementMap;

	public AccessRulesImportHandler(PluginContext context) {
		super(context);
		populateElementMap();
	}

	/**
	 * Returns true as soon as any offered flavor is one of the two memento flavors; an empty array
	 * gives false.
	 */
	public boolean canImport(DataFlavor[] flavors) {
		for (int i = 0; i < flavors.length; i++) {
			DataFlavor flavor = flavors[i];
			if (isAcceptableDataFlavor(flavor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A column that would refuse the drop refuses the paste too, before the rule is touched.
	 * The address flavor is tried first and an UnsupportedFlavorException from it falls through to
	 * the port flavor; if that flavor is missing too, its exception reaches the caller.
	 */
	public void handleImport(Transferable transferable,
			List rowDomElements, String columnRelativeName)
			throws UnsupportedFlavorException, IOException,
			ClassNotFoundException, ValidationException {
		// A transferable that offers the port flavor is judged as a port drop and may only land on
		// DestPort.choice; any other drop may only land on SourceAddress.choice or
		// DestAddress.choice.
		if (!isDroppableColumn(transferable.isDataFlavorSupported(PortObjectTransferMemento.DATA_FLAVOR), columnRelativeName))
			throw new ValidationException(columnRelativeName);
		try {
			handleAddressImport(transferable, rowDomElements,
					columnRelativeName);
		} catch (UnsupportedFlavorException noFlava) {
			handlePortImport(transferable, rowDomElements, columnRelativeName);
		}
	}

	private void handleAddressImport(Transferable transferable,
			List rowDomElements, String columnRelativeName)
			throws UnsupportedFlavorException, IOException {
		TypeComponentTransferMemento memento =
			(TypeComponentTransferMemento) transferable.
										getTransferData(
										TypeComponentTransferMemento.
										DATA_FLAVOR);
		// A null memento is turned into the flavor exception, so handleImport falls back to the
		// port path.
		if (memento == null)
			throw new UnsupportedFlavorException(TypeComponentTransferMemento.
											DATA_FLAVOR);
		// The component value must be a List. Each item's toString is split on single spaces, and
		// only the first two words are used.
		Iterator dragIter = ((List)memento.getTypeComponent().
											getValue()).
										iterator();
		while (dragIter.hasNext()) {
			String dragObject = dragIter.next().toString();
			String[] dragObjectArray = dragObject.split(" ");
			// Items whose first word is "null" are skipped. For "AddressList host1", the code
			// builds an AddressEntry holding an AddressName element with value="host1", in the FWM
			// namespace.
			if (!dragObjectArray[0].equals("null")) {
				String elementName = (String) elementMap.get(dragObjectArray[0]);
				String valueName = dragObjectArray[1];
				Element newAddressName = new Element(elementName, this.
						getNamespace());
				newAddressName.setAttribute(NETWORK_OBJECT_LIST_ITEM,
						valueName);
				Element newAddressEntry = new Element(ADDRESS_NETWORK_OBJECT_LIST_ENTRY,
						this.getNamespace());
				newAddressEntry.addContent(newAddressName);
				// The target list is looked up again for each item. When no row has the column,
				// the lookup gives null and the item is dropped without an error.
				PolicyDomElement innerList =
					getReferencedListOfNetworkObjects(rowDomElements,
													columnRelativeName,
													ADDRESS_NETWORK_OBJECTS_LIST);
				if (innerList != null) {
					innerList.addChild(ADDRESS_NETWORK_OBJECT_LIST_ENTRY,
							newAddressEntry);
				}
			}
		}
	}

	private void handlePortImport(Transferable transferable,
			List rowDomElements, String columnRelativeName)
			throws UnsupportedFlavorException, IOException {
		PortObjectTransferMemento memento =
			(PortObjectTransferMemento) transferable.
										getTransferData(
										PortObjectTransferMemento.
										DATA_FLAVOR);
		Iterator dragIter = ((List)memento.getTypeComponent().
											getValue()).iterator();
		while (dragIter.hasNext()) {
			String dragObject = dragIter.next().toString();
			String[] dragObjectArray = dragObject.split(" ");
			if (!dragObjectArray[0].equals("null")) {
				String elementName = (String) elementMap.get(dragObjectArray[0]);
				String valueName = dragObjectArray[1];
				Element newAddressName = new Element(elementName, this.
						getNamespace());
				newAddressName.setAttribute(NETWORK_OBJECT_LIST_ITEM,
						valueName);
				// The same construction as the address path, except that the wrapper is PortEntry
				// and the target list is Ports.
				Element newAddressEntry = new Element(PORTS_NETWORK_OBJECTS_LIST_ENTRY,
				this.getNamespace());
				newAddressEntry.addContent(newAddressName);
				PolicyDomElement innerList =
					getReferencedListOfNetworkObjects(rowDomElements,
													columnRelativeName,
													PORT_NETWORK_OBJECTS_LIST);
				if (innerList != null) {
					innerList.addChild(PORTS_NETWORK_OBJECTS_LIST_ENTRY,
									newAddressEntry);
				}
			}
		}
	}

	/**
	 * Applies the same column rule as handleImport while a drag is over a cell; the rows are not
	 * consulted.
	 */
	public boolean shouldRejectImport(DropTargetDragEvent dtde,
			List rowDomElements, String columnRelativeName) {
		if (isDroppableColumn(dtde.isDataFlavorSupported(PortObjectTransferMemento.DATA_FLAVOR), columnRelativeName))
			return false;
		else
			return true;
	}

	protected String getNamespace() {
		return FWM_NAMESPACE;
	}

	/**
	 * Only the first row that has any child under the column is used, and only its first child. If
	 * that child is not already the wanted list, setSelectedChoice switches the choice to it
	 * before returning. Rows with no such child are skipped, and null comes back if no row has
	 * one.
	 */
	private PolicyDomElement getReferencedListOfNetworkObjects(List rowDomElements,
															String columnRelativeName,
															String networkObjectList) {
		Iterator rows = rowDomElements.iterator();
		while (rows.hasNext()) {
			PolicyDomElement parentElement = (PolicyDomElement) rows.next();
			Iterator children =
				parentElement.getChildrenByRelativeName(columnRelativeName).
																		iterator();
			if (children.hasNext()) {
				PolicyDomElement innerElement = (PolicyDomElement) children.next();
				if (innerElement.getName().equals(networkObjectList)) {
					return innerElement;
				}
				else {
					innerElement.setSelectedChoice(networkObjectList);
					return innerElement;
				}
			}
		}
		return null;
	}

	/**
	 * Example: when port is false, "DestAddress.choice" gives true and "DestPort.choice" gives
	 * false. When port is true, only "DestPort.choice" gives true.
	 */
	private boolean isDroppableColumn(boolean port,
			String columnRelativeName) {
		if (port) {
			return (columnRelativeName.equals(DEST_PORT_CHOICE));
		}
		else {
			return ((columnRelativeName.equals(DEST_ADDRESS_CHOICE)) ||
					(columnRelativeName.equals(SOURCE_ADDRESS_CHOICE)));
		}
	}

	private boolean isAcceptableDataFlavor(DataFlavor flava) {
		return ((flava.equals(TypeComponentTransferMemento.DATA_FLAVOR)) ||
				flava.equals(PortObjectTransferMemento.DATA_FLAVOR));
	}

	/**
	 * Five pairs are stored: three address kinds and two port kinds. isPortObject tells them apart
	 * by value.
	 */
	private void populateElementMap() {
		this.elementMap = new HashMap();
		this.elementMap.put(ADDRESS_NAME_NETWORK_OBJECT_LIST, ADDRESS_NAME_FW_LIST);
		this.elementMap.put(ADDRESS_GROUP_NETWORK_OBJECT_LIST, ADDRESS_GROUP_FW_LIST);
		this.elementMap.put(DYNAMIC_ADDRESS_NETWORK_OBJECT_LIST, DYNAMIC_ADDRESS_NAME_FW_LIST);
		this.elementMap.put(PORT_NAME_NETWORK_OBJECT_LIST, PORT_NAME_FW_LIST);
		this.elementMap.put(PORT_GROUP_NETWORK_OBJECT_LIST, PORT_GROUP_FW_LIST);
	}

	/**
	 * Walks every Policy child of the ".policy" element and returns one memento per rule that uses
	 * the object, carrying the rule's RuleId and Comment. A PolicyDomException ends the walk and
	 * returns whatever was gathered so far, possibly an empty list.
	 */
	public List findUsages(PolicyDomPolicy policyDom,
						String selectedName,
						String selectedType) {
		List matchingRules = new ArrayList();
		try {
			PolicyDomElement policiesNode =
				policyDom.getPolicyDomElement(".policy");
			Iterator allRules = policiesNode.getAllChildren("Policy").iterator();
			while (allRules.hasNext()) {
				PolicyDomElement aRule = (PolicyDomElement) allRules.next();
				NetworkObjectUsageMemento object =
					ruleContainsObject(aRule, selectedName, selectedType);
				if (object != null) {
					object.setId(aRule.getAttribute("RuleId").getValue());
					object.setComment(aRule.getAttribute("Comment").getValue());
					matchingRules.add(object);
				}
			}
		} catch (PolicyDomException e) {
		}
		return matchingRules;
	}

	/**
	 * A port type searches only DestPort. Other types search both SourceAddress and DestAddress,
	 * and both flags can end up set on the same memento. The method returns null when nothing
	 * matched.
	 */
	private NetworkObjectUsageMemento ruleContainsObject(PolicyDomElement aRule,
														String selectedName,
														String selectedType) {
		boolean found = false;
		NetworkObjectUsageMemento foundObject = new NetworkObjectUsageMemento();
		if (isPortObject(selectedType)) {
			Iterator destPorts = aRule.getAllChildren("DestPort").iterator();
			if (portListContainsObject(selectedName, selectedType, destPorts)) {
				found = true;
				foundObject.setDestPort();
			}
		}
		else {
			Iterator sourceAddrs = aRule.getAllChildren("SourceAddress").iterator();
			if (addressListContainsObject(selectedName, selectedType, sourceAddrs)) {
				found = true;
				foundObject.setSrcAddr();
			}

			Iterator destAddrs = aRule.getAllChildren("DestAddress").iterator();
			if (addressListContainsObject(selectedName, selectedType, destAddrs)) {
				found = true;
				foundObject.setDestAddr();
			}
		}

		return (found ? foundObject : null);
	}

	/**
	 * The type must be one of the five elementMap keys; an unknown key gives a null name, and the
	 * equals call then throws NullPointerException.
	 */
	private boolean isPortObject(String type) {
		String name = (String) elementMap.get(type);
		return ((name.equals(PORT_GROUP_FW_LIST)) || (name.equals(PORT_NAME_FW_LIST)));
	}

	private boolean addressListContainsObject(String selectedName,
											String selectedType,
											Iterator addressIter) {
		return listContainsObject(selectedName, selectedType, addressIter,
									ADDRESS_NETWORK_OBJECTS_LIST,
									ADDRESS_NETWORK_OBJECT_LIST_ENTRY);
	}

	private boolean portListContainsObject(String selectedName,
											String selectedType,
											Iterator addressIter) {
		return listContainsObject(selectedName,
									selectedType,
									addressIter,
									PORT_NETWORK_OBJECTS_LIST,
									PORTS_NETWORK_OBJECTS_LIST_ENTRY);
	}

	/**
	 * Descends column element, then the list (Addresses or Ports), then each entry, then the
	 * children named elementMap.get(selectedType). It compares their value attribute exactly with
	 * selectedName and stops at the first match. For example, "PortList" with "http" matches
	 * Ports/PortEntry/PortName with value="http".
	 */
	private boolean listContainsObject(String selectedName,
										String selectedType,
										Iterator addressIter,
										String listName,
										String listEntryName) {
		while (addressIter.hasNext()) {
			PolicyDomElement sourceAddr =
				(PolicyDomElement) addressIter.next();

			Iterator objects =
				sourceAddr.getChildren(listName).
								iterator();
			while (objects.hasNext()) {
				PolicyDomElement object =
					(PolicyDomElement) objects.next();

				Iterator moreObjects =
					object.getChildren(listEntryName).
							iterator();
				while(moreObjects.hasNext()) {
					PolicyDomElement networkObjectList =
						(PolicyDomElement) moreObjects.next();
					Iterator networkObjects =
						networkObjectList.getChildren((String) elementMap.
																	get(selectedType)).
																			iterator();
					while (networkObjects.hasNext()) {
						PolicyDomElement networkObject =
							(PolicyDomElement) networkObjects.next();
						String name =
							networkObject.getAttribute("value").getValue();
						if (name.equals(selectedName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public String getRuleDescription() {
		return "Rule Order #";
	}

}
