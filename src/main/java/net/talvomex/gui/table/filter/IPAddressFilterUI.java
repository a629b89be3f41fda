/*
 * Edits a filter over IP addresses. A text field restricted by an IPAddressDocument sits inside a
 * MultiPanel, and each entry is parsed by the factory into an IpComponent kept in the panel's
 * list. getFilter gathers all entries into an IpComposite and has the factory build the filter,
 * and restoreFilter also goes through the factory. The view is built lazily by getView, and the
 * other methods use ipPanel and ipField, so getView must run first.
 */
package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;

import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.IPAddressDocument;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComposite;

import org.jdom.Element;

public class IPAddressFilterUI extends AbstractFilterUI {

    MultiPanel ipPanel;
    JTextField ipField;
    IPAddressFilterFactory filterFactory;

    Action addAction;

    public IPAddressFilterUI(String name, String aDisplayName) {
        this(name, aDisplayName, new DefaultIPAddressFilterFactory());
    }

    public IPAddressFilterUI(String name, String aDisplayName, IPAddressFilterFactory filterFactory) {
        super(name, aDisplayName);
        this.filterFactory = filterFactory;
    }

    public JComponent getView() {
        if (ipPanel == null) {
            // Registered under "add" in the field's action map, where MultiPanel's Add button and
            // Enter key look it up.
            addAction = new AbstractAction(I18n.getInstance().getString("AddButton")) {
                public void actionPerformed(ActionEvent e) {
                    String iptext = ipField.getText();
                    IpComponent comp = null;
                    comp = filterFactory.parse(iptext);
                    // When the factory returns null, the typed text stays in the field so it can
                    // be corrected; otherwise the field is cleared for the next entry.
                    if (comp != null) {
                        ipField.setText(null);
                        ipPanel.getListModel().add(comp);
                    }
                }
            };
            ipField = new JTextField();
            ipField.setDocument(new IPAddressDocument());
            ipField.getActionMap().put("add", addAction);
            ipPanel = new MultiPanel(I18n.getInstance().getString("IPFilterLabel"), ipField);
        }

        return ipPanel;
    }

    public boolean isFilterEnabled() {
        // The filter counts as active only once at least one address is in the list.
        return ipPanel.getListModel().size() > 0;
    }

    public Filter getFilter() {
        return filterFactory.createFilter(getName(), getIpComponent());
    }

    /**
     * A new composite is built on each call, adding the list entries in their displayed order.
     */
    public IpComposite getIpComponent() {
        IpComposite comp = new IpComposite();
        Iterator i = ipPanel.getListModel().iterator();
        while (i.hasNext()) {
            IpComponent ip = (IpComponent) i.next();
            comp.add(ip);
        }
        return comp;
    }

    /**
     * Clearing comes first, so a null filter leaves an empty editor. A non-null filter must be an
     * IPAddressFilter, or the cast fails.
     */
    public void setFilter(Filter filter) {
        ipPanel.getListModel().clear();
        ipField.setText(null);

        if (filter != null) {
            IPAddressFilter f = (IPAddressFilter) filter;
            Iterator i = f.getIpComponent().iterator();
            while (i.hasNext()) {
                IpComponent ip = (IpComponent) i.next();
                ipPanel.getListModel().add(ip);
            }
        }
    }

    public String longHandNotation(Filter filter) {
        return "";
    }

    public Filter restoreFilter(Element filterElement) throws IOException {
        return filterFactory.createFilter(filterElement);
    }
}
