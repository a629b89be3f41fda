/*
 * Abstract base node of an editable policy tree: each node knows its parent and exposes children
 * through getElements, which subclasses override, so most methods here recurse over that child
 * iterator. Nodes are addressed by dot-joined fully qualified names built from the parent chain,
 * which let one node find another node or the matching JDOM element. Values enter and leave
 * through XML: a serialization visitor writes the subtree and JDOM parses it back. Enabled state
 * comes from dependency definitions, enclosing choices and suppression, and lastChanceInit must
 * run on the built tree to wire these before dispose later removes them.
 */
package net.talvomex.cpe.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.plugins.tableFilter.ColumnFilter;
import net.talvomex.cpe.plugins.tableFilter.NullColumnFilter;
import net.talvomex.cpe.schema.CategoryGroupMap;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.schema.FilterParser;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.NullErrorTracker;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.cpe.view.StateHandler;
import net.talvomex.cpe.view.StateObject;
import net.talvomex.cpe.view.StateTracker;
import net.talvomex.cpe.view.StateTrackerImpl;
import net.talvomex.cpe.view.Visitor;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * Comparable orders elements by rendered value for table sorting, while equals compares class,
 * mapping prefix and children, so the two disagree.
 */
public abstract class PolicyElement extends StateTrackable implements Comparable {
    /**
     * Local name taken from the xpath argument; it is the segment this node contributes to fully
     * qualified names.
     */
    private final String name;
    /**
     * Either "" or the interned "complexType.name"; both forms are interned strings, which is what
     * allows the reference comparison in disqualifyingEquals.
     */
    private final String nameMappingPrefix;
    /**
     * Suffix appended to the name in getNameWithUniqueId so that sibling rows with the same name
     * get distinct path segments; the constructors never leave it null.
     */
    private String uniqueId = "";
    protected PolicyElement parent;
    /**
     * Created lazily by addListener; stays null until the first listener arrives, and every fire
     * method checks for that.
     */
    private List listeners;
    protected boolean enabled = true;
    /**
     * Filled on the first call to getFullyQualifiedName and never recomputed, so the parent chain
     * must be final before that call.
     */
    private transient String cachedFQName;
    protected final String complexTypeName;
    /**
     * Kept so removeAllListeners can detach this exact adapter from the dependee during dispose.
     */
    private PolicyDomListener dependencyListener;
    protected boolean shouldShowInList = true;
    /**
     * One DirtyBit instance is handed down the whole subtree by setDirtyBitRefRecursively, so
     * marking it from any node is seen by all.
     */
    protected DirtyBit dirtyBit;
    /**
     * Lazily built by getColumnFilter; NullColumnFilter.INSTANCE marks a failed build so
     * construction is not retried.
     */
    protected ColumnFilter columnFilter;
    private RenderingValue renderingValue;
    /**
     * A HashSet created on demand, so adding the same handler twice keeps one entry.
     */
    private Collection stateHandlers;
    protected static final String PROPERTY_ICON = ".icon";

    public PolicyElement(PolicyElement owner, String xpath) {
        this(owner, xpath, null);
    }

    /**
     * complexTypeName decides the mapping prefix used for I18n labels, icons and structural
     * equality; with no type the prefix is the empty string.
     */
    public PolicyElement(PolicyElement owner, String xpath, String complexTypeName) {
        name = xpath;
        parent = owner;
        this.complexTypeName = complexTypeName;
        if (this.complexTypeName == null) {
            nameMappingPrefix = "";
        } else {
            // For example type "Foo" and name "bar" give "Foo.bar"; intern() makes equal prefixes
            // share one instance.
            nameMappingPrefix = new StringBuffer(this.complexTypeName).append('.').append(name).toString().intern();
        }
    }

    /**
     * Delegates to the parent; an element without a parent reports false.
     */
    public boolean haveValuesBeenSet() {
	return getParent() != null ? getParent().haveValuesBeenSet() : false;
    }

    public PolicyElement(PolicyElement owner, String xpath, String complexTypeName, String addUniqueId) {
	this(owner, xpath, complexTypeName);
	// A null id is normalised to "", so getNameWithUniqueId then yields the plain name.
	uniqueId = addUniqueId == null ? "" : addUniqueId;
    }

    public abstract void accept(Visitor visitor);

    public abstract void setValuesFromParent(Element parent);

    public abstract void setInitialValuesFromParent(Element parent);

    public void copyValuesFromPolicyElement(PolicyElement original) {
        // Do nothing by default.
    }

    /**
     * Merges only when the structures match at this level and the original is not mixed, then
     * pairs children by position; if the child counts differ the extra children on the longer side
     * are left untouched.
     */
    public void mergeValuesFromPolicyElement(PolicyElement original) {
        if (!shouldCopy(original)) {
            return;
        }

        for (Iterator myIter = getElements(), parentIter = original.getElements();
             myIter.hasNext() && parentIter.hasNext();) {
            ((PolicyElement) myIter.next()).mergeValuesFromPolicyElement((PolicyElement) parentIter.next());
        }
    }

    /**
     *
     * @param original
     * @return true if: (1) we can sensibly compare structure of this and original and (2) structure at this depth is not mixed
     */
    protected boolean shouldCopy(PolicyElement original) {
        return disqualifyingEquals(original) && !original.isMixed();
    }

