/*
 * Presents one list that merges rows from a support list with locally edited rows. An index list
 * of row keys fixes the order of the whole list; get resolves a key first among local rows
 * (cpeMap) and otherwise in the support list, so unedited rows are read straight from support. The
 * index list is built lazily on first use; at that point this list registers as a change listener
 * on the support list and from then on follows its additions, removals, key changes and sorts.
 * Editing a support row copies it into a local row, and states of support rows are reposted under
 * this list's name through name-adapted trackables.
 */
package net.talvomex.cpe.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.CollectionsUtil;
import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.view.ListPolicyElementTableModel;
import net.talvomex.cpe.view.StateObject;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class SupportDrivenListPolicyElement extends ListPolicyElement implements ListChangeListener {

    /**
     * Keys of every row in display order, local or support: null at first, then PREINIT_LIST until
     * the support list can be read, then a LinkedList.
     */
    protected List indexList;
    /**
     * When null, the index list stays the empty PREINIT_LIST.
     */
    protected ListPolicyElement supportProxyList;
    private boolean proxyErrorTrackersInitialized = false;

    /**
     * Rows rejected because the support list had no match and adding is not allowed; they are kept
     * until the support list reports a row with the same key (see addOrphanedComposite).
     */
    private ArrayList orphanedComposites = new ArrayList();

    /*
     * Name-adapted trackables, keyed by the fully qualified name of the
     * original trackable, so that states of the support rows can be posted
     * under this list's name.
     */
    private Map adaptedPolicyElements = new HashMap();

    /**
     * Marker for an index list not yet built, compared by identity in shouldInitializeIndexList;
     * being Collections.EMPTY_LIST it is immutable, so the index can only be changed after
     * getIndexList has replaced it with a real list.
     */
    protected static final List PREINIT_LIST = Collections.EMPTY_LIST;

    public SupportDrivenListPolicyElement(PolicyElement parent,
            ComplexTypeElement complexTypeElement, String name, ListPolicyElement proxy)
            throws InvalidSchemaException {
        super(parent, complexTypeElement, name);

        // The proxy is only stored here; loading it and listening to it wait until the index list
        // is first needed.
        this.supportProxyList = proxy;
    }

    /**
     * Once built, later calls return the existing list without reading the support list again,
     * because the marker check then fails.
     */
    private List getIndexList() {
        if (indexList == null) {
            indexList = PREINIT_LIST;
        }
        if (shouldInitializeIndexList()) {
            indexList = new LinkedList();

            initSupportProxyList();
            // If the support list is a SupportProxyListPolicyElement, registering also reposts its
            // current states to this list.
            supportProxyList.addListChangeListener(this);
            for (Iterator iter = supportProxyList.getElements(); iter.hasNext();) {
                // A row whose key matches this list's enclosing row or an ancestor row, or a key
                // already indexed, is left out and its adapted state removed from the tracker; for
                // example, support keys A, B, A give the index [A, B].
                CompositePolicyElement candidate = (CompositePolicyElement) iter.next();

                // Skip repeat and self insertions
                if (isOwnRow(candidate) || indexList.contains(candidate.getKey()))
                	
                    getStateTracker().remove(getAdaptedStateTrackable(candidate));
                else
                    indexList.add(candidate.getKey());
            }

        }

        return indexList;
    }

    /**
     * Recreates the index list from the support list and re-adds the local items.
     */
    private void rebuildIndexList() {
        // Resetting to null makes getIndexList start again from the marker and rebuild from the
        // support list's current order.
        this.indexList = null;
        getIndexList();
        // Local rows are re-added afterwards so they take their positions in the new order.
        reInsertLocalItems();
    }

    /**
     * Adds the local items back to the list; items that are no longer
     * accepted are disposed.
     */
    private void reInsertLocalItems() {
        // The rows are copied first because addElement adds to compositePolicyElements again;
        // clearing the list and map makes each row go back in once.
        List oldModel = new ArrayList(compositePolicyElements);
        compositePolicyElements.clear();
        cpeMap.clear();
        for (Iterator iter = oldModel.iterator(); iter.hasNext();) {
            CompositePolicyElement cpe = (CompositePolicyElement) iter.next();
            // A null result means the row was not accepted, and such rows are disposed.
            if (addElement(cpe) == null)
                cpe.dispose();
        }
    }

    private void initSupportProxyList() {
        try {
            complexTypeElement.initSupportProxyList(supportProxyList);
        } catch (IOException e) {
            // The IOException becomes the unchecked InvalidSchemaException, with its message used
            // for both constructor arguments and the original kept as the cause.
            throw (InvalidSchemaException) new InvalidSchemaException(e.getMessage(), e
                    .getMessage()).initCause(e);
        }
    }

    /**
     * Climbs from this list's enclosing row through each parent's enclosing row, so a nested list
     * never shows the row that contains it, or an ancestor row, as an entry.
     */
    private boolean isOwnRow(CompositePolicyElement candidate) {
        Object key = candidate.getKey();
        CompositePolicyElement self = getParentListRowElement();
        while (self != null) {

            if (key.equals(self.getKey()))
                return true;
            self = self.getParent().getParentListRowElement();
        }
        return false;
    }

    /**
     * Ready only when a support list exists, the index is still the marker and the support list
     * has a policy document.
     */
    protected boolean shouldInitializeIndexList() {
        return supportProxyList != null && indexList == PREINIT_LIST
        		&& supportProxyList.getPolicyDomPolicy()!=null;
    }

    public CompositePolicyElement addElement(CompositePolicyElement cpe) {
        return addElement(getAddPosition(cpe), cpe);
    }

    /**
     * For example, with index [A, B, C] and a new key D in an unordered list, indexOf gives -1, so
     * the position becomes 3.
     */
    private int getAddPosition(CompositePolicyElement cpe) {
        int position = getIndexList().indexOf(cpe.getKey());
        position = adjustOrdinal(cpe, position);
        if (position == -1) // If the element isnt part of our list, add to the end
            position = getIndexList().size();
        return position;
    }

    /**
     * For ordered lists the row's ordinal attribute, parsed as an int, becomes the position, and a
     * key already indexed is first moved there; a non-numeric ordinal throws
     * NumberFormatException.
     */
    private int adjustOrdinal(CompositePolicyElement cpe, int position) {

        if (isOrderedList()) {
            String ordinalStr = cpe.getTypeInstance(getOrdinalAttributeName()).getValue()
                    .toString();
            int ordinal = Integer.parseInt(ordinalStr);
            if (position != -1) {
                moveListItem(position, ordinal);
            }
            position = ordinal;
        }
        return position;
    }

    /**
     * Adds the rows of the support list for local elements
     * that are missing from the given list element
     */
    protected List getListElements(Element list) {
        List result = super.getListElements(list);
        try {
            for (Iterator iter = getElements(); iter.hasNext();) {
                CompositePolicyElement cpe = (CompositePolicyElement) iter.next();

                if (!contains(result, cpe)) {
                    CompositePolicyElement proxy = getProxyElement(cpe.getKey());
                    if (proxy != null) {
                        // The support row is serialized to XML with no namespace, and the base
                        // method then splits it into list elements.
                        Element proxyElement = proxy.getXmlElement(new DefaultXmlSerializationVisitor((Namespace) null), true);
                        List supportRows = super.getListElements(proxyElement);
                        result.addAll(supportRows);
                    }
                }
            }
        } catch (JDOMException e) {
            // JDOM and IO failures are wrapped in RuntimeException, so no checked exception leaves
            // the method.
            throw new RuntimeException(e);
        } catch (IOException e2) {
            throw new RuntimeException(e2);
        }

        return result;
    }

    /**
     * Matching is by key: each element, which must be a JDOM Element, gets its key from
     * calculateKey and is compared with the row's key.
     */
    private boolean contains(Collection collection, CompositePolicyElement cpe) {
        for (Iterator iter = collection.iterator(); iter.hasNext();) {
            Element element = (Element) iter.next();
            if (cpe.getKey().equals(calculateKey(element)))
                return true;
        }
        return false;
    }

    /**
     * Resolves the key among local rows, then support rows, and returns a locally editable row,
     * copying a support row if needed; null when no row is found.
     */
    public CompositePolicyElement getMatchingCompositePolicyElement(CompositePolicyElement dummy) {
        CompositePolicyElement cpe = getByKey(dummy.getKey());

        return cpe == null ? null : getRowElementToEdit(cpe);
    }

    public CompositePolicyElement getMatchingCompositePolicyElement(Element dummy) {
        Object key = calculateKey(dummy);
        CompositePolicyElement cpe = getByKey(key);
        return cpe == null ? null : getRowElementToEdit(cpe);
    }

    /**
     * The row is merged with its support row or rejected; its key is inserted at the position only
     * if not yet indexed, so a key already in the index keeps its place.
     */
    public CompositePolicyElement addElement(int position, CompositePolicyElement cpe) {

        CompositePolicyElement result = mergeInSupportData(cpe);

        if (result == null) // the element was not accepted
            return null;
        
        compositePolicyElements.add(result);
 
        Object key = result.getKey();
        if (!getIndexList().contains(key))
            getIndexList().add(position, key);
        
        updateCpeAfterAdd(result);
        return result;
    }

    /**
     * On a support match, a new element starts as a copy of the support row and is overlaid with
     * the given row's own values, and the given row is then disposed.
     */
    private CompositePolicyElement mergeInSupportData(CompositePolicyElement cpe) {
    	//if the support list does not contain a matching cpe, it is only added when adding is allowed
    	CompositePolicyElement support = supportProxyList.getMatchingCompositePolicyElement(cpe);
        if (support == null)
        {
        	if(allowAdd())
        		return cpe;
        	else {
        		orphanedComposites.add(cpe);
        		return null;
        	}
        }

        CompositePolicyElement result = createNewElement();
        result.copyValuesFromPolicyElement(support);
        try {
            Element data = cpe.getXmlElement(new XmlSerializationVisitor((Namespace) null), false);
            // The serialized row's first child carries the values applied over the support copy.
            result.setValues((Element) data.getChildren().get(0));
            cpe.dispose();
        } catch (JDOMException e) {
            throw (RuntimeException) new RuntimeException(e).initCause(e);
        } catch (IOException e2) {
            throw (RuntimeException) new RuntimeException(e2).initCause(e2);
        }
        return result;
    }

    /**
     * A row already in cpeMap under its key is local and returned as it is. Otherwise a new local
     * copy takes its place in cpeMap, in compositePolicyElements and in the table model, and the
     * adapted state of the support row is removed from the tracker.
     */
    public CompositePolicyElement getRowElementToEdit(CompositePolicyElement cpe) {
        if (cpeMap.get(cpe.getKey()) != null)
            return cpe;

        CompositePolicyElement result = createNewElement();
        result.copyValuesFromPolicyElement(cpe);
        compositePolicyElements.add(result);
        Object key = result.getKey();
        cpeMap.remove(key);

        getStateTracker().remove(getAdaptedStateTrackable(cpe));
        cpeMap.put(key, result);
        result.refreshEnabledState();

        replaceListRow(cpe, result);
        return result;
    }

    /**
     * Each selected row is swapped for its editable local copy, so edits do not go to support rows
     * directly.
     */
    protected List getElementsToEdit(int[] rows) {
        List result = super.getElementsToEdit(rows);
        List editList = new ArrayList();
        for (Iterator iter = result.iterator(); iter.hasNext();) {
            CompositePolicyElement cpe = (CompositePolicyElement) iter.next();
            CompositePolicyElement editElement = getRowElementToEdit(cpe);
            editList.add(editElement);
        }

        return editList;
    }

    /**
     * Local rows take precedence over support rows with the same key.
     */
    private CompositePolicyElement getByKey(Object key) {
        CompositePolicyElement result = (CompositePolicyElement) cpeMap.get(key);

        if (result == null) {
            result = getProxyElement(key);
        }

        return result;
    }

    private CompositePolicyElement getProxyElement(Object key) {
        // Called for its effect: it makes sure the support list is loaded and listened to before
        // it is queried.
        getIndexList();
        return supportProxyList.get(key);
    }

    /**
     * The index must lie within 0 to size() - 1; the key at that position is resolved local first,
     * then support.
     */
    public CompositePolicyElement get(int index) {

        Object key = getIndexList().get(index);
        return getByKey(key);
    }

    /**
     * Only local rows are returned, after rows back at their support values are dropped;
     * getDisplayableElements covers the full list.
     */
    public Iterator getElements() {
        removeResetCpes();
        return compositePolicyElements.iterator();
    }

    /**
     * This provides an iterator over the entire normalized list
     */
    public Iterator getDisplayableElements() {
        return new SupportDrivenListIterator(this);
    }

    /**
     * Reset rows are dropped first so that their ids are included in the removed list.
     */
    protected List getRemovedCpeUniqueIds() {
        removeResetCpes();
        return super.getRemovedCpeUniqueIds();
    }

    /**
     * Drops local rows that equal their support row and are not mixed,
     * so the support row is shown again.
     */
    private void removeResetCpes() {
        // Targets are collected first and removed afterwards, so compositePolicyElements is not
        // changed while it is iterated. The index list is left alone because the key stays and now
        // resolves to the support row.
        List resetTargets = new ArrayList();
        for (Iterator iter = compositePolicyElements.iterator(); iter.hasNext();) {
            CompositePolicyElement cpe = (CompositePolicyElement) iter.next();
            // The support list's cpeMap is read directly, so this lookup does not build the index
            // list.
            CompositePolicyElement supportElement = (CompositePolicyElement) supportProxyList.cpeMap
                    .get(cpe.getKey());
            if (supportElement != null && supportElement.equals(cpe) && !cpe.isMixed()) {
                resetTargets.add(cpe);
            }
        }

        for (Iterator iter = resetTargets.iterator(); iter.hasNext();) {
            CompositePolicyElement cpe = (CompositePolicyElement) iter.next();
            replaceListRow(cpe, getProxyElement(cpe.getKey()));

            super.getRemovedCpeUniqueIds().add(cpe.getUniqueId());
            compositePolicyElements.remove(cpe);
            cpeMap.remove(cpe.getKey());
            cpe.dispose();

        }
    }

    /**
     * Without a controller there is no table model to update; otherwise the orphan's row in the
     * model is replaced by the adoption.
     */
    private void replaceListRow(CompositePolicyElement orphan, CompositePolicyElement adoption) {
        if (controller != null) {
            ListPolicyElementTableModel model = controller.getTableModel();
            model.replaceRow(model.indexOf(orphan), adoption);
        }
    }

    /**
     * Moves the item within the index list
     */
    protected void moveListItem(int sourcePos, int destinationPos) {
        CollectionsUtil.moveListItem(getIndexList(), sourcePos, destinationPos);
    }

    /**
     * If the support list is a SupportProxyListPolicyElement, unregistering also clears the
     * adapted states it posted here.
     */
    public void dispose() {
        if (supportProxyList != null){
            supportProxyList.removeListChangeListener(this);
        }
        else
        	System.out.println("Fuked!");
        super.dispose();
    }

    /**
     * The row is resolved before its key leaves the index, then dropped from the local rows and
     * recorded as removed.
     */
    protected void remove(int position) {
        CompositePolicyElement cpe = get(position);
        getIndexList().remove(position);

        compositePolicyElements.remove(cpe);
        getRemovedCpeUniqueIds().add(cpe.getUniqueId());
        updateAfterRemove(cpe);
    }

    /**
     * The base removal runs first, then each row's key is dropped from the index list.
     */
    protected void removeElements(List elementsToRemove) {
        super.removeElements(elementsToRemove);
        for (Iterator iter = elementsToRemove.iterator(); iter.hasNext();) {
            CompositePolicyElement cpe = (CompositePolicyElement) iter.next();
            getIndexList().remove(cpe.getKey());
        }
    }

    public int indexOf(CompositePolicyElement cpe) {
        return getIndexList().indexOf(cpe.getKey());
    }

    /**
     * Counts every indexed row, local and support, not only local rows.
     */
    public int size() {
        return getIndexList().size();
    }


    /**
     * Called by the support list when it gains a row. An already indexed key only triggers a
     * refresh. Otherwise a kept orphan with that key is added through addElement, which indexes
     * the key itself, and the key is appended at the end only when no orphan matches.
     */
    public void itemAdded(CompositePolicyElement cpe) {
        if (!getIndexList().contains(cpe.getKey())) {
        	if (!addOrphanedComposite(cpe.getKey()))
        		getIndexList().add(cpe.getKey());
        }
        	
        syncGuiWithModel();
    }

    /**
     * The orphan is removed from the list during iteration, but the method returns at once, so the
     * iterator is not used again.
     */
    private boolean addOrphanedComposite(Object key) {
		for (Iterator iter = orphanedComposites.iterator(); iter.hasNext();) {
			CompositePolicyElement element =  (CompositePolicyElement)iter.next();
			if (element.getKey().equals(key))
			{
				addElement(element);
				orphanedComposites.remove(element);
				return true;
			}
		}
		return false;
	}

	/**
	 * Keys that are not indexed are ignored.
	 */
	public void itemRemoved(CompositePolicyElement cpe) {
        Object key = cpe.getKey();

        int index = getIndexList().indexOf(key);
        if (index == -1)
            return;

        // A key with a local row is removed through remove and recorded as removed; a key shown
        // only from support is dropped from the index and its adapted state removed from the
        // tracker.
        if (cpeMap.containsKey(key))
            remove(index);
        else {
            getIndexList().remove(index);
            getStateTracker().remove(getAdaptedStateTrackable(cpe));
        }
        syncGuiWithModel();

    }

    public void itemChanged(CompositePolicyElement cpe, Object oldKey) {
        Object newKey = cpe.getKey();
    	
        // When a local row exists under the old key, the changed support row's set values are
        // copied onto it and the local row stays; otherwise, if the key changed, it is only
        // renamed in place in the index.
        CompositePolicyElement corresponding = (CompositePolicyElement) cpeMap.get(oldKey);
        if (corresponding != null) {
            
        	try {
                Element sourceRow = cpe
                        .getXmlElement(new XmlSerializationVisitor((Namespace) null) {
                            // Unset values are never copied; values whose attribute emits XML, or
                            // that implicitly should not emit, follow the base rule; every other
                            // set value is serialized.
                            protected boolean shouldBeSerialized(TypeInstance typeInstance) {
                                if (!typeInstance.isValueSet())
                                    return false;
                                else if (typeInstance.attribute.shouldEmitXml()
                                		|| typeInstance.implicitShouldNotEmitXml())
                                    return super.shouldBeSerialized(typeInstance);
                                else
                                    return true;
                            }
                        }, false);

                corresponding.setValues((Element) (sourceRow.getChildren().get(0)));
            } catch (JDOMException e) {
                throw (RuntimeException) new RuntimeException(e).initCause(e);
            } catch (IOException e2) {
                throw (RuntimeException) new RuntimeException(e2).initCause(e2);
            }
        }
        else if (!newKey.equals(oldKey))
        {
        	updateIndexList(oldKey, newKey);
        }
               
        syncGuiWithModel();
    }

    public void listChanged(boolean hasSorted) {
        // A sort rebuilds the index from the support order before the ordinals are renumbered to
        // match the list order.
        if (hasSorted)
            rebuildIndexList();

        updateOrdinalsToListOrder();
    }

    public void syncGuiWithModel() {
        super.syncGuiWithModel();
        fireItemChanged();
    }

    public void updateCpeMap(Object oldKey, Object newKey) {
        super.updateCpeMap(oldKey, newKey);
        updateIndexList(oldKey, newKey);
    }

    /**
     * The old key is replaced at the same position so the row keeps its place; an unknown old key
     * is ignored.
     */
    private void updateIndexList(Object oldKey, Object newKey) {
        int index = getIndexList().indexOf(oldKey);
        if (index >= 0) {
            getIndexList().remove(index);
            getIndexList().add(index, newKey);
        }
    }

    public boolean canBeAddedTo() {
        return true;
    }


    /**
     * Caches one adapted trackable per original fully qualified name, so posting and clearing for
     * the same row reach the same object in the tracker.
     */
    private StateTrackable getAdaptedStateTrackable(StateTrackable rawTrackable) {
        StateTrackable result = (StateTrackable)adaptedPolicyElements.get(rawTrackable.getFullyQualifiedName());
        if (result == null) {
        	result = new NameAdaptedStateTrackable(rawTrackable, buildFullyQualifiedName(rawTrackable));
            adaptedPolicyElements.put(rawTrackable.getFullyQualifiedName(), result);
        }
        return result;
    }
    
    /**
     * The adapted name is this list's fully qualified prefix followed by the original trackable's
     * full name.
     */
    private String buildFullyQualifiedName(StateTrackable raw) {
        StringBuffer result = new StringBuffer(getFullyQualifiedPrefix());
        
        String name = raw.getFullyQualifiedName();
        
        result.append(name);
    	return result.toString();
    }
    
    /**
     * Posts the given state for the name-adapted trackable
     */
    public void postAdaptedState(StateObject sobBeforeAdapt) {
        // The state is cloned onto the adapted trackable so that it appears under this list's
        // name.
        StateObject result = sobBeforeAdapt.cloneForPE(getAdaptedStateTrackable(sobBeforeAdapt.getStateTrackable()));
        getStateTracker().postState(result);
    }

    /**
     * Clears the given state for the name-adapted trackable
     */
    public void clearAdaptedState(StateObject sobBeforeAdapt) {
        StateObject result = sobBeforeAdapt.cloneForPE(getAdaptedStateTrackable(sobBeforeAdapt.getStateTrackable()));
        getStateTracker().clearState(result);
    }

}
