/*
 * Handles drops onto content-filter rule rows and finds which rules use a given address object or
 * category. A drop is first read as a list of address objects, each turned into a SourceAddress
 * entry that wraps an AddressName, AddressGroup or DynamicAddressName element. If that flavor is
 * unavailable, the drop is read as categories, each added as a Category element with a number
 * attribute. Both kinds are added to the first row given. findUsages walks every Rule of the
 * policy and returns one usage record for each rule that holds the selected name.
 */
package net.talvomex.cpe.plugins.dragndrop.contentfilter;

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
import net.talvomex.cpe.plugins.dragndrop.FindableNetworkObjectUsage;
import net.talvomex.cpe.plugins.dragndrop.NetworkObjectUsageMemento;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.copyandpaste.ListImportHandler;
import net.talvomex.cpe.view.copyandpaste.TypeComponentTransferMemento;

import org.jdom.Element;

public class FilterRulesImportHandler extends ListImportHandler implements FindableNetworkObjectUsage {

	/**
	 * The next three constants are the drag-side list names; populateElementMap pairs each with
	 * one of the rule element names below.
	 */
	private static final String ADDRESS_NAME_NETWORK_OBJECT_LIST = "AddressList";
	private static final String ADDRESS_GROUP_NETWORK_OBJECT_LIST = "AddressGroupList";
	private static final String DYNAMIC_ADDRESS_NETWORK_OBJECT_LIST = "DynamicAddressObjectList";

	private static final String DYNAMIC_ADDRESS_NAME_FW_LIST = "DynamicAddressName";
	private static final String ADDRESS_GROUP_FW_LIST = "AddressGroup";
	private static final String ADDRESS_NAME_FW_LIST = "AddressName";

	/**
	 * Attribute that holds the object's name on each address element.
	 */
	private static final String NETWORK_OBJECT_LIST_ITEM = "value";

	private static final String ADDRESS_NETWORK_OBJECT_LIST_ENTRY = "SourceAddress";

	/**
	 * The same name serves both as the wrapper element built on import and as the child name used
	 * to add and look up entries.
	 */
	private static final String ADDRESS_NETWORK_OBJECTS_LIST = "SourceAddress";

    public static final String CATEGORY_LIST = "Category";
    /**
     * Attribute on a Category element that holds the category value.
     */
    private static final String CATEGORY_VALUE = "number";

    private static final String CFLT_NAMESPACE = "http://www.talvomex.net/cml/NetworkProtector/cflt";
	
	private HashMap elementMap;
	
	public FilterRulesImportHandler(PluginContext context) {
		super(context);
		populateElementMap();
	}
	
	/**
	 * Returns true as soon as any offered flavor is an address or category memento flavor.
	 */
	public boolean canImport(DataFlavor[] flavors) {
		for (int i=0; i<flavors.length; i++) {
			DataFlavor flavor = flavors[i];
			if (isAcceptableDataFlavor(flavor)) return true;
		}
		return false;
	}

	public void handleImport(Transferable transferable, List rowDomElements, String columnRelativeName) throws UnsupportedFlavorException, IOException,
			ClassNotFoundException, ValidationException {
		try {
            // The address read is attempted first; a missing address flavor surfaces as
            // UnsupportedFlavorException, which switches to the category read.
            handleAddressImport(transferable, rowDomElements, columnRelativeName);
        }
        catch (UnsupportedFlavorException noFlava) {
            handleCategoryImport(transferable, rowDomElements, columnRelativeName);
        }
	}

