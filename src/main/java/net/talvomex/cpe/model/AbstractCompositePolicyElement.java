package net.talvomex.cpe.model;

import java.util.Iterator;

import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TriState;

import org.jdom.Namespace;

/**
 * Implements functionality common to all composite <code>PolicyElements</code>
 * (<code>CompositePolicyElement</code>s and
 * <code>ListPolicyElement</code>s).  Generally speaking, anything that has
 * children and a label is probably best implemented here.
 *
 */
public abstract class AbstractCompositePolicyElement extends PolicyElement {

    /**
     * Creates a composite element named after the given complex type.
     *
     * @param parent the parent <code>PolicyElement</code>
     * @param type   the complex type supplying the name
     */
    public AbstractCompositePolicyElement(PolicyElement parent,
            ComplexTypeElement type) {
        // The complexTypeElement field is not set here, yet most getters below dereference it;
        // only getDependencyDefinition checks it for null.
        super(parent, type.getName());
    }


    /**
     * Creates a composite element named after the given complex type.
     *
     * @param parent    the parent <code>PolicyElement</code>
     * @param type      the complex type supplying the name
     * @param localName passed on to the superclass constructor
     */
    public AbstractCompositePolicyElement(PolicyElement parent,
            ComplexTypeElement type, String localName) {
        super(parent, type.getName(), localName);
    }


    /**
     * Creates a composite element named after the given complex type.
     *
     * @param parent          the parent <code>PolicyElement</code>
     * @param type            the complex type supplying the name
     * @param childLabel      passed on to the superclass constructor
     * @param childClassName  passed on to the superclass constructor
     */
    public AbstractCompositePolicyElement(PolicyElement parent,
            ComplexTypeElement type, String childLabel, String childClassName) {
        super(parent, type.getName(), childLabel, childClassName);
    }

    /** {@inheritDoc} */
    protected boolean shouldCopy(PolicyElement elementToCompare) {
        // Copying is allowed exactly when disqualifyingEquals accepts the element.
        return disqualifyingEquals(elementToCompare);
    }

    /** The method retrieves a <code>ComplexType</code> substitute from
     *  the <code>Policy</code> DOM.
     *
     * @param baseComplexType
     * @return the supplied complex type by default, or one supplied
     *          externally if one is made available
     */
    protected ComplexTypeElement getSecondaryComplexTypeElement(
            ComplexTypeElement baseComplexType) {
        // Without an owning Policy there is nothing to look the substitute up in, so the base type
        // is returned unchanged.
        Policy policy = (Policy) getPolicyDomPolicy();
        return (policy != null)
            ? policy.getSecondaryComplexTypeElement(baseComplexType)
            : baseComplexType; // no addendum allowed
    }

    /** {@inheritDoc} */
    protected SchemaHeader getSchemaHeader() {
        return complexTypeElement.getSchemaHeader();
    }

    /** {@inheritDoc} */
    protected Namespace getNamespace() {
        return complexTypeElement.getNamespace();
    }

    /** {@inheritDoc} */
    public boolean isHidden() {
        return complexTypeElement.getHidden();
    }

    public boolean shouldNotEmitXml() {
        // Either side can suppress output: the superclass rule or an emitXml setting of false on
        // the complex type.
        return  super.shouldNotEmitXml() ||
                !complexTypeElement.getEmitXml();
    }

    public DependencyDefinition getUntranslatedDependencyDefinition() {
        return complexTypeElement.getDependencyDefinition();
    }

    /**
     * Translated once against the prefix current at the first call and cached; later prefix
     * changes are not reflected. A null definition is not cached, so translation is retried on
     * every call.
     */
    public DependencyDefinition getDependencyDefinition() {
        if (complexTypeElement == null)
            return null;
        if (dependencyDefinition == null) {
            DependencyDefinition dd = getUntranslatedDependencyDefinition();
            if (dd != null) {
                dependencyDefinition = DependencyDefinition.translate(dd,
                        getFullyQualifiedPrefix());
            }
        }
        return dependencyDefinition;
    }