    /**
     * Copies a "mixed" marker found locally on the original node onto this node, together with the
     * original's error state or a cleared error, then repeats for children paired by position.
     */
    private void transferMixedState(PolicyElement original) {
        final StateObject mixedState = original.getStateTracker().getLocalState(original, "mixed");
        if (mixedState != null) {
            postState("mixed", mixedState.getMessage());

            // Error state is only touched when the original is mixed, so a non-mixed node keeps
            // whatever error state it already had.
            final StateObject origErrState = original.getStateTracker().getState(original, "error");
            if (origErrState != null) {
                postState("error", origErrState.getMessage());
            } else {
        	clearState("error");
            }
        }

        for (Iterator myIter = getElements(), parentIter = original.getElements();
             myIter.hasNext() && parentIter.hasNext();) {
            ((PolicyElement) myIter.next()).transferMixedState((PolicyElement) parentIter.next());
        }
    }

    /**
     * Base implementation only recurses over positionally paired children; subclasses that carry
     * ids override this to copy them.
     */
    protected void mapUniqueIds(PolicyElement original) {
        for (Iterator myIter = getElements(), parentIter = original.getElements();
             myIter.hasNext() && parentIter.hasNext();) {
            ((PolicyElement) myIter.next()).mapUniqueIds((PolicyElement) parentIter.next());
        }
    }

    /**
     * Order matters: values are first set from the original's XML, then mixed markers are layered
     * on, then unique ids are mapped, all on the already-populated structure.
     */
    public final void copyInitialValuesFromPolicyElement(PolicyElement original) throws JDOMException, IOException {
        setInitialValuesFromParent(original.getXmlElement());
        transferMixedState(original);
        mapUniqueIds(original);
    }

    protected Namespace getNamespace() {
        return null;
    }

    /**
     *
     * @param xmlSerializationVisitor
     * @param applyNamespace  - whether to declare this element's namespace on the wrapper element
     * @return the serialized XML wrapped in a parentElementWrapper element
     */
    public String getXmlString(DefaultXmlSerializationVisitor xmlSerializationVisitor, boolean applyNamespace) {
        accept(xmlSerializationVisitor);
        // The visitor output is wrapped in one parentElementWrapper element so several sibling
        // elements still form a single well-formed document; the namespace is declared only when
        // both requested and available.
        StringBuffer sb = new StringBuffer("<parentElementWrapper");
        if (getNamespace() != null && applyNamespace) {
            sb.append(" xmlns='").append(getNamespace().getURI().toString()).append("'>").append(
                    xmlSerializationVisitor.getXmlString()).append("</parentElementWrapper>");
        } else {
            sb.append(">").append(xmlSerializationVisitor.getXmlString()).append("</parentElementWrapper>");
        }
        return sb.toString();
    }

    public String getXmlString() {
        return this.getXmlString(new DefaultXmlSerializationVisitor((Namespace) null), false);
    }

    public Element getXmlElement() throws JDOMException, IOException {
        return getXmlElement(new DefaultXmlSerializationVisitor((Namespace) null), false);
    }

    public Element getXmlElement(DefaultXmlSerializationVisitor xmlSerializationVisitor, boolean applyNamespace) throws JDOMException, IOException {
        String xmlString = getXmlString(xmlSerializationVisitor, applyNamespace);
        // The bytes are encoded as UTF-8 before parsing, and the returned root is the wrapper
        // element, not this node's own element.
        return XmlUtil.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8"))).getRootElement();
    }

    /**
     * Gets the "fqname" that is common to the subelement
     * we are looking for and this instance's own fqname
     *
     * @param selfName
     *            the fqname of this element
     * @param subName
     *            the fqname of the element we are looking for
     * @return the last common node of both selfName and subName
     *         as well as the remainder of subName after it
     *
     * e.g. if subName = RegistrySomeList.ParentElement.ChildElement.
     *         Foo
     *         and selfName   = RegistrySomeList.Foo
     *
     *
     * we would return
     * <string-array><string>RegistrySomeList</string>
     * 	<string>ParentElement.ChildElement.Foo</string></string-array>
     *
     */
    private String[] getLastCommonNamespaceMatch(String selfName, String subName) {
        // Fully qualified names from getFullyQualifiedName start with a dot because the root
        // prefix is empty. Trace: self ".A.B", sub ".A.C.D": token "A" gives subFQN ".A", which
        // prefixes sub, so the result is {"A", "C.D"}; token "B" gives ".A.B", no prefix, loop
        // stops. Both entries stay null when the first token already fails.
        String[] returnArray = new String[2];
        String selfOrAncestorFQN = "";
        String subFQN = "";
        StringTokenizer st = new StringTokenizer(selfName, ".");
        while (st.hasMoreTokens()) {
            String ancestorNode = st.nextToken();
            // The prefix is only grown when the searched name begins with a dot, matching the
            // format of generated names.
            if (subName.startsWith(".")) {
                subFQN = new StringBuffer().append(subFQN).append(".").append(ancestorNode).toString();
            }
            if (subName.startsWith(subFQN)) {
                returnArray[0] = ancestorNode;
                // The +1 skips the dot that separates the common prefix from the rest of the
                // searched name.
                returnArray[1] = subName.substring(subFQN.length() + 1);
            } else {
                break;
            }
        }
        return returnArray;
    }

