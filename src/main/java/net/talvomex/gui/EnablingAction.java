package net.talvomex.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action whose enabled state also depends on conditions: <code>setEnabled(true)</code>
 * enables it only if every added {@link ActionEnabler} agrees at that moment. Owners call
 * <code>setEnabled(true)</code> again when the state the enablers read has changed.
 */
public abstract class EnablingAction extends AbstractAction {

    private List enablers = new ArrayList();

    public EnablingAction() {
        super();
    }

    public EnablingAction(String name) {
        super(name);
    }

    public EnablingAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Adds a condition; it is first checked on the next <code>setEnabled(true)</code>.
     *
     * @param enabler the condition
     */
    public void addActionEnabler(ActionEnabler enabler) {
        enablers.add(enabler);
    }

    /**
     * Enables the action when <code>newValue</code> is true and every enabler agrees; disables it
     * otherwise.
     */
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue && shouldEnable());
    }

    private boolean shouldEnable() {
        for (Iterator it = enablers.iterator(); it.hasNext();) {
            if (!((ActionEnabler) it.next()).shouldEnable()) {
                return false;
            }
        }
        return true;
    }
}
