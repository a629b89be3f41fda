/*
 * Holds the chosen value of an attribute whose choices are the values of another list in the
 * policy DOM, called the source list, and stores a multi-select value as one comma-joined string.
 * Most lookups are passed to the ListAttributeChooserSimpleType from getType, often with this
 * instance as an argument. lastChanceInit prepares the source list DOM and registers two listeners
 * on the source list. domListener clears the cached sorted values. The inner
 * ListAttributeChooserListener vetoes removing or editing rows whose values are selected, and
 * drops selected values that have left the list. dispose and removeListenersFromSourceList detach
 * the listeners, and addListenersToSourceList reattaches them and replays a change.
 */
package net.talvomex.cpe.plugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.domadapter.PolicyElementDomAdapter;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.NameAdaptedStateTrackable;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.DefaultRenderingValue;
import net.talvomex.cpe.view.ListRenderingValue;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.gui.ListDataSorter;
import net.talvomex.util.StringUtil;

public class ListAttributeChooserTypeInstance extends TypeInstance
    implements  TargetElementMemento,
                ExternalDocumentInstance,
                ListDataSorter {

    /**
     *  Listener for the source list.  It vetoes removing or editing source
     *  list items whose values are currently selected by this instance, and
     *  drops selected values that are no longer present in the source list.
     */
    protected ListAttributeChooserListener listRemovalListener;

    /**
     * Created lazily by getAdaptedExternalPolicyElement; its states are merged into getLocalStates
     * and isInState only when the type is external.
     */
    private NameAdaptedStateTrackable externalDocElem;

    /**
     * A null value means the sorted values must be fetched again from the type; domListener resets
     * it whenever the source list changes.
     */
    private List cachedSortedAvailableValues = null;

    /**
     *  Listens to the source list to determine when to refresh the "cached"
     *  set of sorted available values.
     */
    private PolicyDomListener domListener = new PolicyDomListenerAdapter() {
        public void itemChanged() {
            // This only clears the cache, so the type is queried again on the next
            // getSortedAvailableValues call rather than on every change.
            refreshSortedAvailableValues();
        }
    };

    public ListAttributeChooserTypeInstance(PolicyElement policyElement,
                                            ComplexTypeAttribute tia,
                                            String domPrefix) {
        super(policyElement, tia, domPrefix);
    }

    public ListAttributeChooserTypeInstance(PolicyElement policyElement,
                                            ComplexTypeAttribute tia,
                                            String domPrefix, String ordinalAttributeName) {
        this(policyElement, tia, domPrefix);
    }

    public List getSortedAvailableValues() {
        // The same List object is returned on each call until the cache is cleared, so callers
        // share it.
        if (cachedSortedAvailableValues != null) {
            return cachedSortedAvailableValues;
        }
        cachedSortedAvailableValues = getType().getSortedAvailableValues(this);
        return cachedSortedAvailableValues;
    }

    protected void refreshSortedAvailableValues() {
        cachedSortedAvailableValues = null;
    }

    protected void internalValidate() throws ValidationException {
        // Until the source list DOM is loaded, only the base validation runs and membership in the
        // available values is not checked.
        if (getType().listPolicyDom == null) {
            internalValidatePartial();
        } else {
            internalValidateFull();
        }
    }

    public Map getLocalStates() {
        // The base map is copied into a new HashMap so that adding the external document's states
        // leaves the map from super unchanged.
        Map states = new HashMap(super.getLocalStates());
        if (getType().isExternal()) {
            states.putAll(getAdaptedExternalPolicyElement().getLocalStates());
        }
        return states;
    }

    public boolean isInState(String name) {
        // && binds tighter than ||, so this is true when the base is in the state, or when the
        // type is external and the adapted external element is in it.
        return super.isInState(name)
        || getType().isExternal()
        && getAdaptedExternalPolicyElement().isInState(name);
    }

    protected void internalValidatePartial() throws ValidationException {
        super.internalValidate();
    }

    protected void internalValidateFull() throws ValidationException {
        internalValidatePartial();

        List value = getValueAsList();
        // This passes only when something is selected and every selected value is available: "a,b"
        // against available [a, b, c] passes, but "a,d" or an empty selection throws.
        if (!value.isEmpty() && getType().getAvailableValues(this).containsAll(value)) {
            return;
        }
        throw new ValidationException(
                I18n.getEx("UI.Validate.ValueNotFoundInEnumeration",
                        getValue()));
    }

    public List getValueAsList() {
        // A multi-select value is one string split on commas by StringUtil.split, so "a,b" gives
        // [a, b], and a null value gives a new empty list. A single-select value gives an
        // immutable one-element list, which may hold null.
        if (getType().isMultiSelect()) {
            Object value = getValue();
            if (value == null) {
                return new ArrayList();
            }
            return StringUtil.split(value.toString(), ",");
        } else {
            return Collections.singletonList(getValue());
        }
    }

    public void setValueAsList(List selectedObjects) throws ValidationException {
        // This is the inverse of getValueAsList. For multi-select with two or more items the
        // toString forms are joined with commas, so [a, b] stores "a,b". A single item is stored
        // as the object itself, and an empty list stores null.
        if (getType().isMultiSelect() && selectedObjects.size() > 1) {
            StringBuffer result = new StringBuffer();
            Iterator it = selectedObjects.iterator();
            while (it.hasNext()) {
                result.append(it.next().toString());
                if (it.hasNext()) {
                    result.append(",");
                }
            }
            setValue(result.toString());
        } else if (selectedObjects.size() == 1) {
            setValue(selectedObjects.get(0));
        } else {
            setValue(null);
        }
    }

    public void lastChanceInit() {
        super.lastChanceInit();

        getType().initSourceListPolicyDom(this);

        primeErrors();

        // The null check keeps repeated lastChanceInit calls from registering both listeners more
        // than once.
        if (listRemovalListener == null) {
            listRemovalListener = new ListAttributeChooserListener();
            getType().addListenerToSourceList(listRemovalListener);
            getType().addListenerToSourceList(domListener);
        }
    }

    public void dispose() {
        // The instance is removed from the type before the base dispose, and both source list
        // listeners are detached afterwards.
        getType().removeInstance(this);
        super.dispose();
        getType().removeListenerFromSourceList(listRemovalListener);
        getType().removeListenerFromSourceList(domListener);
    }

    public PolicyDomElement getElementForValue(Object objReference) {
        return getType().getElementForValue(this, objReference);
    }

    public Object getValueForElement(PolicyDomElement element) {
        return getType().getValueForElement(element);
    }

    public String getDisplayValueForElement(PolicyDomElement element) {
        return getType().getDisplayValueForElement(element);
    }

    /**
     * Returns null when no source list element matches the value; buildRenderingValue leaves such
     * values out.
     */
    public String getDisplayValueForValue(Object objReference) {
        PolicyDomElement element = getElementForValue(objReference);
        if (element != null) {
            return getDisplayValueForElement(element);
        }
        return null;
    }

    public void setValue(Object value) throws ValidationException {
        // After each stored value the type re-checks its external document.
        super.setValue(value);
        getType().checkExternalDocument();
    }

    public String getDisplayValue() {
        PolicyDomElement element = getElementForValue(getValue());
        if (element != null) {
            return getDisplayValueForElement(element);
        } else {
            // Returns an empty string when no source list element matches the stored value.
            return "";
        }
    }

    protected RenderingValue buildRenderingValue() {
        // The source list DOM is initialized first so that the value lookups below can find their
        // elements.
        getType().initSourceListPolicyDom(this);
        List list = getValueAsList();
        List rvs = new ArrayList(list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            String displayValue = getDisplayValueForValue(obj);
            if (displayValue != null) {
                rvs.add(new DefaultRenderingValue(displayValue));
            }
        }

        // When no selected value has a display value, the instance itself is returned as the
        // rendering value.
        if (rvs.isEmpty()) {
            return this;
        }

        if (getType().shouldRenderVertically()) {
            return new ListRenderingValue(rvs);
        } else {
            // Several values are joined with the localized list separator plus a space, so display
            // values A and B become "A" + separator + " B".
            if (rvs.size() > 1) {   // We need more than one for a concatenated list
                StringBuffer concatenated = new StringBuffer(22);
                boolean first = true;
                it = rvs.iterator();
                while (it.hasNext()) {
                    String element = ((RenderingValue) it.next()).renderValue().toString();
                    if (!first) {
                        concatenated.append(I18n.get("GUI", "UI.SingleAndRange.ListSeparator")).append(' ');
                    }
                    concatenated.append(element);
                    first = false;
                }
                return new DefaultRenderingValue(concatenated.toString());
            }
            // A single value is returned as its own rendering value, without a copy.
            return (RenderingValue) rvs.get(0);
        }
    }

    protected PolicyDomPolicy getSourceListPolicyDom() {
        return getType().getSourceListPolicyDom(this);
    }

    protected ListAttributeChooserSimpleType getType() {
        return (ListAttributeChooserSimpleType) attribute.type;
    }

    public boolean shouldInclude(PolicyDomAttribute attr) {
        // When the type does not require values that are unique within the list, every attribute
        // is included; otherwise isNotAlreadyUsed decides.
        return !getType().isUniqueInList() || isNotAlreadyUsed(attr);
    }

    /**
     *  Checks whether the value of src is already used by a list row.  The value
     *  counts as "not already used" when this instance does not belong to a list
     *  row, when no row of the list has src's value, or when src's value is the
     *  value of this instance.
     *  @param src The item under consideration
     *  @return True when the value of src is not already used, false otherwise.
     */
    private boolean isNotAlreadyUsed(PolicyDomAttribute src) {
        if (getParentListRowElement() == null) {
            return true;
        }

        PolicyDomAttribute thisAttr = getPolicyDomAttribute();
        PolicyDomElement itemRow = thisAttr.getParentListRowElement();
        // For an attribute "id" under an element "target" in the row, the relative name is
        // "target.id", which is used to find the same attribute in every row.
        String shortName = getRelativeName(itemRow, thisAttr);

        // These are all elements under the row's parent that have the row's name, which includes
        // the row holding this instance.
        List itemRows = itemRow.getParent().getChildren(itemRow.getName());
        Iterator it = itemRows.iterator();
        while (it.hasNext()) {
            PolicyDomElement row = (PolicyDomElement) it.next();
            List children = row.getChildrenByRelativeName(shortName);
            if (children.isEmpty()) {
                continue;
            }
            PolicyDomAttribute otherAttribute = (PolicyDomAttribute) children.get(0);
            // The value counts as used if any row holds it, unless it is this instance's own
            // value, so the current choice stays available. For example, with rows holding a and b
            // and this instance holding a, a is included but b is not.
            if ((otherAttribute.getValue().equals(src.getValue())
                    && !getValue().equals(src.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /**
     *  Calculate the "relative name" of the src attribute.  That is a dot separated
     *  list of names of the elements between itemRow and src, followed by the name of src.
     */
    private String getRelativeName(PolicyDomElement itemRow, PolicyDomAttribute src) {
        StringBuffer relativeName = new StringBuffer(src.getName());
        PolicyDomElement elem = src.getParent();

        // Parents are matched against the row by name, not identity, and the walk also ends at the
        // root when no ancestor has that name.
        while (elem != null && !elem.getName().equals(itemRow.getName())) {
            relativeName.insert(0, elem.getName() + '.');
            elem = elem.getParent();
        }
        return relativeName.toString();
    }

    public PolicyElement getSourceListElement() throws Exception {
        // Finds the DOM element at getListParent in the source DOM, casts it to
        // PolicyElementDomAdapter, and takes its child named by getListName; a DOM element of
        // another class gives a ClassCastException.
        return ((PolicyElementDomAdapter) getType().getSourceListPolicyDom(this)
                        .getPolicyDomElement(getListParent()))
                .getElement()
                .getChildElement(getListName());
    }

    /**
     *  Remove the listeners from the source list.
     */
    public void removeListenersFromSourceList() {
        // listRemovalListener stays null until lastChanceInit runs, while domListener exists from
        // construction, so only the first listener is guarded.
        if (listRemovalListener != null) {
            getType().removeListenerFromSourceList(listRemovalListener);
        }
        getType().removeListenerFromSourceList(domListener);
    }

    /**
     *  Re-add the listeners.
     */
    public void addListenersToSourceList() {
        if (listRemovalListener != null) {
            getType().addListenerToSourceList(listRemovalListener);
        }
        getType().addListenerToSourceList(domListener);
        // Firing both listeners after reattaching clears the cache and prunes the selection for
        // any source list changes made while they were detached.
        domListener.itemChanged();
        if (listRemovalListener != null) {
            listRemovalListener.itemChanged();
        }
    }

    /** @see TargetElementMemento#getTargetElement
     */
    public String getTargetElement() {
        return getType().getTargetElement();
    }

    public String getListName() {
        return getType().getListName();
    }

    public String getListParent() {
        return getType().getListParent();
    }

    public String getListAttributeName() {
        return getType().getListAttributeName();
    }

    public String getDisplayAttributeName() {
        return getType().getDisplayAttributeName();
    }

    public ExternalDocumentListener getExternalDocumentListener() {
        return getType();
    }

    public NameAdaptedStateTrackable getAdaptedExternalPolicyElement() {
        if (externalDocElem == null) {
            // Created once and named by this instance's fully qualified name plus ".externalDoc".
            externalDocElem = new NameAdaptedStateTrackable(this, getFullyQualifiedName() + ".externalDoc");
        }
        return externalDocElem;
    }

    public List getSortedValues() {
        // Unlike getSortedAvailableValues, this asks the type every time and does not use the
        // cache.
        return getType().getSortedAvailableValues(this);
    }

    private class ListAttributeChooserListener extends PolicyDomListenerAdapter {

        public void aboutToRemove(PolicyDomElement item) throws PolicyDomVetoException {
            // The veto message shows the display value of the row that was to be removed.
            if (!isSafeToRemoveItem(item)) {
                throw new PolicyDomVetoException(
                        I18n.getEx("UI.ListAttributeChooser.RemoveVetoed.Message",
                                item.getAttribute(getType().getDisplayAttributeName()).getDisplayValue()),
                        true);
            }
        }

        private boolean isSafeToRemoveItem(PolicyDomElement item) {
            ListAttributeChooserSimpleType lact = (ListAttributeChooserSimpleType) attribute.type;

            // Removal is blocked only while this instance is enabled and its selection contains
            // the row's list attribute value; a disabled instance never blocks.
            if (isEnabled() && getValueAsList().contains(item.getAttribute(lact.getListAttributeName()).getValue())) {
                return false;
            }
            return true;
        }

        public void aboutToEdit(PolicyDomElement item, List newValue, int[] rows) throws PolicyDomVetoException {
            checkForInUseNameChange(item, newValue);
        }

        /**
         *  Vetoes an edit of a source list row whose value is currently selected by this
         *  instance, when the edited value differs from the item's value or may no longer
         *  be included by this instance.
         */
        private void checkForInUseNameChange(PolicyDomElement item, List newValue) throws PolicyDomVetoException {
            ListAttributeChooserSimpleType lact = (ListAttributeChooserSimpleType) attribute.type;

            PolicyDomAttribute attr = item.getAttribute(lact.getListAttributeName());
            if (((TypeInstanceDomAdapter) attr).getTypeInstance().isMixed()) {
                return;
            }
            // Only new rows whose list attribute value is currently selected are checked. For
            // example, with "a" selected, a row holding "a" that keeps "a" passes while
            // shouldInclude still accepts it. Editing a row that holds "c" so that it holds "a" is
            // vetoed.
            Iterator changelist = newValue.iterator();
            while (changelist.hasNext()) {
                CompositePolicyElement change = ((CompositePolicyElementDomAdapter) changelist.next()).getCompositePolicyElement();
                TypeInstance ti = change.getTypeInstance(lact.getListAttributeName());
                Object value = ti.getValue();

                if (!getValueAsList().contains(value)) {
                    continue;
                }

                if (!(ti.getValue().equals(attr.getValue()) && shouldInclude(attr))) {
                    throw new PolicyDomVetoException(
                            I18n.getEx("UI.ListAttributeChooser.EditVetoed.Message",
                                    change.getTypeInstance(lact.getDisplayAttributeName()).getDisplayValue()),
                            true);
                }
            }
        }

        /**
         *  This method checks the current elements in the selected value against
         *  the ids present in the source list.  If the ids aren't present anymore, then we
         *  remove them because they don't match.
         */
        public void itemChanged() {
            // The list is copied because getValueAsList can return an immutable one-element list,
            // and the removal below needs a mutable one; the size is kept to detect removals.
            List list = new ArrayList(getValueAsList());
            int size = list.size();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (next == null) {
                    continue;
                }
                String value = next.toString();
                PolicyDomAttribute attr = getType().getFilteredFirstAttributeEqualToValue(value, -1, ListAttributeChooserTypeInstance.this);
                // Any non-empty value that no longer matches a source list attribute is removed,
                // while empty strings and nulls are kept.
                if (attr == null && !value.equals("")) {  // empty values are kept
                    it.remove();
                }
            }
            try {
                // A changed selection is stored again; otherwise the unchanged value is only
                // revalidated, since the source list change may affect its validity. Validation
                // failures are ignored, and in either case the finally block recalculates the row
                // key.
                if (list.size() != size) {
                    setValueAsList(list);
                } else {
                    reValidate();
                }
            } catch (ValidationException ve) {
                //Do nothing
            } finally {
                updateListRowKey();
            }
        }

        /**
         *  Recalculates the key of the list row containing this instance, if any.
         */
        private void updateListRowKey() {
            // getParentListRowElement gives null when this instance is not inside a list row, and
            // then nothing is recalculated.
            CompositePolicyElement cpe = getParentListRowElement();
            if (cpe != null) {
                cpe.recalculateKey();
            }
        }
    }
}