    /**
     * Finds any PolicyElement in the tree from this policyElement (doesn't
     * have to be root).
     * 
     * @param fullyQualifiedName
     *            the fully qualified name of the element to find
     * @return elem matching fqn.
     */
    public PolicyElement getElementByFullyQualifiedName(String fullyQualifiedName) {
        // if I am the requested element get out.
        if (fullyQualifiedName.equals(this.getFullyQualifiedName())) {
            return this;
        }
        // get the parts we will need to break apart the current fqn to
        // match the requested fqn.
        String[] segs = getLastCommonNamespaceMatch(this.getFullyQualifiedName(), fullyQualifiedName);
        // Both null means not even the first segment matched, so the search restarts at the root;
        // this relies on getPolicyDomPolicy returning a Policy.
        if ((segs[0] == null) && (segs[1] == null)) {
            // search from the root if there is no common ancestor; at the root nothing matches.
            PolicyElement root = ((Policy) getPolicyDomPolicy()).getRootPolicyElement();
            // Comparing against the root prevents endless recursion: a root that cannot resolve
            // the name returns null.
            return (root == this) ? null : root.getElementByFullyQualifiedName(fullyQualifiedName);
        }

        // Only look for the target among the lineage of this particular
        // PolicyElement.
        // Search up the chain of parents to start looking for the target in the
        // last valid match in segs[0].
        PolicyElement useParent = this;
        // Walks up the ancestors to the one whose id-qualified name equals the common segment,
        // which is where the remaining path starts.
        while ((useParent != null) && !useParent.getNameWithUniqueId().equals(segs[0])) {
            useParent = useParent.getParent();
        }
        if ((useParent != null) && useParent.getNameWithUniqueId().equals(segs[0])) {
            // Create a list with this last common node at the top and then the
            // remaining nodes after that.
            List names = new ArrayList();
            names.add(segs[0]);
            names.addAll(breakNameIntoList(segs[1]));
            // A fresh list is built here because getElementByNames consumes its list on success.
            return useParent.getElementByNames(names);
        }
        // Reached when no ancestor carries the common segment, so the lookup is retried from the
        // root.
        return ((Policy) getPolicyDomPolicy()).getRootPolicyElement().getElementByFullyQualifiedName(fullyQualifiedName);
    }

    /**
     * Walks this element's ancestors and the given DOM element's ancestors in lockstep up to the
     * common segment, then descends the DOM by all but the last remaining name. Example: self
     * ".A.B", target ".A.C.x" gives segments {"A", "C.x"}; the walk climbs from B to A, descends
     * to child "C" and returns it, the element expected to carry attribute "x". Returns null when
     * either chain runs out first.
     */
    public Element getParentDomElementForTarget(Element parentElem, PolicyElement target) {
        // get the parts we will need to break apart the current fqn to
        // match the requested fqn.
        String[] segs = getLastCommonNamespaceMatch(this.getFullyQualifiedName(), target.getFullyQualifiedName());
        if ((segs[0] != null) || (segs[1] != null)) {
            // Search up the chain of parents to start looking for the target in
            // the
            // last valid match in segs[0].
            PolicyElement useParent = this;
            while ((parentElem != null) && (useParent != null) && !useParent.getNameWithUniqueId().equals(segs[0])) {
                useParent = useParent.getParent();
                parentElem = parentElem.getParentElement();
            }
            if ((parentElem != null) && (useParent != null) && useParent.getNameWithUniqueId().equals(segs[0])) {
                List names = breakNameIntoList(segs[1]);
                // The last name is excluded because it is the target itself, read as an attribute
                // of the returned element.
                for (int jj = 0; !names.isEmpty() && (jj < (names.size() - 1)); jj++) {
                    parentElem = parentElem.getChild(names.get(jj).toString());
                }
                return parentElem;
            }
        }
        return null;
    }

    /**
     * StringTokenizer skips empty tokens, so a leading dot such as ".B.C" still yields just [B,
     * C].
     */
    protected List breakNameIntoList(String name) {
        List answer = new ArrayList();
        StringTokenizer st = new StringTokenizer(name, ".");
        while (st.hasMoreTokens()) {
            answer.add(st.nextToken());
        }
        return answer;
    }

    /**
     * Strips this element's cached fully qualified name from the child's, keeping the leading dot:
     * ".A" and ".A.B.C" give ".B.C"; a child outside this subtree gives null.
     */
    public String getRelativeNameForChild(PolicyElement cpe) {
        final String globalName = cpe.getFullyQualifiedName();
        if ((globalName != null) && (globalName.startsWith(cachedFQName))) {
            return globalName.substring(cachedFQName.length());
        } else {
            return null;
        }
    }

    /**
     * The relative name is prefixed with this node's own segment because getElementByNames expects
     * the list to start at the node it is called on.
     */
    public PolicyElement getChildElement(String relativeName) {
        // sanity check.
        if (relativeName == null) {
            return null;
        }

        List names = new ArrayList();
        names.add(getNameWithUniqueId());
        names.addAll(breakNameIntoList(relativeName));
        return getElementByNames(names);
    }

    /**
     * Matches the head of the list against this node, then removes it and asks each child in turn.
     * On failure the head is put back so the caller's list is unchanged; on success the list stays
     * shortened, so callers must not reuse it.
     */
    public PolicyElement getElementByNames(List names) {
        if (!names.get(0).equals(getNameWithUniqueId())) {
            return null;
        }

        if (names.size() == 1) {
            return this;
        }

        names.remove(0);
        for (Iterator iter = getElements(); iter.hasNext();) {
            final PolicyElement child = ((PolicyElement) iter.next()).getElementByNames(names);
            if (child != null) {
                return child;
            }
        }
        // add the most recent "name" back into the list.
        names.add(0, getNameWithUniqueId());
        return null;
    }

    /**
     *
     * @return A list of all the PolicyElements that support a data driven list
     */
    protected List getSupportDataDrivenListPolicyElements() {
        // Base nodes contribute nothing themselves and only gather from children; subclasses that
        // support data-driven lists add themselves.
        final List results = new ArrayList();

        for (Iterator i = getElements(); i.hasNext();) {
            results.addAll(((PolicyElement) i.next()).getSupportDataDrivenListPolicyElements());
        }

        return results;
    }

