/*
 * Models a list-valued policy element whose rows are CompositePolicyElement objects built from the
 * JDOM children that carry this element's name and schema namespace. Rows are held in list order
 * and indexed by key in cpeMap. Every add, remove or move keeps the dirty bit, ordinals, mutex
 * booleans and the range-error state in step. Values arrive by replacing (setValuesFromParent), by
 * merging a parent element (setInitialValuesFromParent, which marks rows "added" or "removed"), or
 * by copying or merging another ListPolicyElement, which matches rows through editUniqueIdMap and
 * removedCpeUniqueIds. lastChanceInit must run after construction: it validates the schema, sets
 * initialized so later rows are initialized one by one, and installs the dependency and
 * remove/edit veto listeners.
 */
package net.talvomex.cpe.model;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.talvomex.cpe.CollectionsUtil;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.plugins.GuidTypeInstance;
import net.talvomex.cpe.schema.CategoryGroupMap;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.schema.FilterParser;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.Matchable;
import net.talvomex.cpe.type.PatternSet;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.SinglePattern;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.DefaultRenderingValue;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.cpe.view.ListPolicyElementTableModel;
import net.talvomex.cpe.view.ListRenderingValue;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.cpe.view.Visitor;
import net.talvomex.util.LongestCommonSubsequence;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ListPolicyElement extends AbstractCompositePolicyElement {
	/**
	 * Prefix of every row unique id made by UniqueId.getUniqueId, which puts this separator in
	 * front of the number it computes.
	 */
	public static final String UNIQUE_ID_SEPARATOR = "#";
	
	/**
	 * Authoritative row order, which views and ordinals follow; cpeMap only indexes these same row
	 * objects by key.
	 */
	protected final List compositePolicyElements = new ArrayList(0);
	/**
	 * Row key to row, used by getMatchingCompositePolicyElement and get(Object). Rows with equal
	 * keys share one entry, and removeFromMap points that entry at a surviving row when one is
	 * removed.
	 */
	protected Map cpeMap = new HashMap(0);
	private String containingComplexTypeName;
	/**
	 * Seeded with this list's hashCode; each getUniqueId call hands out a new suffix to a row,
	 * template or multi-edit row.
	 */
	private UniqueId uniqueId = new UniqueId(hashCode());	
	/**
	 * Set the first time a parent element supplies this list's child, so every later
	 * setValuesFromParent call clears the rows even when the new parent has no such child.
	 */
	private boolean initialValuesCleared = false;
	/**
	 * Gates initializeNewElement. Before it is set, new rows get no dirty-bit reference and no
	 * lastChanceInit of their own. It is set by lastChanceInit and by cleanupAfterValueChange.
	 */
	private boolean initialized;
	private TypeInstance dependeeInstance;
	protected ListPolicyElementController controller;
	/**
	 * Built lazily and cached on first use; tableFilters holds the row filters followed by every
	 * child column filter.
	 */
	private List rowFilters, tableFilters;
	private static final String REMOVE_WARNING_KEY = "removeWarning";
	private static final String WARNING_ATTR_KEY = "warningAttr";
	private static final String EDIT_WARNING_KEY = "editWarning";
	private List listChangeListeners = new ArrayList(9); 
    /**
     * Unique ids of rows taken out through remove(int). removeDeletedRows on another list reads
     * them so it can delete the same rows there.
     */
    private List removedCpeUniqueIds = new ArrayList(9);
    /**
     * Created lazily, filled through recordEditUniqueId and dropped by cleanupAfterValueChange.
     * updateMatchingCpe and removeByUniqueId look rows up by unique id here.
     */
    private Map editUniqueIdMap;
    /**
     * Set by cleanupAfterValueChange; once true, setInitialValuesFromParent merges instead of
     * replacing.
     */
    private boolean valuesSet;
	
	/**
	 * complexTypeElement must be assigned before the schema's initial values are added, because
	 * adding reads isOrderedList and the namespace from it. initialized is still false here, so
	 * these rows are not lastChanceInit'ed now. The range check then posts or clears the error
	 * state for the starting count.
	 */
	public ListPolicyElement(
		PolicyElement parent,
		ComplexTypeElement ctElement,
		String containingComplexTypeName)
		throws InvalidSchemaException {
		super(parent, ctElement, containingComplexTypeName);
		complexTypeElement = ctElement;
		this.containingComplexTypeName = containingComplexTypeName;
		addValuesFromCollection(complexTypeElement.getInitialValues());
		checkForRangeError();
	}
	
	/**
	 * The display column is validated before superclass initialization so a bad schema throws
	 * early. initialized is set only after super.lastChanceInit, so rows added from then on are
	 * initialized individually. Listeners are attached last, once the parent's type instances
	 * exist.
	 */
	public void lastChanceInit() {
		checkForValidDisplayColumn();
		super.lastChanceInit();
		initialized = true;
		setupDependencyListener();
		setupRemoveEditListener();
	}
	
	/**
	 * Rows are compared by size and membership only, so row order does not affect equality.
	 */
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!disqualifyingEquals(obj)) {
			return false;
		}	
		ListPolicyElement other = (ListPolicyElement) obj;
		if(compositePolicyElements.size() != other.compositePolicyElements.size()) {
			return false;
		}
		Iterator it = compositePolicyElements.iterator();
		while(it.hasNext()) {
			if(!other.compositePolicyElements.contains(it.next())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a throwaway template row to check that the schema's display column and display filter
	 * attribute name real child elements. The template is disposed on each path, including before
	 * either throw.
	 */
	private void checkForValidDisplayColumn() throws InvalidSchemaException {
		String col = complexTypeElement.getDisplayColumn();
		CompositePolicyElement template = createTemplateElement();
		if(col != null && template.getChildElement(col) == null) {
			template.dispose();
			throw new InvalidSchemaException(I18n.getEx("BadSchema.InvalidDisplayColumn", col,
				getFullyQualifiedName()));
		}	
		String filter = complexTypeElement.getDisplayFilterAttribute();
		if(filter != null && template.getChildElement(filter) == null) {
			template.dispose();
			throw new InvalidSchemaException(I18n.getEx("BadSchema.InvalidFilterAttribute", filter,
				getFullyQualifiedName()));			
		}
		template.dispose();
	}

	/**
	 * Acts only when the list is required just while enabled and a dependency is defined. It
	 * listens to the parent's TypeInstance named by the dependency and rechecks the range on each
	 * change. It returns quietly when there is no parent or no such instance.
	 */
	private void setupDependencyListener() {
		DependencyDefinition dep = complexTypeElement.getDependencyDefinition();
		if(!complexTypeElement.isOnlyRequiredWhenEnabled() || dep == null) {
			return;
		}
		CompositePolicyElement parent = (CompositePolicyElement) getParent();
		if(parent == null) {
			return;
		}
		dependeeInstance = parent.getTypeInstance(dep.getDependency());
		if(dependeeInstance == null) {
			return;
		}
		dependeeInstance.addListener(new PolicyDomListenerAdapter() {
			public void itemChanged() {
				checkForRangeError();				
			}			
		});
	}

	private void setupRemoveEditListener() {
		addListener(new PolicyDomListenerAdapter() {
			// Vetoes removal when the removeWarning GUI property is non-empty and the row has the
			// attribute named by warningAttr; that attribute's value fills placeholder {0} of the
			// warning.
			public void aboutToRemove(PolicyDomElement cpe) throws PolicyDomVetoException {
				String warning = getGuiProperty(REMOVE_WARNING_KEY);
				PolicyDomAttribute attr = cpe.getAttribute(getGuiProperty(WARNING_ATTR_KEY));
				if(warning.length() > 0 && attr != null) {
					String message = MessageFormat.format(warning, new Object[] {attr.getValue()});
					throw new PolicyDomVetoException(message, true);
				}								
			}
			
			// The row adapter must wrap a MultipleCompositePolicyElement. The selection is first
			// narrowed through the controller, and then the editWarning veto is applied. Only when
			// neither vetoes is aboutToEdit forwarded to each selected row, so a row can still
			// veto the edit.
			public void aboutToEdit(PolicyDomElement row, List rows, int indices[]) throws
				PolicyDomVetoException {
				MultipleCompositePolicyElement editCpe = (MultipleCompositePolicyElement)
					((CompositePolicyElementDomAdapter) row).getCompositePolicyElement();
				verifyEditable(editCpe);
				String warning = getGuiProperty(EDIT_WARNING_KEY);
				String attrValStr = getAttributesString(editCpe);
				if(warning.length() > 0 && attrValStr != null) {
					String message = MessageFormat.format(warning, new Object[] {attrValStr});
					throw new PolicyDomVetoException(message, true);
				}
				for(Iterator it = editCpe.getSelectedElements().iterator(); it.hasNext(); ) {
					CompositePolicyElement cpe = (CompositePolicyElement) it.next();
					cpe.fireAboutToEdit(editCpe);
				}
			}
			
			// Joins the warningAttr value of each selected row with ", ". For example, rows whose
			// value is x and y give "x, y". It returns null when no warning attribute is
			// configured or nothing is selected, which suppresses the edit warning.
			private String getAttributesString(MultipleCompositePolicyElement emCpe) {
				String attr = getGuiProperty(WARNING_ATTR_KEY);
				List elements = emCpe.getSelectedElements();
				if(attr == null || attr.length() < 1 || elements.isEmpty()) {
					return null;
				}
				StringBuffer buf = new StringBuffer(25);
				for(Iterator it = elements.iterator(); it.hasNext(); ) {
					CompositePolicyElement cpe = (CompositePolicyElement) it.next();					
					buf.append(cpe.getTypeInstance(attr).getValue().toString());
					if(it.hasNext()) {
						buf.append(", ");
					}
				}
				return buf.toString();
			}
						
			// Replaces the multi-edit row's selection with the rows at the indices that the
			// controller's filterNonEditable returns for the selected model rows; it does nothing
			// without a controller.
			private void verifyEditable(MultipleCompositePolicyElement emCpe) {
				if(controller == null) {
					return;
				}
				int unEditable[] =
					controller.filterNonEditable(emCpe.getModelRows());
				emCpe.setSelected(get(unEditable), unEditable);
			}			
		});
	}

    /**
     * True once values were replaced or merged here, or when the superclass reports values set.
     */
    public boolean haveValuesBeenSet() {
        return valuesSet || super.haveValuesBeenSet();
    }

	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

	public int getMaximum() {
		return complexTypeElement.getMaxOccurs();
	}

	public int getMinimum() {
		return complexTypeElement.getMinOccurs();
	}
	
	public String getSplitPaneComponent() {
		return complexTypeElement.getSplitPaneComponent();
	}

	public String getSplitPaneComponentAlign() {
		return complexTypeElement.getSplitPaneComponentAlign();
	}
	
	public boolean allowEdit() {
		return complexTypeElement.allowEditListItems();
	}
	
	public boolean allowMultiEdit() {
		return complexTypeElement.allowMultiEdit();
	}
	
	public boolean allowAdd() {
		return complexTypeElement.allowAddToList();
	}
	
	public boolean allowDelete() {
		return complexTypeElement.allowDeleteFromList();
	}
	
	public boolean isOrderedList() {
		return complexTypeElement.isOrderedList();
	}
	
	public boolean isGridList() {
		return complexTypeElement.isGridList();
	}
	
	public String getOrdinalSectionListParent() {
		return complexTypeElement.getOrdinalSectionListParent();
	}
	
	public boolean shouldRenderVertically() {
		return complexTypeElement.shouldRenderVertically();
	}

	public boolean isMutexList() {
		return complexTypeElement.isMutexList();
	}	
	
	public boolean canBeAddedTo() {
		return allowAdd();
	}

	/**
	 * Rows build their fully qualified names from this list's prefix, not from a name of their
	 * own.
	 */
	protected String getFullyQualifiedNameForChild() {
		return getFullyQualifiedPrefix();
	}
	
	protected String getFullyQualifiedNameWithoutUnqiueIdForChild() {
		return getFullyQualifiedPrefixWithoutUniqueId();
	}

	public Iterator getElements() {
		return compositePolicyElements.iterator();
	}

	public boolean shouldForceParentToBeLeaf() {
		return false;
	}

	/**
	 * A list has no visible type instances of its own; it returns the shared immutable empty list.
	 */
	public List collectVisibleTypeInstances() {
		return Collections.EMPTY_LIST;
	}

	public int size() {
		return compositePolicyElements.size();
	}
	
	public CompositePolicyElement get(int index) {
		return (CompositePolicyElement) compositePolicyElements.get(index);
	}
	
	/**
	 * Rows come back in the order of the given indices; an index out of range throws from
	 * List.get.
	 */
	public List get(int[] indices) {
		List ret = new ArrayList(16);
		for(int i = 0, n = indices.length; i < n; ++i) {
			ret.add(get(indices[i]));
		}
		return ret;
	}
	
	public CompositePolicyElement get(Object key) {
		return (CompositePolicyElement) cpeMap.get(key);
	}

	/**
	 * Only asks the listeners, including the warning listener from setupRemoveEditListener; a
	 * PolicyDomVetoException stops the caller before anything is removed.
	 */
	public void verifyRemoval(int index) throws PolicyDomVetoException {
		CompositePolicyElement cpe = get(index);
		fireAboutToRemove(new CompositePolicyElementDomAdapter(cpe));
	}

	public void verifyAddition(CompositePolicyElement cpe) throws PolicyDomVetoException {
		fireAboutToAdd(new CompositePolicyElementDomAdapter(cpe));
	}

	public void verifyEdit(MultipleCompositePolicyElement cpe) throws
		PolicyDomVetoException {
		fireAboutToEdit(cpe);
	}
	
	public CompositePolicyElement createAndAddNewElement() {
		return addElement(createNewElement());
	}
	
	public CompositePolicyElement addElement(CompositePolicyElement element) {
		return addElement(compositePolicyElements.size(), element);
	}
	
	/**
	 * Step order: insert into the list, update the key map and derived state, notify list change
	 * listeners, and only then register domListener. From then on, each edit inside the row is
	 * re-fired as a change of this list.
	 */
	public CompositePolicyElement addElement(int index, CompositePolicyElement element) {
		compositePolicyElements.add(index, element);
		updateCpeAfterAdd(element);
		fireItemAdded(element);
		element.addListener(domListener);		
        return element;
	}
	
	/**
	 * Keeps derived state in step after an insertion: key index, enabled state, dirty bit, mutex
	 * exclusivity (a true mutex value on the new row clears the same attribute on the other rows),
	 * ordinal renumbering, range check and a change event.
	 */
	protected CompositePolicyElement updateCpeAfterAdd(CompositePolicyElement element) {
		cpeMap.put(element.getKey(), element);
		element.refreshEnabledState();	
		setDirtyBit();
		updateMutexBooleans(element);
		updateOrdinalsToListOrder();
		checkForRangeError();
		fireItemChanged();		
        return element;
	}
	
	/**
	 * Optional means required only when enabled and currently disabled; in that state the minimum
	 * is not enforced.
	 */
	private boolean isOptional() {
		return complexTypeElement.isOnlyRequiredWhenEnabled() && !isEnabled();
	}

	/**
	 * Integer.MAX_VALUE means unbounded. For example, with min 1 and max 3, zero rows is under
	 * (unless optional) and four rows is over.
	 */
	private boolean isOverMaximum(int numItems) {
		return getMaximum() == Integer.MAX_VALUE ? false :
			numItems > getMaximum();
	}

	private boolean isUnderMinimum(int numItems) {
		return numItems < getMinimum() && !isOptional();
	}

	private boolean isOutOfRange(int numItems) {
		return isOverMaximum(numItems) || isUnderMinimum(numItems);
	}

	/**
	 * Skipped while suppressed or in mixed state, which leaves any earlier error state as it is.
	 */
	private void checkForRangeError() {
		if(isSuppressed() || isMixed()) {
			return;
		}
		checkForRangeError(size(), this);
	}

	/**
	 * Posts the "error" state with a message built from the count, or clears it when the count
	 * fits.
	 */
	private void checkForRangeError(int numItems, Object value) {
		if(isOutOfRange(numItems)) {
			postState("error", getOutOfRangeErrorMessage(numItems));
		} else {
			clearState("error");
		}
	}
	
	/**
	 * When unbounded, the message gets (min, count); otherwise it gets (min, max, count). For
	 * example, min 1, max 3 and 4 rows give the arguments 1, 3, 4.
	 */
	private String getOutOfRangeErrorMessage(int numItems) {
		int max = getMaximum();
		if(max == Integer.MAX_VALUE) {
			return I18n.getEx("ListPolicyElement.OutOfRangeUnbounded",
				new Integer(getMinimum()), new Integer(numItems));
		} else {
			return I18n.getEx("ListPolicyElement.OutOfRange",
				new Integer(getMinimum()), new Integer(max), new Integer(numItems));					
		}
	}

	public CompositePolicyElement createTemplateElement() {
		return createTemplateElement(this);
	}

	/**
	 * Each template consumes a unique id and gets its own fresh DirtyBit, so edits to a template
	 * never set this list's dirty bit.
	 */
	public CompositePolicyElement createTemplateElement(PolicyElement parent) {
		CompositePolicyElement ret = new CompositePolicyElement(parent, complexTypeElement,
			containingComplexTypeName, uniqueId.getUniqueId());
		ret.setDirtyBitRefRecursively(new DirtyBit());
        return ret;
	}

    /**
     * Builds a detached list (null parent) on the same schema element and fills it from the given
     * parent element; the list's schema initial values are added first by the constructor.
     */
    public ListPolicyElement createTemplateListPolicyElement(Element parent) {
        ListPolicyElement ret = new ListPolicyElement(null, complexTypeElement,
            containingComplexTypeName);
        ret.setValuesFromParent(parent);
        return ret;
    }

	/**
	 * Row with neither values nor initialization; it carries this list's display attribute and
	 * tree visibility, and the caller must still set values and initialize it.
	 */
	public CompositePolicyElement createNewElementWithoutInit() {
		CompositePolicyElement ret = new CompositePolicyElement(this, complexTypeElement,
			containingComplexTypeName, uniqueId.getUniqueId(), shouldShowInTree);
		ret.setDisplayAttribute(displayAttribute);
		return ret;
	}

	/**
	 * Row for merged-in data: it uses the given (secondary) complex type element and the extra
	 * true constructor flag, and takes its values from the element right away.
	 */
	private CompositePolicyElement createAddedElementWithoutInit(
		Element value, ComplexTypeElement cte) {
		CompositePolicyElement ret = new CompositePolicyElement(this, cte,
			containingComplexTypeName, uniqueId.getUniqueId(), shouldShowInTree,
			true);
		ret.setDisplayAttribute(displayAttribute);
		ret.setValues(value);		
		return ret;		
	}
	
	public CompositePolicyElement createNewElementWithoutInit(Element parent) {
		CompositePolicyElement ret = createNewElementWithoutInit();
		ret.setValues(parent);
		return ret;
	}
	
	/**
	 * Wraps the rows at the given indices in one multi-edit row. A lone row in "added" state is
	 * edited with the secondary complex type element instead of the main one.
	 */
	public MultipleCompositePolicyElement createNewElementWithoutInit(int indices[]) throws
		JDOMException, IOException {
		List elements = getElementsToEdit(indices);
		MultipleCompositePolicyElement ret = new MultipleCompositePolicyElement(this,
			getComplexTypeElementForEdit(elements), containingComplexTypeName,
			uniqueId.getUniqueId(), elements, indices);
		ret.setDisplayAttribute(displayAttribute);
		return ret;	
	}

	private ComplexTypeElement getComplexTypeElementForEdit(List elements) {
		if(elements.size() == 1 && ((CompositePolicyElement) elements.get(0)).isInState(
			"added")) {
			return getSecondaryComplexTypeElement(complexTypeElement);
		} else {
			return complexTypeElement;
		}
	}
	
	protected List getElementsToEdit(int indices[]) {
		return get(indices);
	}
	
	/**
	 * Fully prepared row: default values (setValues(null)), this list's dirty bit shared
	 * recursively, and lastChanceInit done; it is not added to the list.
	 */
	public CompositePolicyElement createNewElement() {
		CompositePolicyElement ret = createNewElementWithoutInit();
		ret.setValues(null);
		ret.setDirtyBitRefRecursively(dirtyBit);
		ret.lastChanceInit();
		return ret;
	}

	public MultipleCompositePolicyElement createNewElement(int indices[]) throws
		JDOMException, IOException {
		MultipleCompositePolicyElement ret = createNewElementWithoutInit(indices);
		ret.setDirtyBitRefRecursively(dirtyBit);
		ret.lastChanceInit();
		return ret;
	}
	
	/**
	 * Each call consumes a unique-id suffix, so two prefixes from the same list never repeat.
	 */
	protected String createUniqueInstancePrefix() {
		return new StringBuffer(getFullyQualifiedPrefix()).append(uniqueId.getUniqueId()).toString();
	}

	public CategoryGroupMap getGroupMap() {
		return complexTypeElement.getGroupMap();
	}

	/**
	 * Removes and disposes every row without firing removal events or recording unique ids, unlike
	 * remove(int).
	 */
	protected void clearCompositePolicyElements() {
		for(Iterator it = compositePolicyElements.iterator(); it.hasNext();) {
			CompositePolicyElement cpe = (CompositePolicyElement) it.next();
			it.remove();
			cpe.dispose();
		}
		cpeMap.clear();
	}
	
	/**
	 * Removing from the last index down keeps the remaining indices valid; each removal fires its
	 * event and records its unique id.
	 */
	public void removeAll() {
		for(int i = size() - 1; i >= 0; --i) {
			remove(i);
		}
	}
	
	/**
	 * Indices are processed last to first, so ascending input works. For example, [1, 3] removes 3
	 * and then 1; removing 1 first would have shifted row 3 to index 2. One change event follows
	 * the whole batch.
	 */
	public void remove(int indices[]) {
		for(int i = indices.length - 1; i >= 0; --i) {
			remove(indices[i]);
		}
		fireItemChanged();
	}

	/**
	 * The unique id is recorded before cleanup so a list merged from this one can replay the
	 * deletion.
	 */
	protected void remove(int index) {
		CompositePolicyElement cpe = (CompositePolicyElement) compositePolicyElements.remove(index);
        removedCpeUniqueIds.add(cpe.getUniqueId());
		updateAfterRemove(cpe);
		fireItemRemoved(cpe);
	}

	protected void updateAfterRemove(CompositePolicyElement cpe) {
		removeFromMap(cpe);
		cpe.dispose();
		setDirtyBit();		
		updateOrdinalsToListOrder();
		checkForRangeError();
	}
	
	/**
	 * Drops the row's key entry. Without primary key attributes, several rows may share a key, so
	 * the first remaining displayable row with that key takes the entry over.
	 */
	private void removeFromMap(CompositePolicyElement cpe) {
		Object key = cpe.getKey();
		cpeMap.remove(key);
		if(cpe.getPrimaryKeyAttributeNames().isEmpty()) {
			// if not primary key, need to be sure another instance of this key doesn't exist
			for(Iterator it = getDisplayableElements(); it.hasNext();) {
				CompositePolicyElement testCpe = (CompositePolicyElement) it.next();
				if(testCpe.getKey().equals(key)) {
					cpeMap.put(testCpe.getKey(), testCpe);
					return;
				}
			}		
		}
	}
	
	/**
	 * After the move, ordinals are renumbered and every GUID instance of the row now at toIndex is
	 * reset.
	 */
	public void move(int fromIndex, int toIndex) {
		moveListItem(fromIndex, toIndex);
		updateOrdinalsToListOrder();
		updateGuids(toIndex);
	}

	protected void moveListItem(int fromIndex, int toIndex) {
		CollectionsUtil.moveListItem(compositePolicyElements, fromIndex, toIndex);
	}

	/**
	 * Superclass disposal runs first; then each row and the controller, if any, are disposed.
	 */
	public void dispose() {
		super.dispose();
		clearCompositePolicyElements();
		if(controller != null) {
			controller.dispose();
		}
	}
	
	/**
	 * Also tells list change listeners the list changed, with inserting set to false.
	 */
	public void fireItemChanged() {
		super.fireItemChanged();
		fireListChanged(false);		
	}

	/**
	 * Removes only the row that the key map holds for this key; unknown keys are ignored.
	 */
	private void remove(Object elementKey) {
		CompositePolicyElement cpe = get(elementKey);
		if(cpe != null) {
			remove(indexOf(cpe));
		}
	}
	
	/**
	 * Unknown unique ids are ignored; the id is looked up in editUniqueIdMap, not in the list.
	 */
	private void removeByUniqueId(String uniqueId) {
		CompositePolicyElement cpeToRemove = (CompositePolicyElement) getEditUniqueIdMap().get 
			(uniqueId);
		if(cpeToRemove != null) {
            // Found by identity: indexOf uses equals, which matches any row with the same values.
            for(int index = 0; index < size(); ++index) {
                if(get(index) == cpeToRemove) {
                    remove(index);
                    break;
                }
            }
		}
	}
	
    /**
     * Merges when values were already set or rows exist (for example, schema initial values);
     * otherwise it replaces them outright.
     */
    public void setInitialValuesFromParent(Element parent) {
        if(haveValuesBeenSet() || compositePolicyElements.size() != 0) {
            mergeLists(parent);
        } else {
            setValuesFromParent(parent);
        }
    }
    
    /**
     * Unordered merge: each incoming element becomes a candidate row looked up by key. On a match,
     * the candidate is disposed and the existing row absorbs the element; otherwise the candidate
     * is added in "added" state. Rows that match nothing stay in the list but are marked
     * "removed". The range check uses the incoming count.
     */
    private void mergeLists(Element parent) {
        List rows = new ArrayList(16);
		ComplexTypeElement cte = getSecondaryComplexTypeElement(complexTypeElement);
        if(isOrderedList()) {
            mergeOrderedList(parent);
            return;
        }
		List elements = getListElements(parent);
        checkForRangeError(elements.size(), parent);
		for(Iterator it = elements.iterator(); it.hasNext();) {
			Element elem = (Element) it.next();
			CompositePolicyElement newCpe = createAddedElementWithoutInit(elem, cte);
			CompositePolicyElement existingCpe = 
                getMatchingCompositePolicyElement(newCpe);
			if(existingCpe == null) {
				rows.add(mergeAddedRow(newCpe));
			} else {
				newCpe.dispose();
                rows.add(mergeCommonRow(elem, existingCpe));
            }
        }
        markRemovedRows(rows);
    }
	
    /**
     * The i-th diff entry's row is written into position i, so the list ends up in diff order.
     * Removed rows stay in place marked "removed", and added rows are created from the incoming
     * element with the secondary schema element.
     */
    private void mergeOrderedList(Element parent) {
        ListPolicyElementDiffer differ = new ListPolicyElementDiffer(this, parent);
        List diffs = differ.diff();
        for(int i = 0; i < diffs.size(); ++i) {
            LongestCommonSubsequence.DiffEntry entry = (LongestCommonSubsequence.DiffEntry) diffs.get(i);
            CompositePolicyElement newCpe = null;
            // -1: removed row, 1: added row, 0: row present in both lists
            switch(entry.getType()) {
            case -1:
                newCpe = (CompositePolicyElement) entry.getValue();
                markRemovedRow(newCpe);
                break;
            case 1:
                newCpe = createAddedElementWithoutInit((Element) entry.getValue(),
                    getSecondaryComplexTypeElement(complexTypeElement));
                newCpe = mergeAddedRow(newCpe);
                break;
            case 0:
                newCpe = (CompositePolicyElement) entry.getValue();
                ListPolicyElementDiffer.NoneDiffEntry noneEntry =
                    (ListPolicyElementDiffer.NoneDiffEntry) entry;
                Element toValue = (Element) noneEntry.getToValue();
                newCpe = mergeCommonRow(toValue, newCpe);
                break;
            default:
                break;
            }
            compositePolicyElements.set(i, newCpe);
        }
        updateOrdinalsToListOrder();
    } 

    /**
     * Added and initialized through addElementWithInit, then tagged "added" with a tooltip naming
     * this list.
     */
    private CompositePolicyElement mergeAddedRow(CompositePolicyElement cpe) {
		cpe = addElementWithInit(cpe);
        cpe.postState("added", I18n.getEx("UI.ListPolicyElement.Added.Tooltip", 
            toString()));           
        return cpe;
    }

    /**
     * setInitialValuesFromParent expects a parent element, so a clone of the source is wrapped
     * under a temporary root in the same namespace; cloning leaves the source element in its own
     * document.
     */
    private CompositePolicyElement mergeCommonRow(Element fromValue, 
	CompositePolicyElement toCpe) {
        Element root = new Element("parentElement", fromValue.getNamespace());
		root.addContent((Element) fromValue.clone());
        toCpe.setInitialValuesFromParent(root);
		return toCpe;
    }

    /**
     * Every row present before the merge that is not in rows (compared with equals) is marked
     * removed.
     */
    private void markRemovedRows(List rows) {
        List removedRows = new ArrayList(compositePolicyElements.size());
        removedRows.addAll(compositePolicyElements);
        removedRows.removeAll(rows);
		if(removedRows.size() > 0) {
			for(Iterator it = removedRows.iterator(); it.hasNext(); ) {
				CompositePolicyElement cpe = (CompositePolicyElement) it.next();
				markRemovedRow(cpe);
			}
		}
    }

    /**
     * Rows that are themselves "added" are never marked removed.
     */
    private void markRemovedRow(CompositePolicyElement cpe) {
        if (!cpe.isInState("added")) {
            cpe.postState("removed", 
                I18n.getEx("UI.ListPolicyElement.Removed.Tooltip", toString()));           
        }		
    }
	
	/**
	 * Children named after this element in the schema namespace. Ordered lists are sorted by their
	 * ordinal attribute, and elements whose ordinal does not parse sort last.
	 */
	protected List getListElements(Element parent) {
		ArrayList ret = new ArrayList(parent.getChildren(getName(), complexTypeElement.getNamespace()));
		if(isOrderedList()) {
			Collections.sort(ret, new OrderedListElementComparator());
		}
		return ret;
	}

	/**
	 * Rows are rebuilt from scratch: the existing ones are cleared and each source row is copied
	 * into a new, fully initialized row that is appended in source order.
	 */
	public void copyValuesFromPolicyElement(PolicyElement pe) {
		if(!shouldCopy(pe)) {
			return;
		}
		clearCompositePolicyElements();
		for(Iterator it = ((ListPolicyElement) pe).getElements();
			it.hasNext();) {
			CompositePolicyElement from = (CompositePolicyElement) it.next();
			CompositePolicyElement to = createNewElement();
			to.copyValuesFromPolicyElement(from);
			addElement(to);
		}
		cleanupAfterValueChange();		
	}
	
	/**
	 * Rechecks the range, clears "mixed", and drops editUniqueIdMap so later merges need fresh
	 * recordEditUniqueId calls. It also marks values as set and the list as initialized.
	 */
	private void cleanupAfterValueChange() {
		checkForRangeError();
		clearState("mixed");
		editUniqueIdMap = null;
        valuesSet = true;
		initialized = true;
	}
	
	/**
	 * Deletions recorded by the source are replayed first. Then each source row is merged into its
	 * mapped row, which moves to the end, so matched rows end up after unmatched ones, in source
	 * order. Source rows with no mapping and no local "added" or "removed" state are appended as
	 * new rows.
	 */
	public void mergeValuesFromPolicyElement(PolicyElement pe) {
        ListPolicyElement fromList = (ListPolicyElement) pe;
        removeDeletedRows(fromList);
		for(Iterator it = fromList.getElements();
			it.hasNext();) {
			CompositePolicyElement from = (CompositePolicyElement) it.next();
            updateMatchingCpe(from);
        }
		cleanupAfterValueChange();		
	}
	
    /**
     * Only rows whose key also exists here get their unique ids mapped; the others are skipped.
     */
    protected void mapUniqueIds(PolicyElement pe) {
        for(Iterator it = pe.getElements();
            it.hasNext();) {
            CompositePolicyElement from = (CompositePolicyElement) it.next();
            CompositePolicyElement to = get(from.getKey());
            if(to != null) {
                to.mapUniqueIds(from);
            }
        }
    }
    
    protected List getRemovedCpeUniqueIds() {
        return removedCpeUniqueIds;
    }

    private void removeDeletedRows(ListPolicyElement pe) {
        for(Iterator it = pe.getRemovedCpeUniqueIds().iterator(); it.hasNext(); ) {
            String uniqueId = (String) it.next();
            removeByUniqueId(uniqueId);
        }
    }
    
	/**
	 * A mapped row absorbs the source values and moves to the end. An unmapped source row is
	 * copied in only when it carries no local "removed" or "added" state.
	 */
	protected void updateMatchingCpe(CompositePolicyElement from) {
		CompositePolicyElement to = (CompositePolicyElement)
			getEditUniqueIdMap().get(from.getUniqueId());
		if(to != null) {
			to.mergeValuesFromPolicyElement(from);
			moveElementToEnd(to);
		} else if(from.getStateTracker().getLocalState(from, "removed") == null &&
			from.getStateTracker().getLocalState(from, "added") == null) {
			to = createNewElement();
			to.mergeValuesFromPolicyElement(from);
			addElement(to);
		}
	}

	/**
	 * The list's remove(Object) finds the row with equals, and then the row is appended and the
	 * ordinals renumbered.
	 */
	private void moveElementToEnd(CompositePolicyElement cpe) {	
		compositePolicyElements.remove(cpe);
		compositePolicyElements.add(cpe);
		updateOrdinalsToListOrder();
	}
	
	/**
	 * Removal uses equals; each row is then unmapped, disposed and counted, with no events fired
	 * and no unique ids recorded.
	 */
	protected void removeElements(List elements) {
		compositePolicyElements.removeAll(elements);
		for(Iterator it = elements.iterator(); it.hasNext(); ) {
			updateAfterRemove((CompositePolicyElement) it.next());
		}
	}

	/**
	 * Rows are cleared only when the parent holds this list's child or the list was cleared
	 * before; otherwise existing rows, such as schema initial values, are kept and the parent's
	 * rows are appended.
	 */
	public void setValuesFromParent(Element parent) {
		if(parent != null && (parent.getChild(getName(),
			complexTypeElement.getNamespace()) != null || initialValuesCleared)) {
			clearCompositePolicyElements();
			initialValuesCleared = true;
		}
		addValuesFromParent(parent);
		cleanupAfterValueChange();
	}

	/**
	 * Adds this list to the superclass's collection when the schema says it draws on support data.
	 */
	protected List getSupportDataDrivenListPolicyElements() {
		List ret = super.getSupportDataDrivenListPolicyElements();
		if(complexTypeElement.usingSupportData(this)) {
			ret.add(this);
		}
		return ret;
	}
	
	/**
	 * A change of enabled state changes isOptional, so the minimum check must be repeated.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		checkForRangeError();
	}

	public void addValuesFromParent(Element parent) {
		addValuesFromCollection(parent.getChildren(getName(), complexTypeElement.getNamespace()));
	}

	/**
	 * Rows match when their attribute value equals the given string; each match takes the parent's
	 * values and reapplies mutex exclusivity. With allMatches false, only the first match is
	 * updated.
	 */
	public void updateValuesFromParent(String attributeName, String attributeValue,
		Element parent, boolean allMatches) {
		for(Iterator it = getElements(); it.hasNext(); ) {
			CompositePolicyElement cpe = (CompositePolicyElement) it.next();
			if(!cpe.getTypeInstance(attributeName).getValue().equals(attributeValue)) {
				continue;
			}
			cpe.setValues(parent);
			updateMutexBooleans(cpe);
			if(!allMatches) {
				return;
			}
		}
	}
	
	/**
	 * Walks backward so that removing a row does not shift rows not yet visited.
	 */
	public void removeValuesFromParent(String attributeName, String attributeValue,
		boolean allMatches) {
		for(int i = size() - 1; i >= 0; --i) {
			CompositePolicyElement cpe = get(i);
			if(cpe.getTypeInstance(attributeName).getValue().equals(attributeValue)) {
				remove(i);
				if(!allMatches) {
					return;
				}
			}
		}
	}
	
	public void setController(ListPolicyElementController cntlr) {
		controller = cntlr;
	}
	
	public ListPolicyElementController getController() {
		return controller;
	}
			
	/**
	 * Cached rendering values are always cleared; the view is refreshed only when a controller is
	 * attached.
	 */
	public void syncGuiWithModel() {
		clearRenderingValues();
		if(controller == null) {
			return;
		}
		controller.refreshFromModel();
	}

	private Collection addValuesFromCollection(Collection values) {
		if(isOrderedList()) {
			return addValuesForOrderedList(values);
		} else {
			return addValuesForUnOrderedList(values);
		}
	}
	
	/**
	 * Initialization runs after insertion, and mutex exclusivity last, so the new row's true mutex
	 * values win over the other rows.
	 */
	private CompositePolicyElement addElementWithInit(CompositePolicyElement cpe) {
		cpe = addElement(cpe);
		if(cpe != null) {
			initializeNewElement(cpe);
			updateMutexBooleans(cpe);
		}
        return cpe;
	}

	/**
	 * The comparator never returns 0, so rows with equal ordinals are all kept, in arrival order.
	 * For example, ordinals 2, 0, 2 add as 0, 2, 2 and are then renumbered 0, 1, 2. Here each row
	 * is initialized before it is added.
	 */
	private Collection addValuesForOrderedList(Collection values) {
		TreeSet added = new TreeSet(new OrderedListComparator());
		for(Iterator it = values.iterator(); it.hasNext();) {
			CompositePolicyElement cpe = createNewElementWithoutInit();
			cpe.setValues((Element) it.next());
			initializeNewElement(cpe);
			added.add(cpe);
		}
		for(Iterator it = added.iterator(); it.hasNext(); ) {
			CompositePolicyElement cpe = (CompositePolicyElement) it.next();
			addElement(cpe);
		}
		updateOrdinalsToListOrder();
		return added;
	}
	
	/**
	 * Does nothing until the list is initialized; lastChanceInit later covers rows added before
	 * that.
	 */
	private void initializeNewElement(CompositePolicyElement cpe) {
		if(isInitialized()) {
			cpe.setDirtyBitRefRecursively(dirtyBit);
			cpe.lastChanceInit();
		}		
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Each row is added and its mutex values applied before initialization; the returned
	 * collection holds the rows added in this call.
	 */
	private Collection addValuesForUnOrderedList(Collection values) {
		Collection added = new ArrayList(values.size());
		for(Iterator it = values.iterator(); it.hasNext();) {
			CompositePolicyElement cpe = createNewElementWithoutInit();
			cpe.setValues((Element) it.next());
			if(addElement(cpe) != null) {
				updateMutexBooleans(cpe);
				initializeNewElement(cpe);
				added.add(cpe);
			}
		}
		return added;
	}
	
	private void setDirtyBit() {
		if(getDirtyBitRef() != null) {
			getDirtyBitRef().set();
		}
	}
	
	/**
	 * Only for ordered lists: displayable rows are numbered 0, 1, 2 and so on in list order, and
	 * validation failures are ignored. Rows without primary key attributes recompute their key
	 * after the ordinal changes.
	 */
	protected void updateOrdinalsToListOrder() {
		if(!isOrderedList()) {
			return;
		}
		Iterator it = getDisplayableElements();	
		for(int i = 0; it.hasNext();) {
			CompositePolicyElement cpe = (CompositePolicyElement) it.next();		
			TypeInstance ti = cpe.getTypeInstance(getOrdinalAttributeName());
			try {
				ti.setValue(Integer.toString(i++));
			} catch (ValidationException e) {}
			if(cpe.getPrimaryKeyAttributeNames().isEmpty()) {
				cpe.recalculateKey();
			}
		}
	}

	/**
	 * Two modes. If addedInstance is null, is the changed instance, or is not "true", every other
	 * row's same-named instance holding "true" becomes "false" and its table cell is repainted.
	 * Otherwise the added instance itself is set to "false", so the existing true value stays.
	 */
	public void clearMutexBooleans(TypeInstance changedInstance, TypeInstance addedInstance) {
		if(addedInstance == null || addedInstance == changedInstance
			|| !addedInstance.getValue().equals(Boolean.TRUE.toString())) {			
			for(Iterator it = getElements(); it.hasNext();) {
				CompositePolicyElement cpe = (CompositePolicyElement) it.next();		
				String name = changedInstance.getName();
				TypeInstance ti = cpe.getTypeInstance(name);
				try {
					if(ti != changedInstance && 
						ti.getValue().equals(Boolean.TRUE.toString())) {
						ti.setValue(Boolean.FALSE.toString());
						if(controller != null) {
							int row = controller.getTableModel().indexOf(cpe);
							controller.getTableModel().fireTableCellUpdated(row, getMutexColumn(cpe, row, name));
						}
					}
				} catch (ValidationException ignore) {}
			}
		} else {
			try {
				addedInstance.setValue(Boolean.FALSE.toString());
			} catch (ValidationException ignore) {}		
		}
	}
    
    /**
     * Scans the row's cells for the one that holds this exact TypeInstance object; it returns -1
     * when no column shows it.
     */
    private int getMutexColumn(CompositePolicyElement cpe, int row, String attrName) {
        ListPolicyElementTableModel model = controller.getTableModel();
        for(int i = 0, n = model.getColumnCount(); i < n; ++i) {
            if(model.getValueAt(row, i) == cpe.getTypeInstance(attrName)) {
                return i;
            }
        }
        return -1;
    }

	/**
	 * Each mutex boolean of the given row that reads "true" in any letter case clears the same
	 * attribute on every other row, so the given row keeps its true values.
	 */
	public void updateMutexBooleans(CompositePolicyElement cpe) {
		if(!isMutexList()) {
			return;
		}
		List mutExTis = getMutExTypeInstances(cpe);
		for(int i = 0; i < mutExTis.size(); ++i) {
			TypeInstance ti = (TypeInstance) mutExTis.get(i);
			if(((String) ti.getValue()).toLowerCase().equals("true")) {
				clearMutexBooleans(ti, null);
			}			
		}		
	}
	
	/**
	 * Only the row at startIndex is touched; each GuidTypeInstance on it is given a new value.
	 */
	private void updateGuids(int startIndex) {
		CompositePolicyElement cpe = get(startIndex);
		List guids = cpe.getTypeInstances(GuidTypeInstance.class);
		for(Iterator it = guids.iterator(); it.hasNext(); ) {
			GuidTypeInstance gti = (GuidTypeInstance) it.next();
			gti.resetGuidValue();
		}
	}
	
	/**
	 * Orders rows by the integer ordinal attribute for the TreeSet in addValuesForOrderedList.
	 */
	private class OrderedListComparator implements Comparator {
		
		private String ordinalAttrName;

		public OrderedListComparator() {
			ordinalAttrName = getOrdinalAttributeName();
		}

		public int compare(Object o1, Object o2) {
			int ord1 = getOrdinal((CompositePolicyElement) o1);
			int ord2 = getOrdinal((CompositePolicyElement) o2);		
			// Equal ordinals return 1 instead of 0, so the TreeSet never treats two rows as the
			// same. For example, ordinals 4 and 4 compare as 1, and the later row goes after the
			// earlier one.
			int ret = ord1 - ord2;
			return ret == 0 ? 1 : ret;
		}

		/**
		 * A value that does not parse maps to Integer.MAX_VALUE, which places that row after the
		 * numbered ones.
		 */
		private int getOrdinal(CompositePolicyElement cpe) {
			TypeInstance ti = cpe.getTypeInstance(ordinalAttrName);
			try {
				return Integer.parseInt((String) ti.getValue());
			} catch(NumberFormatException e) {
				return Integer.MAX_VALUE;
			}
		}
	}

	/**
	 * Name of the first attribute whose type is the ordered-list ordinal type, current or
	 * deprecated.
	 */
	protected String getOrdinalAttributeName() {
		return complexTypeElement.getComplexType().
			getFirstAttributeOfType(SimpleTypeFactory.ORDERED_LIST_ORDINAL_TYPE_NAME,
			SimpleTypeFactory.ORDERED_LIST_ORDINAL_TYPE_NAME_DEPRECATED).name;
	}

	public String[] getPreventDeleteAttributeNames() {
		return getAttributeNames(SimpleTypeFactory.PREVENT_DELETE_TYPE_NAME,
			SimpleTypeFactory.PREVENT_DELETE_TYPE_NAME_DEPRECATED);
	}
	
	public String[] getPreventEditAttributeNames() {
		return getAttributeNames(SimpleTypeFactory.PREVENT_EDIT_TYPE_NAME,
			SimpleTypeFactory.PREVENT_EDIT_TYPE_NAME_DEPRECATED);	
	}
	
	private String getAttributeName(String type) {
		ComplexTypeAttribute cta = complexTypeElement.getComplexType().
			getFirstAttributeOfSchemaType(type);
		if(cta == null) {
			return null;
		}
		return cta.name;
	}

	private String getAttributeName(String type, String deprecatedType) {
		String ret = getAttributeName(type);
		if(ret == null) {
			ret = getAttributeName(deprecatedType);
		}
		return ret;
	}
	
	/**
	 * Names of every attribute of either the current or the deprecated type, in the order the
	 * complex type reports them.
	 */
	private String[] getAttributeNames(String type, String deprecatedType) {
		ComplexTypeAttribute[] ctas = complexTypeElement.getComplexType().
			getAttributesOfType(type, deprecatedType);
		String[] ret = new String[ctas.length];
		for(int i = 0; i < ret.length; ++i) {
			ret[i] = ctas[i].name;
		}
		return ret;
	}
		
	/**
	 * Attribute names that the row lacks are skipped, so the result holds only instances that
	 * exist.
	 */
	private List getMutExTypeInstances(CompositePolicyElement cpe) {
		String names[] = getAttributeNames(
			SimpleTypeFactory.MUTEX_BOOLEAN_TYPE_NAME,
			SimpleTypeFactory.MUTEX_BOOLEAN_TYPE_NAME_DEPRECATED);
		List ret = new ArrayList();
		for(int i = 0; i < names.length; ++i) {
			TypeInstance ti = cpe.getTypeInstance(names[i]);
			if(ti != null) {
				ret.add(ti);
			}
		}
		return ret;
	}
	
	public String getDefaultGroupingColumns() {
		return complexTypeElement.getDefaultGroupingColumns();
	}
	
	public String getDefaultSortingColumns() {
		return complexTypeElement.getDefaultSortingColumns();
	}
	
	public String getDefaultDisplayColumns() {
		return complexTypeElement.getDefaultDisplayColumns();
	}
		
	/**
	 * Computes the key an element would have as a row, using a throwaway template with no parent;
	 * each call consumes a unique-id suffix.
	 */
	protected Object calculateKey(Element parent) {
		CompositePolicyElement template = createTemplateElement(null);
		template.setValues(parent);
		Object ret = template.getKey();
		template.dispose();
		return ret;
	}
	
	public CompositePolicyElement getMatchingCompositePolicyElement(
		CompositePolicyElement cpe) {
		return (CompositePolicyElement) cpeMap.get(cpe.getKey());
	}
	
	public CompositePolicyElement getMatchingCompositePolicyElement(
		Element elem) {
		return (CompositePolicyElement) cpeMap.get(
			calculateKey(elem));
	}
	
	/**
	 * Returns the row matching the first child of this name whose computed key is already mapped,
	 * or null.
	 */
	public CompositePolicyElement getMatchingCompositePolicyElementFromParent(
		Element parent) {
		for(Iterator it = parent.getChildren(getName(),
			complexTypeElement.getNamespace()).iterator();
			it.hasNext();) {
			Element item = (Element) it.next();
			CompositePolicyElement ret = getMatchingCompositePolicyElement(item);
			if(ret != null) {
				return ret;
			}
		}
		return null;
	}	

	public void removeMatchingCompositePolicyElementFromParent(
		Element parent) {
		CompositePolicyElement elem = getMatchingCompositePolicyElementFromParent(
			parent);
		if(elem != null) {
			remove(indexOf(elem));
		}
	}
	
	public int indexOf(CompositePolicyElement cpe) {
		return compositePolicyElements.indexOf(cpe);
	}
	
	public void recordEditUniqueId(String uniqueId, CompositePolicyElement cpe) {
		getEditUniqueIdMap().put(uniqueId, cpe);
	}
	
	/**
	 * Created on first use, so callers always get a map even after cleanupAfterValueChange reset
	 * it.
	 */
	public Map getEditUniqueIdMap() {
		if(editUniqueIdMap == null) {
			editUniqueIdMap = new HashMap();
		}
		return editUniqueIdMap;
	}
	
	public String getParentName() {
		return getParent().getName();
	}
	
	/**
	 * Vertical lists keep one rendering value per row. Otherwise the rendered rows are joined with
	 * the localized list separator plus a space; for example, rows a and b give a, the separator,
	 * a space, then b.
	 */
	protected RenderingValue buildRenderingValue() { 
		List rowValues = getRowRenderingValues();
        if(shouldRenderVertically()) {
            return new ListRenderingValue(rowValues);
        } else {
            StringBuffer buf = new StringBuffer(22);
            boolean first = true;
            for(Iterator it = rowValues.iterator(); it.hasNext(); ) {
                RenderingValue rv = (RenderingValue) it.next();
                String value = rv.renderValue().toString();
                if(!first) {
					buf.append(I18n.get("GUI", "UI.SingleAndRange.ListSeparator")).append(' ');
                } else {
                    first = false;
                }
                buf.append(value);
            }
            return new DefaultRenderingValue(buf.toString());            
        }
    }
	
	/**
	 * Rows for which getRowRenderingValue returns null (no display column, or filtered out) are
	 * left out.
	 */
	protected List getRowRenderingValues() {
		String col = complexTypeElement.getDisplayColumn();
		String filterCol = complexTypeElement.getDisplayFilterAttribute();
		Matchable rowFilter =
			getFilterPatternSet();
		List values = new ArrayList(size());
		for(Iterator it = getElements(); it.hasNext(); ) {
			CompositePolicyElement cpe = (CompositePolicyElement) it.next(); 
			RenderingValue rv =
				getRowRenderingValue(cpe, col, filterCol, rowFilter);
			if(rv != null) {
				values.add(rv);
			}
		}
		return values;
	}
	
	public RenderingValue getRowRenderingValue(CompositePolicyElement cpe) {
		return getRowRenderingValue(cpe,
			complexTypeElement.getDisplayColumn(),
			complexTypeElement.getDisplayFilterAttribute(),
			getFilterPatternSet());
	}
	
	/**
	 * Without a display column it returns null. With a filter column, the row shows only when its
	 * rendered filter value matches the pattern set; without one, every row shows.
	 */
	private RenderingValue getRowRenderingValue(CompositePolicyElement cpe,
		String col, String filterCol, Matchable rowFilter) {
		if(col == null) {
			return null;
		}
		String filterValue = null;
		if(filterCol != null) {
			filterValue = cpe.getChildElement(filterCol).getRenderingValue()
				.renderValue().toString();
		}		
		if(filterValue == null || rowFilter.match(filterValue)) {
			return cpe.getChildElement(col).getRenderingValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Without a schema filter value, an empty PatternSet is returned; otherwise the single
	 * configured pattern is used.
	 */
	private Matchable getFilterPatternSet() {
		String pattern = 
			complexTypeElement.getDisplayFilterAttributeValue();
		if(pattern == null) {
			return
				new PatternSet();
		} else {
			return new SinglePattern(pattern);
		}
	}
	
	/**
	 * The list takes part in table display only when it is shown in lists and has a display
	 * column.
	 */
	public List collectVisibleTableElements() {
		if(!shouldShowInList || complexTypeElement.getDisplayColumn() == null) {
			return Collections.EMPTY_LIST;
		} else {
			List ret = new ArrayList(1);
			ret.add(this);
			return ret;
		}
	}

	/**
	 * Each configured row filter class is constructed once; a class that fails to construct is
	 * left out without notice.
	 */
	private List getRowFilters() {
		if(rowFilters == null) {
			rowFilters = new ArrayList(3);
			for(Iterator it = complexTypeElement.getRowFilterClasses().iterator();
				it.hasNext();) {
				Class clazz = (Class) it.next();
				try {
					rowFilters.add(FilterParser.constructRowFilter(clazz));
				} catch (Exception ignore) {
				}
			}
		}
		return rowFilters;
	}
		
	public List getTableFilters() {
		if(tableFilters == null) {
			tableFilters = new ArrayList(3);
			tableFilters.addAll(getRowFilters());
			tableFilters.addAll(getChildColumnFilters());
		}
		return tableFilters;
	}
	
	/**
	 * A row template without values is built just to ask each child element for its column
	 * filters, and is disposed afterwards.
	 */
	private List getChildColumnFilters() {
		List ret = new ArrayList(3);
		CompositePolicyElement template = createNewElementWithoutInit();
		for(Iterator it = template.getElements(); it.hasNext(); ) {
			PolicyElement pe = (PolicyElement) it.next();
			ret.addAll(pe.getColumnFilters());
		}
		template.dispose();
		return ret;
	}

    /**
     * Re-keys a row after its key changes; nothing happens when the keys are equal or the old key
     * is not mapped.
     */
    public void updateCpeMap(Object oldKey, Object newKey) {
        if(newKey.equals(oldKey)) {
            return;
        }
        CompositePolicyElement cpe = (CompositePolicyElement) cpeMap.remove(oldKey);
        if(cpe != null) {
            cpeMap.put(newKey, cpe);
        }
    }
    
    /**
     * Returns the given row unchanged.
     */
    public CompositePolicyElement getRowElementToEdit(CompositePolicyElement cpe) {
        return cpe;
    }
    
    public Iterator getListChangeListeners() {
        return listChangeListeners.iterator();
    }
    
    /**
     * A listener already registered, judged by equals, is not added twice.
     */
    public void addListChangeListener(ListChangeListener listener) {
        if(!listChangeListeners.contains(listener)) {
            listChangeListeners.add(listener);
        }
    }
    
    public void removeListChangeListener(ListChangeListener listener) {
        listChangeListeners.remove(listener);
    }
    
    protected void fireItemAdded(CompositePolicyElement cpe) {
        for(Iterator it = listChangeListeners.iterator(); it.hasNext(); ) {
            ListChangeListener listener = (ListChangeListener) it.next();
            listener.itemAdded(cpe);
        }
    }
    
    protected void fireItemRemoved(CompositePolicyElement cpe) {
        for(Iterator it = listChangeListeners.iterator(); it.hasNext(); ) {
            ListChangeListener listener = (ListChangeListener) it.next();
            listener.itemRemoved(cpe);
        }
    }
    
    public void fireItemChanged(CompositePolicyElement cpe, Object obj) {
        for(Iterator it = listChangeListeners.iterator(); it.hasNext(); ) {
            ListChangeListener listener = (ListChangeListener) it.next();
            listener.itemChanged(cpe, obj);
        }
    }
	
    public void fireListChanged(boolean inserting) {
        for(Iterator it = listChangeListeners.iterator(); it.hasNext(); ) {
            ListChangeListener listener = (ListChangeListener) it.next();
            listener.listChanged(inserting);
        }
    }
        
	/**
	 * Produces row unique ids as the separator plus the hash seed plus a counter. For example,
	 * seed 1000 gives #1000, then #1001.
	 */
	private class UniqueId {
		
		private int uniqueId; //must start at zero!
		private int hashCode;
		
		public UniqueId(int hashCode) {
			this.hashCode = hashCode;
		}
		
		private String getUniqueId() {
			StringBuffer ret = new StringBuffer();
			ret.append(UNIQUE_ID_SEPARATOR).append(Integer.toString(hashCode + uniqueId++));
			return ret.toString();
		}
	}

	/**
	 * Sorts raw JDOM elements by ordinal attribute. Equal ordinals compare as 0, and
	 * Collections.sort is stable, so those keep document order; values that do not parse sort
	 * last.
	 */
	private class OrderedListElementComparator implements Comparator {
		
		private String ordinalAttrName;

		public OrderedListElementComparator() {
			ordinalAttrName = getOrdinalAttributeName();
		}

		public int compare(Object o1, Object o2) {
			int ord1 = getOrdinal((Element) o1);
			int ord2 = getOrdinal((Element) o2);		
			return ord1 < ord2 ? -1 : (ord1 == ord2 ? 0 : 1);
		}

		private int getOrdinal(Element elem) {
			try {
				return Integer.parseInt(elem.getAttributeValue(ordinalAttrName));
			} catch(NumberFormatException e) {
				return Integer.MAX_VALUE;
			}
		}
	}

	/**
	 * Registered on each row by addElement; any change inside a row is re-fired as a change of
	 * this list, which also reaches the list change listeners.
	 */
	private PolicyDomListener domListener = new PolicyDomListenerAdapter() {
		public void itemChanged() {
			fireItemChanged();
		}
	};
	
}
