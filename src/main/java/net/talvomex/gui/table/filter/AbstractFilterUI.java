/*
 * Base for filter UIs that stores the internal name and the display name and gives defaults
 * subclasses may replace: the short notation is always the display name, and verification always
 * passes with an empty warning.
 */
package net.talvomex.gui.table.filter;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Basis class for filter user interface.
 * 
 * @see Filter
 */
public abstract class AbstractFilterUI implements FilterUI {

    String name;

    String displayName;

    protected AbstractFilterUI(String name, String aDisplayName) {
        this.name = name;
        this.displayName = aDisplayName;
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterUI#getName()
     */
    public String getName() {
        return this.name;
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterUI#getDisplayName()
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterUI#shortHandNotation(net.talvomex.gui.table.filter.Filter)
     */
    public String shortHandNotation(Filter filter) {
        return this.displayName;
    }

    /*
     * @see net.talvomex.gui.table.filter.FilterUI#verifyFilter()
     */
    public boolean verifyFilter() { return true; }

    /*
     * @see net.talvomex.gui.table.filter.FilterUI#getVerificationWarning()
     */
    public String getVerificationWarning() { return ""; }

    /*
     * @see net.talvomex.gui.table.filter.FilterUI#setHelpAction(javax.swing.Action)
     */
    public void setHelpAction(Action helpAction) {
        // Calls getView, which in DateFilterUI builds the panel on first use, and registers the
        // action under help, the key FilterEditorPanel's help action looks up on the current view.
        JComponent component = getView();
        component.getActionMap().put("help", helpAction);
    }

}
