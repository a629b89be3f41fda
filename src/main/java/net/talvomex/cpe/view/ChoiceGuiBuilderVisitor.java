/*
 * Brackets the main visitor's handling of a composite or list element with a push and a pop of a
 * dependency definition on the dependency manager. The definition's name is the element's fully
 * qualified name plus the choice-panel suffix, so it is on the manager only while the main visitor
 * visits the element. Both visit methods follow the same create, push, accept, pop order.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;

public class ChoiceGuiBuilderVisitor extends VisitorAdapter {

    private GuiBuilderVisitor mainVisitor;

    /**
     * Construct visitor using another <code>GuiBuilderVisitor</code>.
     * 
     * @param aVisitor the other <code>GuiBuilderVisitor</code>/
     */
    public ChoiceGuiBuilderVisitor(GuiBuilderVisitor aVisitor) {
        this.mainVisitor = aVisitor;
    }

    /**
     * Implement a view for a <code>CompositePolicyElement</code>.
     * 
     * @param e the <code>CompositePolicyElement</code> to be viewed.
     */
    public void visit(CompositePolicyElement e) {
        DependencyDefinition dependencyDefn = createDependencyDefinition(e);

        // The push comes before accept so that everything the main visitor builds for this element
        // is built while the definition is in place.
        mainVisitor.getDependencyManager().pushCompositePolicyElementDependency(
                dependencyDefn);

        e.accept(mainVisitor);

        // The pop passes the same instance that was pushed, not a newly built one with an equal
        // name.
        mainVisitor.getDependencyManager().popCompositePolicyElementDependency(
                dependencyDefn);

    }

    /**
     * Implement a view for a <code>ListPolicyElement</code>.
     * 
     * @param e the <code>ListPolicyElement</code> to be viewed.
     */
    public void visit(ListPolicyElement e) {

        DependencyDefinition dependencyDefn = createDependencyDefinition(e);

        mainVisitor.getDependencyManager().pushCompositePolicyElementDependency(
                dependencyDefn);

        e.accept(mainVisitor);

        mainVisitor.getDependencyManager().popCompositePolicyElementDependency(
                dependencyDefn);

    }

    /**
     * For an element named "a.b" this yields "a.b.choicePanel", the same form that
     * ChoiceOptionPanel.getFullyQualifiedName builds from the option controller's name.
     */
    private DependencyDefinition createDependencyDefinition(PolicyElement e) {
        StringBuffer fqNameBuffer = new StringBuffer(e.getFullyQualifiedName());
        fqNameBuffer.append(ChoiceOptionPanel.CHOICE_PANEL_EXTENSION);
        return new DependencyDefinition(fqNameBuffer.toString(), null);
    }

}