    public boolean shouldCensorXml() {
        return complexTypeElement.getCensorXml();
    }

    public ComplexTypeElement getComplexTypeElement() {
        return complexTypeElement;
    }

    /**
     * UNSPECIFIED becomes a leaf only if the parent forces leaves and nothing below, including
     * this element's own flag (null uiNode), is shown in the tree. The parent must be an
     * AbstractCompositePolicyElement, or the cast throws.
     */
    public boolean shouldNotBranch() {
        TriState branchType = complexTypeElement.getBranch();
        if (branchType == TriState.UNSPECIFIED) {
            // the safest thing is to make this a leaf if the parent is too
            AbstractCompositePolicyElement parent =
                (AbstractCompositePolicyElement) getParent();
            // don't keep looking to the next higher level
            return parent.doChildrenForceALeaf() && !hasChildListsInTree(null);
        }
        else
            return (branchType == TriState.DISABLED);
    }

    /**
     * By default children never force a leaf; subclasses override this.
     */
    protected boolean doChildrenForceALeaf() {
        return false;
    }


    /**
     * An explicit ENABLED or DISABLED on this type decides; UNSPECIFIED defers upward until some
     * ancestor sets it. Every ancestor reached must be an AbstractCompositePolicyElement.
     */
    public boolean getInheritedDirective(int directive) {

        TriState overrideDirective = getDirective(directive);
        if (overrideDirective == TriState.DISABLED)
            return false;
        if (overrideDirective == TriState.ENABLED)
            return true;

        return getParentInheritedDirective(directive);
    }

    protected boolean getParentInheritedDirective(int directive) {
        AbstractCompositePolicyElement parent =
            (AbstractCompositePolicyElement) getParent();
        // inherit the directive from the next level up
        return parent.getInheritedDirective(directive);
    }


    /**
     * An unknown directive id maps to DISABLED, so getInheritedDirective returns false without
     * walking up.
     */
    private TriState getDirective(int directive) {

        if (directive == COUNT_NODES_DIRECTIVE)
            return complexTypeElement.getCountNodes();
        if (directive == ALPHABETIZE_DIRECTIVE)
            return complexTypeElement.getAlphabetize();
        if (directive == PREVENT_CHECKBOX_IN_TREE_DIRECTIVE)
            return complexTypeElement.getPreventCheckBoxInTree();

        return TriState.DISABLED;
    }

    public String getDisplayColumn() {
        return complexTypeElement.getDisplayColumn();
    }

    public void setDisplayAttribute(String attribute) {
        this.displayAttribute = attribute;
    }

    /**
     * A null or unmatched displayAttribute falls back to the first child's value; with no children
     * the result is null.
     */
    public Object getDisplayAttributeValue() {
        PolicyElement firstPolicyElement = null; // a fallback in case the
        // supplied attribute name doesn't exist.  Assumption is that all
        // CompositePolicyElements in a ListPolicyElement has the same
        // attributes

        Iterator it = getElements();
        while (it.hasNext()) {
            PolicyElement child = (PolicyElement) it.next();
            if (firstPolicyElement == null)
                firstPolicyElement = child;
            if (child.getName().equals(displayAttribute)) {
                if (child.getRenderingValue() == null)
                    return null;
                return child.getRenderingValue().renderValue();
            }
        }
        // at this point there were no attributes matching the specified
        // attribute name (this could happen when a sublist is itself a list
        // and the display column is attached to the list) or there were no
        // attributes (this could happen when
        // this composite object has child composites only)
        if (firstPolicyElement == null
            || firstPolicyElement.getRenderingValue() == null)
            return null;
            
        return firstPolicyElement.getRenderingValue().renderValue();
    }

    /**
     * The method is used in combination with the xsd_appinfo
     * schema file annotation of "showintree".  It instructs
     * a view tree layout to display the child list in the
     * view tree.
     *
     * @param decision The "showintree" annotation has
     *                   been declared for any child
     *                   list.
     */
    public void showInTree(boolean decision) {
        shouldShowInTree = decision;
    }


