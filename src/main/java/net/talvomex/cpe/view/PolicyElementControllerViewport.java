/*
 * Holds at most one child in a grid-bag layout: either a policy-element controller's component or
 * a wait panel. Both setters clear earlier content first.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class PolicyElementControllerViewport extends JPanel {
    private static final Insets BLANK_INSETS = new Insets(0,
                                                          0,
                                                          0,
                                                          0);

    public PolicyElementControllerViewport() {
        super();

        setBorder(BorderFactory.createEmptyBorder());
        setLayout(new GridBagLayout());
    }

    /**
     * Returns the first child, which is the view being shown, or null when the viewport is empty.
     */
    public Component getView() {
        if (getComponentCount() > 0)
            return getComponent(0);
        else
            return null;
    }

    public void setView(PolicyElementController view) {
        removeAll();

        if (view != null)
            add(view.getComponent(), getControllerConstraints(view));
        // revalidate and repaint are needed because the children change while the panel may
        // already be on screen.
        revalidate();
        repaint();
    }

    public void setWaitPanel(JPanel wait) {
        removeAll();
        // Added without constraints, so GridBagLayout uses default constraints for the wait panel.
        add(wait);
        validate();
    }

    static public GridBagConstraints getControllerConstraints(PolicyElementController item) {
        PepConstraintsAdjustor adjustor = new PepConstraintsAdjustor();
        adjustor.adjustConstraints(item, null, true);
        GridBagConstraints newConstraints = adjustor.getConstraints();
        // Whatever insets the adjustor set are replaced with zero, so the child reaches the
        // viewport's edges.
        newConstraints.insets = BLANK_INSETS;
        return newConstraints;
    }
}