    private void handleAddressImport(Transferable transferable, List rowDomElements, String columnRelativeName) throws UnsupportedFlavorException, IOException {
        TypeComponentTransferMemento memento = (TypeComponentTransferMemento) transferable.getTransferData(TypeComponentTransferMemento.DATA_FLAVOR);
        if(memento == null) throw new UnsupportedFlavorException(TypeComponentTransferMemento.DATA_FLAVOR);

        Iterator dragIter = ((List)memento.getTypeComponent().getValue()).iterator();
        while(dragIter.hasNext()) {
            String dragObject = dragIter.next().toString();
            // Each dragged value is "<list> <name>"; for example, "AddressGroupList web" becomes
            // AddressGroup value="web" inside a SourceAddress entry.
            String[] dragObjectParts = dragObject.split(" ");
            // Values whose list part is "null" are skipped.
            if(dragObjectParts[0].equals("null")) continue;
            String elementName = (String)elementMap.get(dragObjectParts[0]);
            String valueName = dragObjectParts[1];

            Element newAddressName = new Element(elementName, CFLT_NAMESPACE);
            newAddressName.setAttribute(NETWORK_OBJECT_LIST_ITEM, valueName);
            Element newAddressEntry = new Element(ADDRESS_NETWORK_OBJECT_LIST_ENTRY, CFLT_NAMESPACE);
            newAddressEntry.addContent(newAddressName);

            // The same first row receives every dropped entry, and nothing is added when no rows
            // are given.
            PolicyDomElement addrList = getAddressList(rowDomElements, columnRelativeName, ADDRESS_NETWORK_OBJECTS_LIST);
            if(addrList != null) addrList.addChild(ADDRESS_NETWORK_OBJECTS_LIST, newAddressEntry);
        }
    }

    private void handleCategoryImport(Transferable transferable, List rowDomElements, String columnRelativeName) throws UnsupportedFlavorException, IOException {
        CategoryTransferMemento memento = (CategoryTransferMemento) transferable.getTransferData(CategoryTransferMemento.DATA_FLAVOR);
        if(memento == null) throw new UnsupportedFlavorException(CategoryTransferMemento.DATA_FLAVOR);

        Iterator dragIter = ((List)memento.getTypeComponent().getValue()).iterator();
        while(dragIter.hasNext()) {
            String dragObject = dragIter.next().toString();
            // Each dragged value is split on "~" and only its first part is kept; for example,
            // "12~News" yields number="12".
            String[] dragObjectParts = dragObject.split("~");
            if(dragObjectParts[0].equals("null")) continue;
            String elementName = CATEGORY_LIST;
            String value = dragObjectParts[0];

            Element newCategory = new Element(elementName, CFLT_NAMESPACE);
            newCategory.setAttribute(CATEGORY_VALUE, value);

            PolicyDomElement addrList = getAddressList(rowDomElements, columnRelativeName, CATEGORY_LIST);
            if(addrList != null) {
                addrList.addChild(CATEGORY_LIST, newCategory);
            }
        }
    }

	public boolean shouldRejectImport(DropTargetDragEvent dtde, List rowDomElements, String columnRelativeName) {
		// A drop is rejected unless the target column matches the dragged kind.
		if(isDroppableColumn(dtde, columnRelativeName)) return false;
		else return true;
	}
	
	private PolicyDomElement getAddressList(List rowDomElements, String columnRelativeName, String networkObjectList) {
		// The first row element is used as the parent for new entries
		Iterator rows = rowDomElements.iterator();
		if(rows.hasNext()) {
			PolicyDomElement parentElement = (PolicyDomElement)rows.next();
			return parentElement;
		}
		return null;
		
	}

	private boolean isDroppableColumn(DropTargetDragEvent dtde, String columnRelativeName) {
        // Category drags may land only on the Category column; every other drag may land only on
        // the SourceAddress column.
        if(dtde.isDataFlavorSupported(CategoryTransferMemento.DATA_FLAVOR)) {
            return columnRelativeName.equals(CATEGORY_LIST);
        }
		return columnRelativeName.equals(ADDRESS_NETWORK_OBJECTS_LIST);
	}
	
	private boolean isAcceptableDataFlavor(DataFlavor flava) {
		return flava.equals(TypeComponentTransferMemento.DATA_FLAVOR) ||
               flava.equals(CategoryTransferMemento.DATA_FLAVOR);
	}
	
	private void populateElementMap() {
		elementMap = new HashMap();
		elementMap.put(ADDRESS_NAME_NETWORK_OBJECT_LIST, ADDRESS_NAME_FW_LIST);
		elementMap.put(ADDRESS_GROUP_NETWORK_OBJECT_LIST, ADDRESS_GROUP_FW_LIST);
		elementMap.put(DYNAMIC_ADDRESS_NETWORK_OBJECT_LIST, DYNAMIC_ADDRESS_NAME_FW_LIST);
	}

