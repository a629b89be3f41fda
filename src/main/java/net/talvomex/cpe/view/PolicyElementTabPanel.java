/*
 * A scroll-pane tab for one policy-element controller. It records the controller's component,
 * fully qualified name and relative help URL once, at construction, and its getters return those
 * stored values.
 */
package net.talvomex.cpe.view;

import java.awt.Component;

import javax.swing.JScrollPane;

import net.talvomex.cpe.model.Policy;

public class PolicyElementTabPanel extends JScrollPane {
    private String relativeHelpURL;
    private Component comp;
    private String fullyQualifiedName;
    private PolicyElementController controller;

    public PolicyElementTabPanel(PolicyElementController theController) {
        super(theController.getComponent());

        controller = theController;
        comp = controller.getComponent();
        // The help URL is looked up only once, here; later changes to the policy's help are not
        // seen.
        relativeHelpURL = getRelativeHelpURL(controller);
        fullyQualifiedName = controller.getFullyQualifiedName();
    }

    private String getRelativeHelpURL(PolicyElementController controller) {
        Policy policy = (Policy)controller.getModel().getPolicyDomPolicy();

        // A controller whose model has no policy yields a null help URL.
        if (policy == null)
            return null;
        else
            return
            policy.getHelp().getHtmlHelpUrl(controller.getFullyQualifiedName());
    }

    /**
     * Sets the kept GUI component as the viewport view each time
     * the panel is shown.
     */
    public void setVisible(boolean aFlag) {
        if (aFlag)
            setViewportView(comp);

        super.setVisible(aFlag);
    }

    public String getRelativeHelpURL() {
        return relativeHelpURL;
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }


    public net.talvomex.cpe.view.PolicyElementController getPolicyElementController() {
        return controller;
    }
}