    public PolicyElement getParent() {
        return parent;
    }

    /**
     * Gets the parents that this state can affect
     *
     * @see StateTrackable#getStateParents()
     */
    public List getStateParents() {
	// State is propagated only to the direct parent; the root yields the shared empty list.
	return getParent() == null ? Collections.EMPTY_LIST : Collections.singletonList(getParent());
    }

    /**
     * Returns the node, this or an ancestor, that sits directly under the nearest
     * ChoicePolicyElement, that is, the choice option containing this node; null when no choice
     * encloses it.
     */
    public PolicyElement getParentChoiceElement() {
        for (PolicyElement moreTopMostPolicyElementImSupposedToHandleEventsFor = this;
             moreTopMostPolicyElementImSupposedToHandleEventsFor != null; moreTopMostPolicyElementImSupposedToHandleEventsFor
                                                                          = moreTopMostPolicyElementImSupposedToHandleEventsFor.
                getParent()) {
            PolicyElement policyElement = moreTopMostPolicyElementImSupposedToHandleEventsFor;
            PolicyElement choiceElement = policyElement.getParent();
            if (choiceElement instanceof ChoicePolicyElement) {
                return moreTopMostPolicyElementImSupposedToHandleEventsFor;
            }
        }
        return null;
    }

    /**
     * Starts at the parent, so this node itself is never returned even if it is composite.
     */
    private CompositePolicyElement getParentCompositePolicyElement() {
        for (PolicyElement policyElement = getParent(); policyElement != null; policyElement = policyElement.
                getParent()) {
            if (policyElement instanceof CompositePolicyElement) {
                return (CompositePolicyElement) policyElement;
            }
        }

        return null;
    }

    /**
     * Returns the node directly under the nearest ListPolicyElement, i.e. the list row; the cast
     * assumes rows are always composite.
     */
    public CompositePolicyElement getParentListRowElement() {
        for (PolicyElement policyElement = this;
             policyElement != null; policyElement = policyElement.getParent()) {
            if (policyElement.getParent() instanceof ListPolicyElement) {
                return (CompositePolicyElement) policyElement;
            }
        }

        return null;
    }

    public ErrorTracker getErrorTracker() {
	return NullErrorTracker.INSTANCE;
    }

    /**
     * Each parent call recurses upward in turn, and at the root constructStateTracker creates the
     * tracker, so a whole tree shares the root's tracker unless a subclass overrides this.
     */
    public StateTracker getStateTracker() {
	for (PolicyElement parent = getParent(); parent != null; parent = parent.getParent()) {
	    final StateTracker track = parent.getStateTracker();
	    if (track != null) {
		return track;
	    }
	}

	return constructStateTracker();
    }

    /**
     * Lazily creates the tracker once; later calls return the same instance.
     */
    protected StateTracker constructStateTracker() {
    	if (stateTracker == null) {
    	    stateTracker = new StateTrackerImpl();
    	}
    	return stateTracker;
        }

    /**
     * Children are suppressed or released before this node itself.
     */
    protected void setSuppression(boolean suppress) {
        for (Iterator iterator = getElements(); iterator.hasNext();) {
            PolicyElement policyElement = (PolicyElement) iterator.next();
            policyElement.setSuppression(suppress);
            }
        setSuppress(suppress);
        }

    /**
     * True only inside a list row of type MultipleCompositePolicyElement.
     */
    protected boolean isTemporaryEditModel() {
        if (getParentListRowElement() != null) {
            CompositePolicyElement cpe = getParentListRowElement();
            return cpe instanceof MultipleCompositePolicyElement;
            }
        return false;
        }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Read-only is inherited: any read-only ancestor makes this node read-only, otherwise the
     * resource loader of the plugin context decides; with no context the node is editable.
     */
    public boolean isReadOnly() {
        if (getParent() != null) {
            if (getParent().isReadOnly()) {
                return true;
            }
            }

        if (getContext() == null) {
            return false;
            }

        return getContext().getResouceLoader().isReadOnly();
    }

    public abstract boolean shouldForceParentToBeLeaf();

    /**
     * @return the actual children
     */
    public Iterator getElements() {
        return java.util.Collections.EMPTY_LIST.listIterator();
        }

    /**
     * @return the children that are visible to the user
     */
    public Iterator getDisplayableElements() {
        return getElements();
        }

    public void refreshEnabledState() {
	this.setEnabled(isEnabled());
    }

