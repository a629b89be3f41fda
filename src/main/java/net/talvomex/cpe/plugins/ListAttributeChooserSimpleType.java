/*
 * Lets a schema attribute take its value from a list of elements held in a policy DOM, either the
 * edited policy itself or an external document loaded into a separate panel. The DOM is located
 * through the listParent path, its listName children supply candidate values from
 * listAttributeName, each type instance filters them with shouldInclude, and they sort by the
 * display attribute. For external lists the type records its instances and components, so that
 * replacing the source DOM re-validates and redraws them and the panel's error and dirty state
 * reaches them. A DuplicateListener on the list parent vetoes additions or edits that would repeat
 * an existing value.
 */
package net.talvomex.cpe.plugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.RefreshableComponent;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.model.DirtyBit;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class ListAttributeChooserSimpleType extends SimpleType implements RefreshableComponent, ExternalDocumentListener {
  public ListAttributeChooserSimpleType(final Element typeElement, final SchemaHeader schemaHeader) {
    super(typeElement, schemaHeader);
    // Each setting is read from the CPE namespace of the schema type element, and an absent
    // attribute leaves its field null.
    listParent = typeElement.getAttributeValue("listParent", schemaHeader.getCpeNs());
    listName = typeElement.getAttributeValue("listName", schemaHeader.getCpeNs());
    listAttributeName = typeElement.getAttributeValue("listAttributeName", schemaHeader.getCpeNs());
    displayAttributeName = typeElement.getAttributeValue("displayAttributeName", schemaHeader.getCpeNs());
    multiSelectComponent = typeElement.getAttributeValue("multiSelectComponent", schemaHeader.getCpeNs());
    // Vertical rendering can only be true for multi-select choosers; for a combo it stays false
    // whatever the schema says.
    renderVertically = isMultiSelect() && CmlUtils.getCpeBooleanAttribute(typeElement, schemaHeader, "renderVertically", false);
    // The listener is created now but only attached to a list by setListPolicyDom, once a DOM
    // exists.
    duplicateListener = new DuplicateListener();
    listDocument = typeElement.getAttributeValue("listDocument", schemaHeader.getCpeNs());
    namespace = typeElement.getAttributeValue("namespace", schemaHeader.getCpeNs());
    schemaVersion = typeElement.getAttributeValue("schemaVersion", schemaHeader.getCpeNs());
    // When absent, tabbedNavigation defaults to "TOP" for the external document's panel.
    tabbedNavigation = typeElement.getAttributeValue("tabbedNavigation", schemaHeader.getCpeNs(), "TOP");
    final String allowLink = typeElement.getAttributeValue("allowLink", schemaHeader.getCpeNs());
    targetElement = typeElement.getAttributeValue("targetElement", schemaHeader.getCpeNs());
    // Links are allowed when the attribute is absent; any present value other than "true"
    // (ignoring case, per Boolean.valueOf) disables them.
    this.allowLink = (allowLink == null) ? true : Boolean.valueOf(allowLink).booleanValue();
    uniqueInList = CmlUtils.getCpeBooleanAttribute(typeElement, schemaHeader, "uniqueInList", false);
  }

  /**
   * Both namespace and schemaVersion must be set for the list to come from another document;
   * listDocument is not part of this test.
   */
  public boolean isExternal() {
    return (getNamespace() != null && getSchemaVersion() != null);
  }

  /**
   * No check is made here, so any value passes.
   */
  public void validate(Object value) throws ValidationException {
  }

  public TypeComponent createTypeComponent(final TypeInstance typeInstance, final ErrorTracker errorTracker) {
    // An external list whose panel has not loaded yet gets a plain single-line text editor, which
    // is not added to components and so is never refreshed by refreshInstances.
    if (isExternal() && cpePanel == null) {
      return new SingleLineStringTypeComponent(typeInstance, errorTracker);
    }
    final IListAttributeChooserTypeComponent typeComponent = constructTypeComponent((ListAttributeChooserTypeInstance) typeInstance, errorTracker, allowLink);
    if (isExternal()) {
      // Only external choosers are recorded, because only they need redrawing when the external
      // DOM is reloaded.
      components.add(typeComponent);
    }
    return (TypeComponent) typeComponent;
  }
  
  /**
   * Construct the type component.
   * 
   * @param typeInstance
   * @param errorTracker
   * @param allowLink
   * @return the {@link IListAttributeChooserTypeComponent}.
   */
  protected IListAttributeChooserTypeComponent constructTypeComponent(final ListAttributeChooserTypeInstance typeInstance, final ErrorTracker errorTracker, final boolean allowLink) { 
    // No multiSelectComponent gives a combo; "tofromlist" in any case gives a to/from list; every
    // other value gives a check list.
    if (getMultiSelectComponent() == null) {
      return new ListAttributeChooserTypeComponentComboImpl(typeInstance, errorTracker, allowLink);
    }
    if (getMultiSelectComponent().equalsIgnoreCase(TOFROMLIST)) {
      return new ListAttributeChooserTypeComponentToFromListImpl(typeInstance, allowLink);
    } else {
      return new ListAttributeChooserTypeComponentCheckListImpl(typeInstance, allowLink);
    }
  }

  public TypeInstance createTypeInstance(final PolicyElement policyElement, final ComplexTypeAttribute complexTypeAttribute, final String attributeName, final String allowsMixed) throws InvalidSchemaException {
    final ListAttributeChooserTypeInstance typeInstance = constructTypeInstance(policyElement, complexTypeAttribute, attributeName);
    // Only external instances are tracked, so checkExternalDocument, refreshInstances and the
    // listener moves in refresh act on those alone.
    if (isExternal()) {
      instances.add(typeInstance);
    }
    return typeInstance;
  }
  
  /**
   * Construct a list attribute chooser type instance.
   * 
   * @param policyElement
   * @param complexTypeAttribute
   * @param attributeName
   * @return the {@link ListAttributeChooserTypeInstance}.
   */
  protected ListAttributeChooserTypeInstance constructTypeInstance(final PolicyElement policyElement, final ComplexTypeAttribute complexTypeAttribute, final String attributeName) {
    return new ListAttributeChooserTypeInstance(policyElement, complexTypeAttribute, attributeName);
  }

  /**
   * Get the list attribute name.
   * 
   * @return the list attribute name.
   */
  public String getListAttributeName() {
    return listAttributeName;
  }

  /**
   * Get the display attribute name.
   * 
   * @return the display attribute name.
   */
  public String getDisplayAttributeName() {
    // Falls back to the value attribute, so the list shows the raw values when no display
    // attribute is configured.
    return  (displayAttributeName == null)? getListAttributeName() : displayAttributeName;
  }

  /**
   * Get the value for an element.
   * 
   * @param element
   * @return the value.
   */
  public Object getValueForElement(final PolicyDomElement element) {
    return element.getAttribute(getListAttributeName()).getValue();
  }

  /**
   * Get the display value for an element.
   * 
   * @param element
   * @return the display value.
   */
  public String getDisplayValueForElement(final PolicyDomElement element) {
    // A null element yields null rather than a display value.
    return (element == null) ? null : element.getAttribute(getDisplayAttributeName()).getDisplayValue();
  }
  
  /**
   * Get the list name.
   * 
   * @return the list name.
   */
  public String getListName() {
    return listName;
  }

  /**
   * Get the list parent.
   * 
   * @return the list parent.
   */
  public String getListParent() {
    return listParent;
  }

  /**
   * Get the list document.
   * 
   * @return the list document.
   */
  public String getListDocument() {
    return listDocument;
  }

  /**
   * Get the namespace.
   * 
   * @return the namespace.
   */
  public String getNamespace() {
    return namespace;
  }

  /**
   * Get the schema version.
   * 
   * @return the schema version.
   */
  public String getSchemaVersion() {
    return schemaVersion;
  }

  /**
   * Get the target element.
   * 
   * @return the target element.
   */
  public String getTargetElement() {
    return targetElement;
  }

  /**
   * Is this value unique in list.
   * 
   * @return true if it is a unique value in the list.
   */
  public boolean isUniqueInList() {
    return uniqueInList;
  }

  public String getMultiSelectComponent() {
    return multiSelectComponent;
  }

  /**
   * Initialize the source list policy dom.
   * 
   * @param policyDomPolicy
   */
  public void initSourceListPolicyDom(PolicyDomPolicy policyDomPolicy) {
    // Only the first DOM is kept; later calls leave an existing listPolicyDom untouched.
    if (listPolicyDom == null) {
      setListPolicyDom(policyDomPolicy);
    }
  }
  
  /**
   * Get the source list policy dom.
   * 
   * @return the source list policy dom.
   */
  public PolicyDomPolicy getSourceListPolicyDom(ListAttributeChooserTypeInstance typeInstance) {
    // Loads lazily on first use, from the external document or from the given instance's own
    // policy.
    if (listPolicyDom == null) {
      initSourceListPolicyDom(typeInstance);
    }
    return listPolicyDom;
  }
  
  /**
   * Initialize the source list policy dom.
   * 
   * @param typeInstance
   */
  public void initSourceListPolicyDom(ListAttributeChooserTypeInstance typeInstance) {
    if (listPolicyDom == null) {
      PolicyDomPolicy policyDomPolicy = null;
      if (isExternal()) {
        // This call also stores the loaded panel in cpePanel as a side effect.
        policyDomPolicy = loadSourceListPolicyDomFromExternalPolicy();
      } else {
        policyDomPolicy = typeInstance.getPolicyDomPolicy();
      }
      setListPolicyDom(policyDomPolicy);
    }
  }

  public void setListPolicyDom(PolicyDomPolicy dom) {
    // The listener is removed while listPolicyDom still points at the old DOM; swapping first
    // would make the removal target the new parent and leave the listener on the old one.
    removeListenerFromSourceList(duplicateListener);
    listPolicyDom = dom;
    addListenerToSourceList(duplicateListener);
    // Instances are re-validated and choosers redrawn against the new list only after the listener
    // is in place.
    refreshInstances();
  }

  private PolicyDomElement getParentElement() {
    // Returns null until a DOM has been set, which every caller treats as an empty list.
    if (listPolicyDom == null) {
      return null;
    }
    try {
      return listPolicyDom.getPolicyDomElement(getListParent());
    } catch (PolicyDomException e) {
      // A listParent path that cannot be resolved is reported as a schema error; as this method
      // declares no throws, InvalidSchemaException must be unchecked.
      throw new InvalidSchemaException(e, I18n.getEx("BadSchema.ListAttributeChooser.BadParent"), getListParent());
    }
  }

  public PolicyDomElement getElementForValue(ListAttributeChooserTypeInstance typeInstance, Object currentValue) {
    // Scans the instance-filtered elements in document order and returns the first whose value
    // equals currentValue, or null when none does.
    List elements = getAvailableListElements(typeInstance);
    for (Iterator i = elements.iterator(); i.hasNext();) {
      PolicyDomElement element = (PolicyDomElement) i.next();
      if (element.getAttribute(getListAttributeName()).getValue().equals(currentValue)) {
        return element;
      }
    }
    return null;
  }

  private List getSortedAvailableListElements(ListAttributeChooserTypeInstance typeInstance) {
    List result = getAvailableListElements(typeInstance);
    // Sorts the filtered list in place by display value using displayComparator.
    Collections.sort(result, displayComparator);
    return result;
  }

  public List getAvailableListElements(ListAttributeChooserTypeInstance typeInstance) {
    PolicyDomElement parentElement = getParentElement();
    if (parentElement == null) {
      return Collections.EMPTY_LIST;
    }
    // Entries whose value attribute the instance's shouldInclude rejects are removed from the list
    // returned by getChildren.
    List result = parentElement.getChildren(getListName());
    for (Iterator i = result.iterator(); i.hasNext();) {
      PolicyDomElement element = (PolicyDomElement) i.next();
      PolicyDomAttribute attribute = element.getAttribute(getListAttributeName());
      if (!typeInstance.shouldInclude(attribute)) {
        i.remove();
      }
    }
    return result;
  }

  /**
   * Values come back in document order after filtering, unlike getSortedAvailableValues.
   */
  protected List getAvailableValues(ListAttributeChooserTypeInstance typeInstance) {
    List result = new ArrayList();
    Iterator i = getAvailableAttributes(typeInstance).iterator();
    while (i.hasNext()) {
      PolicyDomAttribute attribute = (PolicyDomAttribute) i.next();
      result.add(attribute.getValue());
    }
    return result;
  }

  /**
   * Returns values ordered by their display text; for example elements (display "b", value 1) and
   * (display "a", value 2) give [2, 1].
   */
  public List getSortedAvailableValues(ListAttributeChooserTypeInstance typeInstance) {
    List elements = getSortedAvailableListElements(typeInstance);
    List result = new ArrayList(elements.size());
    Iterator i = elements.iterator();
    while (i.hasNext()) {
      PolicyDomElement element = (PolicyDomElement) i.next();
      result.add(element.getAttribute(getListAttributeName()).getValue());
    }
    return result;
  }

  private List getAvailableAttributes(ListAttributeChooserTypeInstance typeInstance) {
    PolicyDomElement parentElement = getParentElement();
    if (parentElement == null) {
      return Collections.EMPTY_LIST;
    }
    return getFilteredAttributesFromList(parentElement, typeInstance);
  }

  /**
   * Duplicate detection uses this unfiltered list, so positions match every listName child of the
   * parent in document order.
   */
  private List getAllAvailableAttributes() {
    PolicyDomElement parentElement = getParentElement();
    if (parentElement == null) {
      return Collections.EMPTY_LIST;
    }
    return getUnfilteredAttributesFromList(parentElement);
  }

  private List getFilteredAttributesFromList(PolicyDomElement parentElement, ListAttributeChooserTypeInstance typeInstance) {
    List result = getUnfilteredAttributesFromList(parentElement);
    Iterator i = result.iterator();
    while (i.hasNext()) {
      PolicyDomAttribute attribute = (PolicyDomAttribute) i.next();
      if (!typeInstance.shouldInclude(attribute)) {
        i.remove();
      }
    }
    return result;
  }

  private List getUnfilteredAttributesFromList(PolicyDomElement parentElement) {
    List result = new ArrayList();
    Iterator i = parentElement.getChildren(getListName()).iterator();
    while (i.hasNext()) {
      PolicyDomElement element = (PolicyDomElement) i.next();
      result.add(element.getAttribute(getListAttributeName()));
    }
    return result;
  }

  /**
   * Returns the first attribute, in child order, whose value equals value and whose position is
   * not in lastResortInList. The array is searched with binarySearch, so it must be sorted
   * ascending. Example: "x" at positions 0 and 3 with lastResortInList {0} returns the attribute
   * at position 3; with {-1} position 0 matches.
   */
  private PolicyDomAttribute getFirstAttributeEqualToValue(String value, int[] lastResortInList) {
    Iterator i = getAllAvailableAttributes().iterator();
    int j = 0;
    while (i.hasNext()) {
      final PolicyDomAttribute attribute = (PolicyDomAttribute) i.next();
      if (attribute.getValue().equals(value) && Arrays.binarySearch(lastResortInList, j) < 0) {
        return attribute;
      }
      j++;
    }
    return null;
  }

  /**
   * Unlike the private variant, this skips a single position and counts positions in the
   * instance-filtered list rather than among all children.
   */
  public PolicyDomAttribute getFilteredFirstAttributeEqualToValue(Object value, int lastResortInList, ListAttributeChooserTypeInstance typeInstance) {
    Iterator i = getAvailableAttributes(typeInstance).iterator();
    int j = 0;
    while (i.hasNext()) {
      final PolicyDomAttribute attribute = (PolicyDomAttribute) i.next();
      if (attribute.getValue().equals(value) && j != lastResortInList) {
        return attribute;
      }
      j++;
    }
    return null;
  }

  public void refresh() {
    refresh(getPolicyDescriptor());
  }

  public void refresh(PolicyDescriptor descriptor) {
    // update policy dom
    removeInstanceListenersFromSourceList();
    // The external document is reloaded from this type's own namespace, schema version and list
    // document.
    setListPolicyDom(loadSourceListPolicyDomFromExternalPolicy());
    addInstanceListenersToSourceList();
  }

  public void addListenerToSourceList(PolicyDomListener listener) {
    // With no DOM or parent yet this does nothing, so a listener added early is silently not
    // attached.
    PolicyDomElement parentElement = getParentElement();
    if (parentElement != null) {
      parentElement.addListener(getListName(), listener);
    }
  }

  public void removeListenerFromSourceList(PolicyDomListener listener) {
    PolicyDomElement parentElement = getParentElement();
    if (parentElement != null) {
      parentElement.removeListener(getListName(), listener);
    }
  }

  private void addInstanceListenersToSourceList() {
    Iterator i = instances.iterator();
    while (i.hasNext()) {
      ListAttributeChooserTypeInstance instance = (ListAttributeChooserTypeInstance) i.next();
      instance.addListenersToSourceList();
    }
  }

  private void removeInstanceListenersFromSourceList() {
    Iterator i = instances.iterator();
    while (i.hasNext()) {
      ListAttributeChooserTypeInstance instance = (ListAttributeChooserTypeInstance) i.next();
      instance.removeListenersFromSourceList();
    }
  }

  public void forceCheck(PolicyDescriptor descriptor) {
    checkExternalDocument();
  }

  public void checkExternalDocument() {
    // Applies only to an external list whose panel has already been loaded.
    if (cpePanel == null || !isExternal()) {
      return;
    }
    boolean panelValid = cpePanel.isPolicyValid();
    boolean panelDirty = cpePanel.isPolicyDirty();
    Iterator i = instances.iterator();
    while (i.hasNext()) {
      ListAttributeChooserTypeInstance instance = (ListAttributeChooserTypeInstance) i.next();
      // Only instances whose current value appears in the list take on the external panel's error
      // and dirty state; the rest are left as they are.
      if (getAvailableValues(instance).contains(instance.getValue())) {
        if (panelValid) {
          // A valid panel clears the "error" state; an invalid one posts it with a localized
          // message.
          instance.getAdaptedExternalPolicyElement().clearState("error");
        } else {
          instance.getAdaptedExternalPolicyElement().postState("error", I18n.getEx("ExternalDocument.inError"));
        }
        DirtyBit ref = instance.getDirtyBitRef();
        // Dirtiness spreads only when the instance has a dirty bit, the panel is dirty and the
        // support document data store allows it.
        if (ref != null && panelDirty && shouldPropagateExternalDocumentDirtiness()) {
          ref.set();
        }
      }
    }
  }

  public PolicyDescriptor getPolicyDescriptor() {
    // Non-external types have no descriptor and get null.
    return (isExternal() == true) ? new PolicyDescriptor(getNamespace(), getSchemaVersion(), getListDocument()) : null;
  }

  private boolean shouldPropagateExternalDocumentDirtiness() {
    return getContext().getResouceLoader().getSupportDocumentDataStore().shouldPropagateExternalDocumentDirtiness();
  }

  public CpePanel getCpePanel() {
    // Asking for the panel triggers loading, which also replaces the list DOM and refreshes
    // instances.
    if (cpePanel == null) {
      setListPolicyDom(loadSourceListPolicyDomFromExternalPolicy());
    }
    return cpePanel;
  }

  public PolicyDomPolicy loadSourceListPolicyDomFromExternalPolicy() {
    if (getContext() != null) {
      try {
        // Loading assigns cpePanel; a null result makes the method return null instead of a DOM.
        cpePanel = getContext().loadCpePanel(this, getPolicyDescriptor(), new NullCpePanelProgressTracker(), getExternalStartUpParameters());
        if (cpePanel == null) {
          return null;
        }
        checkExternalDocument();
        return cpePanel.getPolicyDomPolicy();
      } catch (ResourceLoadingException e) {
        // Checked loading failures are rethrown as schema errors, keeping the original as the
        // cause.
        throw new InvalidSchemaException(e, e.getMessage());
      } catch (IOException ioE) {
        throw new InvalidSchemaException(ioE, ioE.getMessage());
      }
    }

    // Without a context nothing is loaded and cpePanel keeps its previous value.
    return null;
  }

  /**
   * Copy the context's startup parameters, overriding tabbedNavigation
   * with this type's setting for the external document.
   * 
   * @return the StartupParameters
   */
  private StartupParameters getExternalStartUpParameters() {
    StartupParameters externalParams = null;
    externalParams = (StartupParameters) getContext().getStartupParameters().clone();
    externalParams.setTabbedNavigation(tabbedNavigation);
    return externalParams;
  }

  private void refreshInstances() {
    Iterator i = instances.iterator();
    while (i.hasNext()) {
      TypeInstance instance = (TypeInstance) i.next();
      try {
        // Validation failures are swallowed so that one invalid instance does not stop the others
        // and the components from refreshing.
        instance.reValidate();
      } catch (ValidationException e) {
      }
    }
    i = components.iterator();
    while (i.hasNext()) {
      IListAttributeChooserTypeComponent component = (IListAttributeChooserTypeComponent) i.next();
      // Choosers are redrawn only after every instance has been re-validated.
      component.refreshChooser();
    }
  }

  public void removeComponent(IListAttributeChooserTypeComponent component) {
    components.remove(component);
  }

  public void removeInstance(ListAttributeChooserTypeInstance instance) {
    for (Iterator iterator = instances.iterator(); iterator.hasNext();) {
      ListAttributeChooserTypeInstance typeInstance = (ListAttributeChooserTypeInstance) iterator.next();
      // Matches by identity and removes at most one entry.
      if (typeInstance == instance) {
        iterator.remove();
        break;
      }
    }

    if (instances.size() == 0) {
      // Once the last tracked instance is gone, this type is unregistered from the context's
      // document map under its descriptor.
      getContext().removeFromDocumentMap(getPolicyDescriptor(), this);
    }
  }

  public boolean isMultiSelect() {
    return multiSelectComponent != null;
  }

  public boolean shouldRenderVertically() {
    return renderVertically;
  }

  private class ListElementDisplayComparator implements Comparator {
    public int compare(Object arg0, Object arg1) {
      PolicyDomAttribute attrib0 = ((PolicyDomElement) arg0).getAttribute(getDisplayAttributeName());
      PolicyDomAttribute attrib1 = ((PolicyDomElement) arg1).getAttribute(getDisplayAttributeName());
      // Orders elements by the natural ordering of their display values.
      return attrib0.getDisplayValue().compareTo(attrib1.getDisplayValue());
    }
  }
  
  private class DuplicateListener extends PolicyDomListenerAdapter {
    public void aboutToAdd(PolicyDomElement element) throws PolicyDomVetoException {
      // A new element passes -1 as the position to skip, which never matches a real position, so
      // any existing equal value vetoes the add.
      checkForDuplicate(element, -1);
    }
    
    public void aboutToEdit(PolicyDomElement element, List editAttributes, int[] lastResortInList) throws PolicyDomVetoException {
      checkForDuplicate(element, editAttributes, lastResortInList);
    }
    
    private void checkForDuplicate(PolicyDomElement element, int lastResortInList) throws PolicyDomVetoException {
      checkForDuplicate(element.getAttribute(getListAttributeName()), new int[] {lastResortInList});
    }

    private void checkForDuplicate(PolicyDomElement element, List editAttributes, int[] lastResortInList) throws PolicyDomVetoException {
      // The element's value attribute is cast to TypeInstanceDomAdapter to reach the type instance
      // behind it.
      final TypeInstanceDomAdapter domAdapter = (TypeInstanceDomAdapter) element.getAttribute(getListAttributeName());
      final Object duplicateValue = getDuplicateValue(domAdapter.getTypeInstance(), editAttributes);
      // An edit touching more than one attribute on a non-mixed instance is vetoed outright with
      // the instance's current value.
      if (duplicateValue != null) {
        throwDuplicateException(duplicateValue.toString(), domAdapter.getTypeInstance().getPolicyDomAttribute());
      }
      // Mixed instances skip the search of the list for an equal value.
      if (domAdapter.getTypeInstance().isMixed()) {
        return;
      }
      checkForDuplicate(domAdapter.getTypeInstance().getPolicyDomAttribute(), lastResortInList);
    }

    private Object getDuplicateValue(TypeInstance instance, List editAttributes) {
      if (editAttributes.size() > 1 && !instance.isMixed()) {
        return instance.getValue();
      }
      return null;
    }

    private void checkForDuplicate(PolicyDomAttribute element, int[] lastResortInList) throws PolicyDomVetoException {
      // The value is compared as its string form against every list entry outside the skipped
      // positions.
      final String searchString = element.getValue().toString();
      PolicyDomAttribute attribute = getFirstAttributeEqualToValue(searchString, lastResortInList);
      if (attribute != null) {
        throwDuplicateException(attribute.getValue().toString(), element);
      }
    }

    private void throwDuplicateException(final String duplicateValue, final PolicyDomAttribute targetAttribute) throws PolicyDomVetoException {
      // The localized message names the duplicate value, and the veto is attached to the target
      // attribute.
      throw new PolicyDomVetoException(I18n.getEx("UI.ListAttributeChooser.NameInUse.Message", duplicateValue), false, targetAttribute);
    }
  }
  
  /**
   * Choosers built for an external list, redrawn by refreshInstances and dropped through
   * removeComponent.
   */
  protected List components = new ArrayList();
  /**
   * Instances created for an external list; emptying it unregisters the type from the context.
   */
  protected List instances = new ArrayList();
  /**
   * Null until first initialized; replace it through setListPolicyDom so the duplicate listener
   * moves with it.
   */
  protected PolicyDomPolicy listPolicyDom = null;
  private String listAttributeName;
  private String displayAttributeName;
  private String multiSelectComponent;
  private String listParent;
  private String listName;
  private String listDocument;
  private String namespace;
  private String schemaVersion;
  private String targetElement;
  private String tabbedNavigation;
  protected PolicyDomListener duplicateListener;
  private boolean allowLink = true;
  private boolean uniqueInList;
  /**
   * Set by loadSourceListPolicyDomFromExternalPolicy; while null, createTypeComponent falls back
   * to a text editor for external lists.
   */
  private CpePanel cpePanel;
  private final Comparator displayComparator = new ListElementDisplayComparator();
  private static final String CHECKLIST = ("checklist");
  private static final String TOFROMLIST = ("tofromlist");
  /**
   * Can only be true when multiSelectComponent is set.
   */
  private boolean renderVertically;
}
