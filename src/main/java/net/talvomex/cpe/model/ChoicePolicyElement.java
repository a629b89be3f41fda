/*
 * Models a choice among alternative child elements, where at most one child is selected at a time
 * and the others are suppressed. The constructor builds every alternative from the Choice and
 * selects the first. setValuesFromParent then selects whichever alternative appears in the XML
 * element and rejects a second match. Once initialized, setInitialValuesFromParent compares
 * against a temporary, parentless template built from another element. If the template picked the
 * same alternative it copies values across; if not, it marks the choice "mixed" and clears the
 * selection. Rendering, lookup by names and ancestry checks all go through the selected child.
 */
package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.Choice;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.view.DefaultRenderingValue;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.cpe.view.Visitor;

import org.jdom.Element;

/**
 * Corresponds to an "xsd:choice" element
 *
 */
public class ChoicePolicyElement extends PolicyElement {

    /**
     * @param parent the parent of this PolicyElement
     *
     */
    public ChoicePolicyElement(PolicyElement parent, Choice choice,
                               String localName, String className) {
        super(parent, localName, className);
        this.choice = choice;

        // complexTypeName is inherited; each alternative is built with this element as its parent.
        children = this.choice.instantiateType(this, complexTypeName);

        // The first alternative is the default, so the Choice must yield at least one child, or
        // get(0) throws IndexOutOfBoundsException.
        setSelected((PolicyElement) children.get(0));
    }

    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * A choice always forces its parent to be a leaf.
     */
    public boolean shouldForceParentToBeLeaf() {
        return true;
    }

    public Iterator getElements() {
        return children.iterator();
    }


    /**
     * @return the Choice instance corresponding to this ChoicePolicyElement
     *
     */
    public Choice getChoice() {
        return choice;
    }

    /**
     * Returns the currently selected child of this ChoicePolicyElement.
     *
     * @return the currently selected child of this ChoicePolicyElement.
     */
    public PolicyElement getSelected() {

        return selectedChild;
    }

    /**
     * Sets the specified child as the value for this ChoicePolicyElement,
     * suppressing the previously selected child.
     *
     * @param selected the child to select
     */
    public void setSelected(PolicyElement selected) {

        // Reselecting the current child returns early: no change event, no state clearing, and the
        // dirty bit is left alone.
        if (selectedChild == selected) {
            return;
        }
        if (selectedChild != null) {
            // The old selection is suppressed first, so only the new one stays active.
            selectedChild.setSuppression(true);
        }
        selectedChild = selected;
        // Passing null skips the event, the state clearing and the unsuppressing, but the dirty
        // bit is still set.
        if (selectedChild != null) {
            fireItemChanged();
            clearMixed();
            selectedChild.setSuppression(false);
        }
        setDirtyBit();
    }

    /** {@inheritDoc} */
    protected void setSuppression(boolean suppress) {
        // Only the selected child follows the new suppression; unselected alternatives keep their
        // own suppression.
        if (selectedChild != null) {
            selectedChild.setSuppression(suppress);
        }
        setSuppress(suppress);
    }

    public boolean isSelected(PolicyElement child) {

        return child == selectedChild;
    }


    public boolean equals(Object comparisonTarget) {

        if (this == comparisonTarget) {
            return true;
        }
        if (!(disqualifyingEquals(comparisonTarget))) {
            return false;
        }
        ChoicePolicyElement target = (ChoicePolicyElement) comparisonTarget;
        // Only the selected children are compared; values held by unselected alternatives do not
        // affect equality.
        return selectedChild.equals(target.selectedChild);
    }

    public void setValuesFromParent(Element elemParent) {

        Iterator it = children.iterator();
        boolean oneChildSelected = false;
        while (it.hasNext()) {
            PolicyElement child = (PolicyElement) it.next();
            // Example: if the element holds both alternatives "a" and "b", "a" is loaded and
            // selected, then "b" is loaded before the exception is thrown, because the duplicate
            // check comes after loading.
            if (elemParent.getChild(child.getName(), choice.getNamespace())
                    != null) {
                child.setValuesFromParent(elemParent);
                if (oneChildSelected) {
                    throw new IllegalArgumentException(I18n.getEx(
                        "BadPolicy.ExtraElementInChoice", child.getName()));
                }
                setSelected(child);
                oneChildSelected = true;
            }
        }
        // Initialization is marked even when nothing matched; the constructor's first child then
        // stays selected.
        initialized = true;
    }