    /**
     * Identity short-circuits; otherwise class, mapping prefix and every child pair must match and
     * both child lists must end together.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!disqualifyingEquals(obj)) {
            return false;
        }

        Iterator myIt = getElements();
        Iterator it = ((PolicyElement) obj).getElements();
        while (myIt.hasNext() && it.hasNext()) {
            if (!myIt.next().equals(it.next())) {
                return false;
            }
        }

        // True only if both iterators are exhausted, so a node with extra children is unequal.
        return !(myIt.hasNext() || it.hasNext());
        }

    /**
     * A cheap structural test without children. isAssignableFrom makes it one-sided: a subclass
     * instance can match a superclass receiver but not the reverse.
     */
    protected boolean disqualifyingEquals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!this.getClass().isAssignableFrom(obj.getClass())) {
            return false;
        }

        // Reference comparison is enough because both prefix forms are interned strings.
        if (getNameMappingPrefix() != ((PolicyElement) obj).getNameMappingPrefix()) {
            return false;
        }

        return true;
    }

    /**
     * iterates thru the input list of shallowPolicyElements, returning the first index a match is found.
     *
     * @param shallowPolicyElements
     * @return the index of the matching value in PolicyElements
     */
    public int getMatchingIndex(List shallowPolicyElements) {
	// Uses the shallow test only, so the first element of the same class and mapping prefix wins
	// regardless of children or values.
	for (int i = 0; i < shallowPolicyElements.size(); ++i) {
            if (this.disqualifyingEquals(shallowPolicyElements.get(i))) {
		return i;
            }
        }

	return -1;
    }

    public boolean isVisible() {
	return true;
    }

    public List collectVisibleTableElements() {
        return Collections.EMPTY_LIST;
        }

    public String getColumnLabel() {
        return null;
        }

    /**
     * Built once by buildRenderingValue and cached; the base implementation yields null, so
     * compareTo requires a subclass that builds one.
     */
    public RenderingValue getRenderingValue() {
	if (renderingValue == null) {
	    renderingValue = buildRenderingValue();
	    }
	return renderingValue;
        }

    protected RenderingValue buildRenderingValue() {
	return null;
        }

    /**
     * Clears the whole subtree so the next getRenderingValue call rebuilds each value.
     */
    public void clearRenderingValues() {
	renderingValue = null;
	final Iterator elements = getElements();
	while (elements.hasNext()) {
	    final PolicyElement elem = (PolicyElement) elements.next();
	    elem.clearRenderingValues();
        }
        }

    public boolean shouldRenderAsListLabel() {
        return false;
        }

    /**
     * Mixed nodes hold no single value, so nothing is written for them.
     */
    protected boolean shouldNotEmitXml() {
	return isMixed();
    }

    /**
     * @return Null if none exists on this branch of the policy tree.
     *
     */
    public String getListLabelAttributeName() {
        if (shouldRenderAsListLabel()) {
            return getFullyQualifiedName();
        } else {
            // Iterate the children looking for first instance.
	    // This is depth first behavior
            Iterator children = getElements();
            // Depth first: the first child subtree containing a list-label element decides the
            // result.
            while (children.hasNext()) {
                PolicyElement elem = (PolicyElement) children.next();
                if (elem.getListLabelAttributeName() != null) {
                    return elem.getListLabelAttributeName();
                    }
                }
            }
        return null;
        }

    public void showInList(boolean addToTable) {
        shouldShowInList = addToTable;
        }

    /**
     * Children are disposed first, then this node's listeners and dependency listener are detached
     * and it is dropped from the shared state tracker.
     */
    public void dispose() {
        for (Iterator i = getElements(); i.hasNext();) {
            PolicyElement child = (PolicyElement) i.next();
            child.dispose();
            }
        removeAllListeners();
	getStateTracker().remove(this);
        }

    /**
     * Runs bottom-up over displayable children, then wires this node's dependency listener and
     * finally sets suppression from the enclosing choices.
     */
    public void lastChanceInit() {
        for (Iterator i = getDisplayableElements(); i.hasNext();) {
            PolicyElement policyElement = (PolicyElement) i.next();
            policyElement.lastChanceInit();
            }
        setupDependencyListener();
        initSuppression();
        }

    /**
     * Nodes inside an unselected choice option start suppressed; all others are unsuppressed,
     * which also refreshes their enabled state.
     */
    public void initSuppression() {
        setSuppress(isChildOfUnselectedChoice());
        }

    /**
     * Climbs choice by choice: a node in the selected option is unselected only if the choice
     * itself lies in an unselected option further up; a node in any other option is unselected at
     * once.
     */
    protected boolean isChildOfUnselectedChoice() {
        PolicyElement parentPolicyElement = getParentChoiceElement();
        //we have a parent choice element
        if (parentPolicyElement != null) {
            ChoicePolicyElement choicePE = (ChoicePolicyElement) parentPolicyElement.getParent();
            //am i the selected choice?
            if (parentPolicyElement.equals(choicePE.getSelected())) {
                //check on the parent choices state
                return choicePE.isChildOfUnselectedChoice();
            //my parent choice , is an unselected choice
        } else {
                return true;
            }
            }

        return false;
        }

    /**
     * The listener captures the dependee and definition, so each later change on the dependee
     * re-evaluates and forces this node's enabled flag.
     */
    private void setupDependencyListener() {
        DependencyDefinition dependencyDefinition = getUntranslatedDependencyDefinition();
        final TypeInstance dependencyInst = getDependeeInstance(dependencyDefinition);
        if (dependencyInst == null) {
            return;
        }
        dependencyListener = new PolicyDomListenerAdapter()
        {
            public void itemChanged() {
                forceEnabled(dependencyInst.shouldDependentBeEnabled(dependencyDefinition));
                }
            };
        dependencyInst.addListener(dependencyListener);
        }

    /**
     * The dependee is looked up by name on the nearest composite ancestor; no definition or no
     * such ancestor yields null and no listener is installed.
     */
    private TypeInstance getDependeeInstance(DependencyDefinition dependencyDef) {
        if (dependencyDef == null) {
            return null;
            }
        CompositePolicyElement cpe = getParentCompositePolicyElement();
        if (cpe == null) {
            return null;
            }
        return cpe.getTypeInstance(dependencyDef.getDependency());
        }

    /**
     * Sets the flag directly, then pushes it through setEnabled on displayable children, which may
     * still disable a child whose own dependency is not met.
     */
    private void forceEnabled(boolean enable) {
        enabled = enable;

        for (Iterator i = getDisplayableElements(); i.hasNext();) {
            PolicyElement policyElement = (PolicyElement) i.next();
            policyElement.setEnabled(enabled);
            }
        }

    public void setEnabled(boolean enabled) {
        // The parameter shadows the field: a true request is downgraded when this node's own
        // dependency says it must stay disabled, while false always wins.
        enabled = enabled ? shouldBeEnabledAsDependent() : false;
        forceEnabled(enabled);
        }

    protected boolean shouldBeEnabledAsDependent() {
        return shouldBeEnabledAsDependent(null);
        }

    /**
     * Missing parent, missing definition or an unresolvable dependee all leave the node enabled.
     */
    protected boolean shouldBeEnabledAsDependent(Element parentElement) {
        PolicyElement parent = getParent();
        DependencyDefinition dependencyDefinition = getDependencyDefinition();
        if ((parent != null) && (dependencyDefinition != null)) {
            // The dependency name is resolved from the parent, so the dependee is expected in this
            // node's neighbourhood; the cast assumes it is a TypeInstance.
            TypeInstance te = (TypeInstance) parent.getElementByFullyQualifiedName(dependencyDefinition.getDependency());
            if (te == null) {
                    return true;
                }
	// a mixed dependee is checked against the given DOM element, if any
	if (parentElement != null && te.isMixed()) {
        	// For a mixed dependee the model has no single value, so the attribute named after the
        	// dependee is read from the given DOM and used when present; otherwise the model value
        	// decides below.
        	Element targetDOMElement = parent.getParentDomElementForTarget(parentElement, te);
		Object actualAttValue = targetDOMElement == null ? null : targetDOMElement.getAttributeValue(te.getName());
		if (actualAttValue != null) {
		    // We had an actual value found in the DOM, so use it
		    return te.shouldDependentBeEnabled(dependencyDefinition, (String) actualAttValue);
					}
	
            }
            return te.shouldDependentBeEnabled(dependencyDefinition);
            }

        return true;
    }

    public String getName() {
        return name;
        }

    /**
     * The name is followed directly by the id without separator, so the empty id gives the plain
     * name.
     */
    public String getNameWithUniqueId() {
	return uniqueId == null ? name : new StringBuffer(name).append(uniqueId).toString();
    }

    public CategoryGroupMap getGroupMap() {
        return CategoryGroupMap.EMPTY_CATEGORY_GROUP_MAP;
        }

    /**
     * Falls back to the raw mapping prefix when I18n has no label for it.
     */
    public String toString() {
        String mappingPrefix = getNameMappingPrefix();
        String gui = I18n.getSch(mappingPrefix);
        return gui == null ? mappingPrefix : gui;
        }

    public Icon getIcon() {
        return getIcon(PROPERTY_ICON);
        }

    public Icon getIcon(String iconProperty) {
        String iconUrl = getIconUrl(iconProperty);

        // The URL comes from I18n under "prefix.icon" and the icon is fetched from the context's
        // image cache; a null URL gives no icon.
        return iconUrl == null ? null : getContext().getResouceLoader().getImageCache().getIcon(iconUrl);
        }

    public String getIconKey() {
        return getIconKey(PROPERTY_ICON);
        }

    private String getIconKey(String iconProperty) {
        return new StringBuffer(getNameMappingPrefix()).append(iconProperty).toString();
        }

    public String getIconUrl(String iconProperty) {
        return I18n.getIconUrl(getIconKey(iconProperty));
        }

    /**
     * Built as parent prefix + "." + id-qualified name, so a root named "R" yields ".R" and its
     * child "C" yields ".R.C".
     */
    public String getFullyQualifiedName() {
        if (cachedFQName == null) {
            this.cachedFQName = new StringBuffer(getFullyQualifiedPrefix()).append('.').append(getNameWithUniqueId()).toString();
            }
        return cachedFQName;
        }

    /**
     * Delegates to the parent's getFullyQualifiedNameForChild so a subclass can change the prefix
     * its children see.
     */
    public String getFullyQualifiedPrefix() {
	if (parent == null) {
	    return "";
        }

	return parent.getFullyQualifiedNameForChild();
	}

    protected String getFullyQualifiedNameForChild() {
        return getFullyQualifiedName();
        }

    /**
     * Same construction as the fully qualified name but from plain names, and never cached.
     */
    public String getFullyQualifiedNameWithoutUniqueId() {
	return new StringBuffer(getFullyQualifiedPrefixWithoutUniqueId()).append('.').append(name).toString();
        }

    public String getFullyQualifiedPrefixWithoutUniqueId() {
	if (parent == null) {
	    return "";
        }

	return parent.getFullyQualifiedNameWithoutUnqiueIdForChild();
        }

    /**
     *
     * @return the fully qualified name, without the unique id.
     */
    protected String getFullyQualifiedNameWithoutUnqiueIdForChild() {
        return getFullyQualifiedNameWithoutUniqueId();
        }

    public String getNameMappingPrefix() {
        return nameMappingPrefix;
        }

    public DependencyDefinition getUntranslatedDependencyDefinition() {
        return null;
        }

    public DependencyDefinition getDependencyDefinition() {
        return null;
        }

    public String getDependency() {
        DependencyDefinition dependency = getDependencyDefinition();
        return dependency == null ? null : dependency.getDependency();
        }

    /**
     * Optional lookup, so a missing key does not fail as the mandatory lookup in toString might.
     */
    public String getGuiProperty(String property) {
        return I18n.getSchOptional(new StringBuffer().append(getNameMappingPrefix()).append(".").append(property).toString());
    }

    public DirtyBit getDirtyBitRef() {
        return dirtyBit;
        }

    /**
     * Replaces the reference on the whole subtree so every node reports into the same bit.
     */
    public void setDirtyBitRefRecursively(DirtyBit dirty) {
        dirtyBit = dirty;
        for (Iterator i = getElements(); i.hasNext();) {
            PolicyElement policyElement = (PolicyElement) i.next();
            policyElement.setDirtyBitRefRecursively(dirty);
            }
        }

    /**
     * Adds a listener
     */
    public void addListener(PolicyDomListener listener) {
        // Duplicates are ignored, and new listeners go to the front, so the most recently added
        // listener is called first.
        if (listeners == null) {
            listeners = new ArrayList();
            }

        if (listeners.indexOf(listener) == -1) {
            // add it to the head
            listeners.add(0, listener);
        }
        }

    /**
     * Removes listener
     */
    public void removeListener(PolicyDomListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            }
        }

    /**
     * Also detaches the dependency adapter, resolving the dependee again through the same lookup
     * used when it was installed.
     */
    private void removeAllListeners() {
        if (listeners != null) {
            listeners.clear();
            }

        final TypeInstance dependencyInst = getDependeeInstance(getUntranslatedDependencyDefinition());
        if ((dependencyInst != null) && (dependencyListener != null)) {
            dependencyInst.removeListener(dependencyListener);
            }
        }

    /**
     * getListenersToCall iterates a copy, so a listener may add or remove listeners while being
     * notified.
     */
    protected void fireItemChanged() {
        if (listeners != null) {
            for (Iterator i = getListenersToCall(); i.hasNext();) {
                PolicyDomListener listener = (PolicyDomListener) i.next();
                // we must notify them that this event has occured
                listener.itemChanged();
                }
            }
        }

    /**
     * Any listener may veto by throwing. A veto naming an attribute is answered by renaming that
     * attribute for a duplicate copy and notifying all listeners again, so repeated vetoes rename
     * repeatedly, one level of recursion each; a veto without an attribute propagates unchanged.
     */
    protected void fireAboutToAdd(PolicyDomElement element) throws PolicyDomVetoException {
        try {
        if (listeners != null) {
            for (Iterator i = getListenersToCall(); i.hasNext();) {
                PolicyDomListener listener = (PolicyDomListener) i.next();
                // we must notify them that this event has occured
                listener.aboutToAdd(element);
                }
            }
        } catch (PolicyDomVetoException e) {
            if (e.getVetoAttribute() != null) {
                String attValue = e.getVetoAttribute().getValue();

                try {
                    // A ValidationException from the rename is ignored, and the retry below still
                    // runs, unless the rename left the value as it was: then the veto stands.
                    e.getVetoAttribute().setValue(modifyAttributeValueForDuplicateCopy(attValue));
                }
                catch (ValidationException ex) {
                    if (attValue.equals(e.getVetoAttribute().getValue())) {
                        throw e;
                    }
                }

                // retry with the renamed value
                this.fireAboutToAdd(element);


            } else {
                // Let the exception trickle on
                throw e;

            }
	}
    }

    protected String modifyAttributeValueForDuplicateCopy(String value) {
	String dupCopyString = I18n.get("GUI", "UI.PolicyElement.duplicateCopyString");
	// A value that already contains the duplicate marker and is longer than it is treated as a
	// copy, so the numbered form is incremented instead of adding the marker again.
	if (value.indexOf(dupCopyString) >= 0 && value.length() > dupCopyString.length()) {
	    // We have a second copy, now we use numbers
	    return modifyAttributeValueForMultipleCopies(value);
	}

	// The localized pattern is formatted with the original value and the number 1 to produce the
	// first copy's name.
	return I18n.get("GUI", "UI.PolicyElement.modifyAttributeValueForDuplicateCopy", value, new Integer(1));
    }

    /**
     * Increments the number between the first "(" and the first ")": "Foo (2)" becomes "Foo (3)".
     * Any parse or index failure falls back to the first-copy form.
     */
    private String modifyAttributeValueForMultipleCopies(String value) {
	try {
	    int startBracket = value.indexOf("(");
	    int endBracket = value.indexOf(")");
	    // parseInt throws on a missing or non-numeric bracket content, which the catch below turns
	    // into the fallback name.
	    int num = Integer.parseInt(value.substring(startBracket + 1, endBracket));
	    StringBuffer oldNumSB = new StringBuffer().append("(").append(num).append(")");
	    return replace(value, new StringBuffer().append("(").append(num + 1).append(")").toString(), startBracket, endBracket);

	} catch (Exception e) {
	    // just go back to duplicateCopy string
	    return I18n.get("GUI", "UI.PolicyElement.modifyAttributeValueForDuplicateCopy", value, new Integer(1));
	}
    }

    /**
     * Substitutes replaceValue for the range from startIdx to endIdx inclusive, so both brackets
     * are replaced.
     */
    private String replace(String str, String replaceValue, int startIdx, int endIdx) throws Exception {
	// Rejects a missing bracket (-1), and a closing bracket at or beyond the end, sending the
	// caller to its fallback.
	if (startIdx < 0 || endIdx <= 0 || endIdx >= str.length()) {
	    throw new Exception("Index Out of Bounds");
	}
	StringBuffer sb = new StringBuffer();

	sb.append(str.substring(0, startIdx));
	sb.append(replaceValue);
	sb.append(str.substring(endIdx + 1));

	return sb.toString();
    }

    protected void fireAboutToRemove(PolicyDomElement element) throws PolicyDomVetoException {
        if (listeners != null) {
            for (Iterator i = getListenersToCall(); i.hasNext();) {
                PolicyDomListener listener = (PolicyDomListener) i.next();
                // we must notify them that this event has occured
                listener.aboutToRemove(element);
                }
            }
        }

    protected void fireAboutToEdit(MultipleCompositePolicyElement pe) throws PolicyDomVetoException {
        if (listeners != null) {
            for (Iterator i = getListenersToCall(); i.hasNext();) {
                PolicyDomListener listener = (PolicyDomListener) i.next();
                // we must notify them that this event has occured
                listener.aboutToEdit(new CompositePolicyElementDomAdapter(pe), getSelectedPolicyDomElements(pe), pe.getModelRows());
                }
            }
        }

    /**
     * Wraps each selected row in a DOM adapter so listeners see API objects instead of model
     * elements.
     */
    private List getSelectedPolicyDomElements(MultipleCompositePolicyElement pe) {
        List pes = pe.getSelectedElements();
        List results = new ArrayList(pes.size());
        for (Iterator iterator = pes.iterator(); iterator.hasNext();) {
            CompositePolicyElement selectedElement = (CompositePolicyElement) iterator.next();
            results.add(new CompositePolicyElementDomAdapter(selectedElement));
            }
        return results;
        }

    /**
     * Returns an iterator over a snapshot, never over the live list.
     */
    public Iterator getListenersToCall() {
        return (listeners == null ? java.util.Collections.emptyList() : new ArrayList(listeners)).iterator();
        }

    public PolicyDomPolicy getPolicyDomPolicy() {
	if (getParent() == null) {
            return null;
        }
        return getParent().getPolicyDomPolicy();
        }

    public PluginContext getContext() {
	if (getParent() == null) {
            return null;
        }
        return getParent().getContext();
        }

    /**
     * @return the column filter, if any, that should be applied to this
     *         element
     */
    public ColumnFilter getColumnFilter() {
	// The column name is this node's fully qualified name relative to its list row. Any exception,
	// including having no enclosing list row, caches NullColumnFilter so the attempt is not
	// repeated.
	if (columnFilter == null) {
	    Class filterClass = getColumnFilterClass();

	    try {
		columnFilter = FilterParser.constructColumnFilter(getFullyQualifiedName().substring(getParentListRowElement().getFullyQualifiedName().length()), getNameMappingPrefix(), filterClass);
            } catch (Exception ex) {
		columnFilter = NullColumnFilter.INSTANCE;
            }
        }

	return columnFilter;
        }

    protected Class getColumnFilterClass() {
	// override me to get the column filter you want
	return null;
        }

    /**
     * Collects this node's real filter, skipping the null placeholder, then those of all
     * descendants in depth-first order.
     */
    public List getColumnFilters() {
	final List filters = new ArrayList();

	ColumnFilter cf = getColumnFilter();
	if (cf != null && cf != NullColumnFilter.INSTANCE) {
	    filters.add(cf);
            }

	final Iterator elements = getElements();
	while (elements.hasNext()) {
	    final PolicyElement elem = (PolicyElement) elements.next();
	    filters.addAll(elem.getColumnFilters());
        }

	return filters;
        }

    public String getConfigDocumentKey() {
        return getSchemaHeader().getConfigDocumentKey();
        }

    protected abstract SchemaHeader getSchemaHeader();

    public String getUniqueId() {
	return uniqueId;
        }

    /**
     * Collects the states once and hands the same map to every registered handler; nothing happens
     * when no handler is registered.
     */
    public void updateStateHandlers(StateTracker tracker) {

        if (!getStateHandlers().isEmpty()) {
            Map states = getCollectedStates();

            for (Iterator i = getStateHandlers().iterator(); i.hasNext();) {
                StateHandler handler = (StateHandler) i.next();
                handler.setStates(states, this);
        }
	    }
	}

    /**
     * Creates the set on first use and keeps it in the field.
     */
    private Collection getStateHandlers() {
	return stateHandlers == null ? stateHandlers = new HashSet() :  stateHandlers
            ;
        }

    /**
     * A new handler is given the current states immediately, so it does not wait for the next
     * update.
     */
    public void addStateHandler(StateHandler handler) {
	getStateHandlers().add(handler);
	handler.setStates(getCollectedStates(), this);
        }

    /**
     * The removed handler is sent an empty map so it clears whatever it displayed for this node.
     */
    public void removeStateHandler(StateHandler handler) {
	getStateHandlers().remove(handler);
	handler.setStates(Collections.EMPTY_MAP, this);
        }

    /**
     * Nodes start suppressed until initSuppression or setSuppression decides otherwise.
     */
    private boolean suppressed = true;
    protected StateTracker stateTracker;

    /**
     * Maps the flag onto suppress and unSuppress, which have different side effects.
     */
    protected void setSuppress(boolean set) {
        if (set) {
            suppress();
        } else {
            unSuppress();
        }
        }

    /**
     * Suppressing drops this node's entries from the shared state tracker, so suppressed nodes
     * report no state.
     */
    public void suppress() {
	getStateTracker().remove(this);

        suppressed = true;
        }

    /**
     * Leaving suppression re-runs the enabled check so dependencies are honoured again.
     */
    public void unSuppress() {
        suppressed = false;

        refreshEnabledState();
        }

    public boolean isSuppressed() {
        return suppressed;
    }

    /**
     * <p>
     * Compares the rendered values, since tables sort by what they show and
     * must show two unequal elements as unequal. This ordering is not
     * consistent with equals().
     * </p>
     */
    public int compareTo(Object obj) {
	// Both sides need a built rendering value, and rendered values must be non-null.
	Object thisData = getRenderingValue().renderValue();
	Object thatData = ((PolicyElement) obj).getRenderingValue().renderValue();

	// Non-string comparables such as numbers use their natural order; strings and everything else
	// compare by text ignoring case, so "b" sorts after "A".
	if ((thisData instanceof Comparable) && !(thisData instanceof String)) {
	    return ((Comparable) thisData).compareTo(thatData);
        } else {
	    return thisData.toString().compareToIgnoreCase(thatData.toString());

    }
}
}
