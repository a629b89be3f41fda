/*
 * A button that lets the user pick entries from a list parsed from a protocol CSV and writes them
 * into a type component. The constructor parses the entries once for the given topic and installs
 * an action. Each click opens a modal OK/Cancel dialog that preselects the entry equal to the
 * component's current value, adds each chosen entry's value to the component, then asks the
 * component to synchronize and validate. The allowList flag sets both the list's selection mode
 * and whether values are appended or replace the current one.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.talvomex.cpe.PluginSupport;
import net.talvomex.cpe.plugins.network.ProtocolCsvParser;
import net.talvomex.cpe.plugins.network.SingleAndRangeSimpleType;
import net.talvomex.cpe.typecomponent.TypeComponent;

public class WellKnownListButton extends JButton
{
    /**
     * Repository-relative path read by the constructor that takes no stream.
     */
    private static final String PROTCOL_CSV_PATH = "cml/common/protocol.csv";

    /**
     * Parsed once at construction and used as the list model for every dialog.
     */
    private ProtocolCsvParser.Entry[] options;
    private TypeComponent typeComponent;
    //false when only a single item may be chosen
    boolean allowList;

    /**
     * Delegates to the stream constructor; an IOException from loading or parsing reaches the
     * caller.
     */
    public WellKnownListButton(TypeComponent aTypeComponent, String aTopic, boolean _allowList) throws IOException {
        this(aTypeComponent, PluginSupport.loadCmlRepositoryFile(PROTCOL_CSV_PATH), aTopic, _allowList);
    }

    public WellKnownListButton(TypeComponent aTypeComponent, InputStream aStream, String aTopic, boolean _allowList)
        throws IOException
    {
        typeComponent = aTypeComponent;
        allowList = _allowList;
        createOptions(aStream, aTopic);
        // The action is installed only after options exist, because each click reads them.
        setAction(createAction());
    }

    private void createOptions(InputStream aStream, String aTopic)
        throws IOException
    {
        ProtocolCsvParser parser = new ProtocolCsvParser(aStream, aTopic);
        options = parser.getEntries();
    }

    private Action createAction()
    {
        return new AbstractAction("Well Known Ports...")
        {
            public void actionPerformed(ActionEvent e) {
                showInputDialog();
                // Runs even when the dialog was cancelled, so validation also happens with an
                // unchanged value.
                typeComponent.synchronizeModelAndValidate();
            }
        };
    }

    private void showInputDialog()
    {
        // Null means the dialog was not confirmed with OK.
        Object[] selectedItems = getSelectedItems();
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.length; i++) {
                // Entries are applied in list order, each one seeing the value left by the
                // previous.
                addItemToTypeComponent((ProtocolCsvParser.Entry)selectedItems[i]);
            }
        }
    }

    /*
        appends the selected value to the current value, separated by the list separator,
        or replaces the value when lists are not allowed or the value is empty
     */
    private void addItemToTypeComponent(ProtocolCsvParser.Entry selectedItem)
    {
        // Example with allowList true, current value "80" and chosen values 443 then 8080: the
        // first call gives "80", the separator and "443", the second appends the separator and
        // "8080". With an empty current value the first chosen value replaces it.
        if (allowList && !"".equals(typeComponent.getValue().toString()))
            typeComponent.setValue(typeComponent.getValue().toString() + SingleAndRangeSimpleType.LIST_SEPARATOR + selectedItem.getValue().toString());
        else
            typeComponent.setValue(selectedItem.getValue());
    }

    //allows multiple selection when lists are allowed
    Object[] getSelectedItems()
    {
        JList list = new JList(options);
        // When no entry equals the current value, the null result leaves the list with nothing
        // selected.
        Object initial = findInitialSelection(typeComponent.getValue());
        list.setSelectedValue(initial, true);
        String message;
        if(allowList){
            message = "Add items from the list";
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else{
            message = "Add one item from the list";
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(new JLabel(message), BorderLayout.NORTH);
        contentPanel.add(new JScrollPane(list), BorderLayout.CENTER);

        // Passing null options gives the standard OK and Cancel buttons, with the dialog parented
        // to the component's top-level window.
        int selectedButton = JOptionPane.showOptionDialog(
                typeComponent.getComponent().getTopLevelAncestor(),
                contentPanel,
                "Well Known Ports",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,null
        );

        // Anything other than OK (Cancel or closing the dialog) returns null; OK returns the
        // current selection, which is then applied.
        if (selectedButton != JOptionPane.OK_OPTION)
            return null;
        //return array of list items
        return list.getSelectedValues();
    }

    private Object findInitialSelection(Object tcValue)
    {
        for (int i = 0; i < options.length; i++) {
            // Compares each entry to the raw component value through Entry.equals, so a match
            // depends on how that class defines equality.
            if (options[i].equals(tcValue))
                return options[i];
        }
        return null;
    }

    ProtocolCsvParser.Entry[] getOptions()
    {
        return options;
    }
}