    public void setInitialValuesFromParent(Element parent) {

        // The first call loads directly; later calls reconcile against a template instead of
        // overwriting.
        if (!initialized) {
            setValuesFromParent(parent);
        } else {

            // The template has no parent, so building it leaves this tree untouched; it is
            // disposed before this method returns.
            ChoicePolicyElement staticTemplateChoice
                = createTemplateChoicePolicyElement(parent);
            // An identical template means there is nothing to merge.
            if (selectedChild != null && this.equals(staticTemplateChoice)) {
                staticTemplateChoice.dispose();
                return;
            }
            // Same alternative by name: its initial values are copied, and JDOM or I/O failures
            // become an "error" state instead of propagating.
            if (selectedChild != null && selectedChild.
                getName().equals(staticTemplateChoice.selectedChild.getName())) {
                try {
                    selectedChild.copyInitialValuesFromPolicyElement(
                        staticTemplateChoice.selectedChild);
                } catch (org.jdom.JDOMException e) {
                    postState("error", e.getMessage());
                } catch (java.io.IOException e) {
                    postState("error", e.getMessage());
                }
            } else {
                // Different alternatives: the selection is cleared by direct assignment rather
                // than setSelected, so the old child is not suppressed, no event fires and the
                // dirty bit is not set.
                postState("mixed", null);
                selectedChild = null;
                nonClearingValidate(staticTemplateChoice);
            }
            staticTemplateChoice.dispose();
        }
    }


    /**
     * Copies the values of all children and the selected child from the
     * argument into this instance, if the argument qualifies for copying.
     *
     */
    public void copyValuesFromPolicyElement(PolicyElement splicee) {
        // If the source does not qualify, this is a no-op.
        if (!shouldCopy(splicee)) {
            return;
        }
        ChoicePolicyElement staticChoiceToCopyFrom = (ChoicePolicyElement) splicee;

        // Children are paired by position. Example: if the source selected its third child,
        // selectedIndex is 2, and this element selects its own third child after all values are
        // copied.
        int selectedIndex = staticChoiceToCopyFrom.children
                                .indexOf(staticChoiceToCopyFrom.selectedChild);

        int index = 0;
        while (index < children.size()) {
            PolicyElement dynamicChild = (PolicyElement) children.get(index);
            dynamicChild.copyValuesFromPolicyElement(
                                (PolicyElement)
                                staticChoiceToCopyFrom.children.get(index));
            index++;
        }
        // Selection happens after copying, so the change event sees the copied values; if that
        // child was already selected, no event fires.
        setSelected((PolicyElement) children.get(selectedIndex));
        initialized = true;
    }

    /** {@inheritDoc}
     */
    public void mergeValuesFromPolicyElement(PolicyElement merger) {
        // For a choice, merging is the same as a full copy.
        copyValuesFromPolicyElement(merger);
    }

    /**
     * Posts an error state on this ChoicePolicyElement if the system
     * template has errors, without clearing any existing state.
     *
     * @param staticTemplateChoice the corresponding system template element
     *                          for comparison
     */
    private void nonClearingValidate(
            ChoicePolicyElement staticTemplateChoice) {
        // This only ever adds an error; it never clears existing state.
        if (staticTemplateChoice.hasErrors()) {
            postState("error", "");
        }
    }

    public void clearMixed() {
        // don't change a mixed element to sparse until the initialization
        // phases are completed.
        if (!initialized) {
            // Before initialization, error and mixed states are kept.
            return;
        }
        clearState("error");
        clearState("mixed");
    }


    /* builds a parentless copy of this choice initialized from the
     * given element, used as a template for comparison
     */
    private ChoicePolicyElement createTemplateChoicePolicyElement(
                                                Element system) {

        ChoicePolicyElement templateChoiceElement
            = new ChoicePolicyElement(null, choice, "choice", complexTypeName);
        templateChoiceElement.setValuesFromParent(system);
        // lastChanceInit runs after loading so the template is complete before it is compared.
        templateChoiceElement.lastChanceInit();
        return templateChoiceElement;
    }

    private void setDirtyBit() {
        // dirtyBit is inherited and may be null.
        if (dirtyBit != null) {
            dirtyBit.set();
        }
    }