    public boolean shouldShowInTree() {
        return shouldShowInTree;
    }

    /**
     * The method is used in combination with the xsd_appinfo
     * schema file annotation of "flattenlist".  It instructs
     * a view tree layout to display the child list
     * at the same level in the tree as the parent object.
     *
     * @param decision The "flattenlist" annotation has
     *                   been declared for the child list.
     */
    public void flattenList(boolean decision) {
        shouldFlattenList = decision;
    }


    public boolean shouldFlattenList() {
        return shouldFlattenList;
    }


    /**
     * Checks whether this element (unless it is <code>uiNode</code>) or any
     * composite descendant is marked to be shown in the tree.
     *
     * @param uiNode the element whose own flag is ignored
     * @return true if a list to show in the tree was found
     */
    public boolean hasChildListsInTree(AbstractCompositePolicyElement uiNode) {
        // can't start with the uiNode reference
        if (uiNode != this) {
            // The uiNode check is skipped at every level, so uiNode's own flag is ignored wherever
            // it sits in the subtree.
            if (shouldShowInTree)
                return true;
        }

        // Only composite children are searched; attributes cannot hold lists.
        Iterator childElementsIt = getElements();
        while (childElementsIt.hasNext()) {
            Object child = childElementsIt.next();
            if (child instanceof AbstractCompositePolicyElement) {
                if (((AbstractCompositePolicyElement) child).
                        hasChildListsInTree(uiNode))
                    return true; // short circuit
            }
        }
        return false;
    }


    /**
     * Checks whether any composite sibling of this element branches.
     *
     * @return true if a branching sibling exists
     */
    public boolean hasBranchedSiblings() {
        // Reads the parent field directly, so this element must have a parent. Only composite
        // siblings other than this one count.
        Iterator treeSiblings = parent.getElements();
        while (treeSiblings.hasNext()) {
            Object sibling = treeSiblings.next();
            if (sibling != this
                    && (sibling instanceof AbstractCompositePolicyElement) &&
                    (!(((AbstractCompositePolicyElement) sibling).
                            shouldNotBranch()))) {
                return true; // short circuit
            }
        }
        return false;
    }

    /** Checks the direct children of this editor object for visible
     *  attributes
     * @return true if a visible attribute was found
     */
    public boolean hasVisibleAttributes() {
        // Only direct TypeInstance children are checked; nested composites are not searched.
        Iterator it = getElements();
        while (it.hasNext()) {
            Object child = it.next();
            if (child instanceof TypeInstance) {
                if (((TypeInstance) child).isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**This method will return the column label for this node in table format.
     * If this node has no label, then the parent's label is used
     * 
     * @return the column label
     */
    public String getColumnLabel() {
        // The shared result
        String result = this.toString();
        // A recursable parent
        PolicyElement holdInterim = this.parent;
        // Loop while the result is null or empty
        while (result == null || result.length() == 0) {
            // If there is a parent node
            if (holdInterim != null) {
                // Grab the result
                result = holdInterim.toString();
                // Grab the grandparent
                holdInterim = holdInterim.getParent();
            }
            // Otherwise
            else {
                // Break the loop
                break;
            }
        }
        // Return the result
        return result;
    }

    /**
     * Return the filter for this column.
     */
    protected Class getColumnFilterClass() {
        return complexTypeElement.getColumnFilterClass();
    }

    /**
     * Holds the schema type read by most of the getters here.
     */
    protected ComplexTypeElement complexTypeElement;

    /**
     * Cached translation; null means not computed yet or no definition exists.
     */
    private DependencyDefinition dependencyDefinition;
    protected String displayAttribute;

    protected boolean shouldShowInTree = false;
    protected boolean shouldFlattenList = false;

    /**
     * Ids accepted by getInheritedDirective; any other value reads as DISABLED.
     */
    public static final int COUNT_NODES_DIRECTIVE = 0;
    public static final int ALPHABETIZE_DIRECTIVE = 1;
    public static final int PREVENT_CHECKBOX_IN_TREE_DIRECTIVE = 2;
}
