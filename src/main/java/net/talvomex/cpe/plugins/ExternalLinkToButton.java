package net.talvomex.cpe.plugins;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.DependencyTracker;
import net.talvomex.cpe.view.GuiComponent;
import net.talvomex.cpe.view.GuiComponentExceptionHandlingAction;
import net.talvomex.cpe.view.PolicyElementController;
import net.talvomex.cpe.view.PolicyElementOptionPane;

/**
 * A simple JButton, that when clicked, opens the other document and displays
 * it in a dialog box.
 *
 */
public class ExternalLinkToButton extends JButton implements GuiComponent {

    /**
     * One suffix serves both the i18n label lookup and the component name.
     */
    public static final String XLINKTO_LABEL_SUFFIX = ".ExternalLinkTo.label";

    private String buttonText;
    private String targetElement;
    protected TypeInstance instance;

    public ExternalLinkToButton(final TypeInstance instance) {
        this.instance = instance;

        // The label is read once, at construction.
        buttonText = this.instance.getI18nValue(XLINKTO_LABEL_SUFFIX);
        // Only a TargetElementMemento supplies a target. Otherwise targetElement stays null and
        // handleClick skips node selection.
        if (this.instance instanceof TargetElementMemento) {
            targetElement = ((TargetElementMemento) this.instance).getTargetElement();
        }

        // The unique id is left out of the name. For example, prefix "a.b" gives
        // "a.b.ExternalLinkTo.label" for every instance of that element.
        this.setName(this.instance.getFullyQualifiedPrefixWithoutUniqueId() + XLINKTO_LABEL_SUFFIX);
        // The action text is the label with an ellipsis appended, marking that a dialog follows.
        this.setAction(new GuiComponentExceptionHandlingAction(I18n.appendEllipse(buttonText), this) {
            public void doAction(final ActionEvent e) throws Exception {
                ExternalLinkToButton.this.handleClick();
            }
        });
    }


    public JComponent getComponent() {
        return this;
    }

    public PolicyElement getPolicyElement() {
        return instance;
    }

    public String getDependency() {
        return null; // We don't support the dependency mechanism.
    }

    public DependencyDefinition getDependencyDefinition() {
        return null; // We don't support the dependency mechanism.
    }


    public String getTargetElement() {
        return targetElement;
    }


    public PolicyDomPolicy getExternalPolicyDomPolicy() {
        // The instance must also be an ExternalDocumentListener, or the cast throws.
        return ((ExternalDocumentListener) instance).getCpePanel().getPolicyDomPolicy();
    }

    public void setDependencyTracker(final DependencyTracker dependencyTracker) {
        // Not used.
    }

    /**
     * Return an indentation level into the tree of 1.
     */
    public int getIndentation() {
        return 1;
    }

    public String getFullyQualifiedName() {
        return "";
    }

    public String getGuiProperty(final String str) {
        return "";
    }

    public void addToPolicyElementController(final PolicyElementController controller) {
        controller.add(this);
    }

    /**
     * Handle the click.
     */
    protected void handleClick() {
        // Only an external document instance can be opened.
        if (!(instance instanceof ExternalDocumentInstance)) {
            return;
        }
        ExternalDocumentListener ext = ((ExternalDocumentInstance) instance).getExternalDocumentListener();
        // Set by the instance, it is possible [though not likely] that this be null and not acceptable
        // to CpePanel.
        if (targetElement != null) {
            ext.getCpePanel().setSelectedNode(targetElement);
        }
        // The node is selected and the panel made visible before it is wrapped in the dialog.
        ext.getCpePanel().setVisible(true);
        PolicyElementOptionPane pep = new PolicyElementOptionPane(ext.getCpePanel());
        pep.showDialog(this, buttonText);
        // Runs after showDialog returns, so the context rechecks the external document only after
        // the user has seen it.
        instance.getContext().forceCheck(ext.getPolicyDescriptor());

    }


    public int getFill() {
        return GridBagConstraints.NONE;
    }

    public void refreshFromModel() {
        // Nothing to refresh.
    }


    /** Do nothing. */
    public void dispose() {
        // Not needing to listen to the other document for changes, hence nothing here.
    }


    public void setReadOnly() {

    }

}