	public List findUsages(PolicyDomPolicy policyDom, String selectedName, String selectedType) {
		List matchingRules = new ArrayList();
		try {
			// A PolicyDomException is swallowed, so the caller gets the rules matched so far,
			// possibly none.
			PolicyDomElement policy = policyDom.getPolicyDomElement(".policy");
			List allRules = policy.getAllChildren("Rule");
			Iterator allRulesIter = allRules.iterator();
			while(allRulesIter.hasNext()) {
				PolicyDomElement aRule = (PolicyDomElement)allRulesIter.next();
				NetworkObjectUsageMemento object = ruleContainsObject(aRule, selectedName, selectedType);
				if(object != null) {
					// Each usage record is labelled with the rule's Name and Comment attributes.
					object.setId(aRule.getAttribute("Name").getValue());
					object.setComment(aRule.getAttribute("Comment").getValue());
					matchingRules.add(object);
				}
			}
		} catch (PolicyDomException e) {
		}
		return matchingRules;
	}

	private NetworkObjectUsageMemento ruleContainsObject(PolicyDomElement aRule, String selectedName, String selectedType) {
		boolean found = false;
		NetworkObjectUsageMemento foundObject = new NetworkObjectUsageMemento();
		// The selected type chooses the search: "Category" compares category numbers, and any
		// other type searches the source address entries.
		if(isCategory(selectedType)) {
            List categories = aRule.getAllChildren(CATEGORY_LIST);
            Iterator categoryIter = categories.iterator();

            if(categoryListContainsObject(selectedName, categoryIter)) {
                        found = true;
                        foundObject.setFilterCategory();
                    }
        }
		else {
			List sourceAddrs = aRule.getAllChildren(ADDRESS_NETWORK_OBJECTS_LIST);
            if(addressListContainsObject(selectedName, sourceAddrs)) {
                found = true;
                foundObject.setSrcAddr();
            }
		}
		return found ? foundObject : null;
	}

    private boolean isCategory(String selectedType) {
        return selectedType.equals(CATEGORY_LIST);
    }
	private boolean addressListContainsObject(String selectedName, List address) {
		// Each scan is given a fresh iterator, because the previous one has been used up. The
		// scans run in the order dynamic, group, plain name, and stop at the first hit.
		return listContainsObject(selectedName, address.iterator(), DYNAMIC_ADDRESS_NAME_FW_LIST, ADDRESS_NETWORK_OBJECTS_LIST) ||
			   listContainsObject(selectedName, address.iterator(), ADDRESS_GROUP_FW_LIST, ADDRESS_NETWORK_OBJECTS_LIST) ||
			   listContainsObject(selectedName, address.iterator(), ADDRESS_NAME_FW_LIST, ADDRESS_NETWORK_OBJECTS_LIST);
	}

    private boolean categoryListContainsObject(String selectedName, Iterator categoryIter) {
        while(categoryIter.hasNext()) {
            PolicyDomElement category = (PolicyDomElement)categoryIter.next();
            String nameInList = category.getAttribute(CATEGORY_VALUE).getValue();
            // The match is exact and case-sensitive.
            if(selectedName.equals(nameInList))  return true;
        }
        return false;
    }

    private boolean listContainsObject(String selectedName, Iterator addressIter, String listName, String listEntryName) {
		while(addressIter.hasNext()) {
			PolicyDomElement sourceAddr = (PolicyDomElement)addressIter.next();
			// Only children with the given element name are compared, across every SourceAddress
			// entry of the rule.
			List objects = sourceAddr.getChildren(listName);
			Iterator objectsIter = objects.iterator();
			while(objectsIter.hasNext()) {
				PolicyDomElement networkObject = (PolicyDomElement)objectsIter.next();
				String name = networkObject.getAttribute(NETWORK_OBJECT_LIST_ITEM).getValue();
				if(name.equals(selectedName)) return true;
			}
		}
		return false;
	}
	
	/**
	 * This fixed text is the label for the rule column in usage results.
	 */
	public String getRuleDescription() {
		return "Rule Name";
	}

}
