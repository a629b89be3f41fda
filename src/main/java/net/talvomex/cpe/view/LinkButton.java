/*
 * Button standing for a link policy element. Once resolved, it shows the target controller's title
 * and icon, and a click opens the target's panel in a PolicyElementOptionPane dialog. A Swing
 * component has one parent, so handleClick records the content panel's parent first and re-adds
 * the panel there afterwards with the viewport's constraints. Most GuiComponent methods return
 * fixed values or do nothing, because the button holds no value of its own.
 */
package net.talvomex.cpe.view;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.model.LinkPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.DependencyTracker;

public class LinkButton extends JButton implements GuiComponent {
    private LinkPolicyElement linkPolicyElement;

    private PolicyElementController targetController;

    private RelativeUrlTranslator translator;

    public LinkButton(LinkPolicyElement linkPolicyElement, RelativeUrlTranslator translator) {
        this.translator = translator;
        this.linkPolicyElement = linkPolicyElement;

        // The link reference serves both as the component name and as the action's name.
        setName(getLinkReference());
        // handleClick runs inside doAction, which is declared to throw Exception, so failures go
        // to the GuiComponentExceptionHandlingAction wrapper.
        Action action = new GuiComponentExceptionHandlingAction(getLinkReference(), this) {
            public void doAction(ActionEvent ev) throws Exception {
                LinkButton.this.handleClick();
            }
        };
        setAction(action);
    }

    public String getLinkReference() {
        return linkPolicyElement.linkReference;
    }

    public JComponent getComponent() {
        return this;
    }

    public PolicyElement getPolicyElement() {
        return linkPolicyElement;
    }

    public void setLinkTarget(PolicyElementController targetController) {
        // The first target wins and later calls are ignored, so resolving links again leaves a set
        // button unchanged. The label is the target's title passed through I18n.appendEllipse.
        if (isLinkTargetNotSet()) {
            this.targetController = targetController;
            setText(I18n.appendEllipse(this.targetController.getTitle()));
            setIcon(this.targetController.getIcon());
        }
    }

    private boolean isLinkTargetNotSet() {
        return null == targetController;
    }
    
    public String getDependency() {
        return null;
    }

    public DependencyDefinition getDependencyDefinition() {
        return null;
    }
    
    public int getIndentation() {
        return 1;
    }

    public String getFullyQualifiedName() {
        return "";
    }

    public String getGuiProperty(String key) {
        return "";
    }

    public void addToPolicyElementController(PolicyElementController controller) {
        controller.add(this);
    }

    private void handleClick() {
        // Captured before the dialog is shown, since showing the panel in the dialog can move it
        // out of its original container.
        Container linkedPeControllerOrigParent = getPanelParent();
		
        PolicyElementOptionPane dialogPane = new PolicyElementOptionPane(targetController, translator);
        dialogPane.showDialog(this, targetController, targetController.getTitle(), translator);

        resetPanelParent(linkedPeControllerOrigParent);
    }
	
    private Container getPanelParent() {
        return targetController.getContentPanel().getParent();
    }
    
    private void resetPanelParent(Container origParent) {
        MaxWidthPanel linkedPeControllerPanel = targetController.getContentPanel();
        // If the panel had no parent before the click, it is left wherever the dialog put it.
        if (origParent != null) {
            // Uses the viewport's constraints for this controller so the panel lays out as it did
            // before; validate then relays out the container.
            origParent.add(linkedPeControllerPanel, PolicyElementControllerViewport.getControllerConstraints(targetController));
            origParent.validate();
        }
    }
    
    public int getFill() {
        // NONE keeps the button at its preferred size in its GridBag cell.
        return GridBagConstraints.NONE;
    }

    /**
     * The remaining GuiComponent methods are no-ops because the button has no model value,
     * dependency or editable state.
     */
    public void refreshFromModel() {
    }

    public void setDependencyTracker(DependencyTracker dependencies) {
    }

    public void dispose() {
    }

    public void setReadOnly() {
    }
}