    public List collectVisibleTableElements() {
        // The choice lists itself as its single table element; its children never contribute rows.
        if (!shouldShowInList) {
            return Collections.EMPTY_LIST;
        }
        ArrayList returnList = new ArrayList(1);
        returnList.add(this);
        return returnList;
    }


    public PolicyElement getElementByNames(List elemNames) {
        // Own children are searched first through super; the selected child's subtree is searched
        // only if that finds nothing.
        PolicyElement element = super.getElementByNames(elemNames);
        if (element == null && selectedChild != null) {
            element = selectedChild.getElementByNames(elemNames);
        }
        return element;
    }


    /**
     * ChoicePolicyElement behaves differently than other PolicyElements,
     * so we have to override this method
     */
    protected RenderingValue buildRenderingValue() {
        RenderingValue rv;
        List visibleTableElements = selectedChild.collectVisibleTableElements();
        // With exactly one visible table element, its rendering value is used; with none or
        // several, the selected child's display column is used, falling back to the child's label
        // and icon.
        if (visibleTableElements.isEmpty() || visibleTableElements.size() > 1) {
            // This cast requires the selected child to be a composite element.
            String prefName = ((AbstractCompositePolicyElement) selectedChild).
                getDisplayColumn();
            if (prefName==null || selectedChild.getChildElement(prefName) != null) {
                if (prefName!=null) {
                    rv = selectedChild.getChildElement(prefName).
                            getRenderingValue();
                } else {
                    rv = new DefaultRenderingValue(selectedChild.toString(),
                                                   selectedChild.getIcon());
                }
            } else {
                // A display column that names no existing child is reported with the column name
                // and this element's fully qualified name.
                throw new InvalidSchemaException(I18n.getEx(
                        "BadSchema.InvalidDisplayColumn",
                        prefName,
                        getFullyQualifiedName()));
            }
        } else {
            rv = ((PolicyElement) visibleTableElements.get(0)).
                    getRenderingValue();
        }

        // we have to wrap this so that the selected child's icon can get
        // picked up
        if (rv.canBeWrapped()) {
            // The value is rewrapped so that the selected child's icon takes precedence.
            return new DefaultRenderingValue(rv.renderValue(),
                                             getIconToRender(rv));
        }
        return rv;
    }

    private Icon getIconToRender(RenderingValue rv) {
        // The selected child's icon wins; the rendered value's own icon is only a fallback.
        Icon icon = selectedChild.getIcon();
        if (icon == null) {
            icon = rv.renderIcon();
        }
        return icon;
    }


    public String getColumnLabel() {
        // Only this element's own label is used, without the parent walk done by composite
        // elements.
        return this.toString();
    }


    protected String getFullyQualifiedNameForChild() {
        // Children are named from this element's fully qualified prefix.
        return getFullyQualifiedPrefix();
    }

    protected String getFullyQualifiedNameWithoutUnqiueIdForChild() {
        return getFullyQualifiedPrefixWithoutUniqueId();
    }

    public DependencyDefinition getUntranslatedDependencyDefinition() {
        return choice.getDependencyDefinition();
    }

    public DependencyDefinition getDependencyDefinition() {
        // The translated definition is cached after the first success; if there is none, it stays
        // null and is looked up again on each call.
        if (dependencyDefinition == null) {
            DependencyDefinition dd = getUntranslatedDependencyDefinition ();
            if (dd != null) {
                dependencyDefinition =
                    DependencyDefinition.translate(dd,
                            getFullyQualifiedPrefix());
            }
        }
        return dependencyDefinition;
    }

    protected SchemaHeader getSchemaHeader() {
        return choice.getSchemaHeader();
    }

    /** {@inheritDoc} */
    public boolean isAncestorOf(StateTrackable possibleDescendant) {
        // With a selection, ancestry is decided by the selected child alone; without one, the
        // question goes to the parent.
        if (getSelected() != null)
            // we're the ancestor of the selected kid..
            return getSelected().isAncestorOf(possibleDescendant);
        if (getParent() != null)
            // otherwise defer to the parent
            return getParent().isAncestorOf(possibleDescendant);
        return false;
    }

    private final List children;

    /**
     * This is null only after a mixed reconciliation or an explicit setSelected(null).
     */
    private PolicyElement selectedChild;

    private final Choice choice;

    /**
     * Set by setValuesFromParent or copyValuesFromPolicyElement; until then, clearMixed does
     * nothing.
     */
    private boolean initialized;

    private DependencyDefinition dependencyDefinition;
}
