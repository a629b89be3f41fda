package net.talvomex.cpe.plugins.network;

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

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginSupport;

/**
 * <p>UI component that allows the user to select a well known entry from a list of known values
 * and diplays them in a list.</p>
 */
public class WellKnownListComponent extends JButton {
	/**
	 * Location of the protocol.csv file that contains the options.
	 */
	private static final String PROTCOL_CSV_PATH = "cml/common/protocol.csv";
	/**
	 * The list of possible options found in the options file.
	 */
	private ProtocolCsvParser.Entry[] options;
	/**
	 * The component that this object modifies with its actions.
	 */
	private AllCheckboxTypeComponent typeComponent;
	/**
	 * Create the button with the look and behavior for the target AllCheckboxTypeComponent
	 * @param tc the target component to be actioned.
	 * @param protocolNumbers aspect to filter the options on
	 * @throws IOException from creating the options list.
	 */
	public WellKnownListComponent(AllCheckboxTypeComponent tc,
		String protocolNumbers)
		throws IOException {
		// An IOException from loading the file reaches the caller, which decides whether to go on
		// without the button.
		this(tc, PluginSupport.loadCmlRepositoryFile(PROTCOL_CSV_PATH),
			protocolNumbers);
	}
	
	public WellKnownListComponent(AllCheckboxTypeComponent component,
		InputStream stream, String protocolNumbers)
		throws IOException {
		typeComponent = component;
		createOptions(stream, protocolNumbers);
		setAction(createAction());
	}
	
	/**
	 * Create the options internal structure from the input stream
	 * @param stream the UI logic stream of data
	 * @param filterCriteria aspect to filter on ie. TCP, UDP
	 * @throws IOException
	 */
	private void createOptions(InputStream stream, String filterCriteria)
		throws IOException {
		ProtocolCsvParser parser = new ProtocolCsvParser(stream, filterCriteria);
		options = parser.getEntries();
	}

	private Action createAction() {
		Action a = new AbstractAction(I18n.appendEllipse(I18n.get("GUI", "UI.WellKnownListComponent.Name"))) {
			public void actionPerformed(final ActionEvent ev) {
				// Sync and validation run even after Cancel. showInputDialog changes nothing in
				// that case.
				showInputDialog();
				typeComponent.synchronizeModelAndValidate();
			}
		};
		return a;
	}

	/**
	 * Display the list of options and action the update of members in the model.
	 */
	private void showInputDialog() {
		Object[] selectedValues = getSelectedItems();
		// Null means the dialog was cancelled, so the value is left as it was.
		if(selectedValues == null) {
			return;
		}
		// Entries are applied in order. With lists allowed they are appended, so "80" plus
		// selections 21 and 23 gives "80,21,23" when the separator is a comma.
		for(int c = 0; c < selectedValues.length; c++) {
			addItemToTypeComponent((ProtocolCsvParser.Entry) selectedValues[c]);
		}
	}

	/**
	 * Add this item to the target.
	 * @param contributor
	 */
	private void addItemToTypeComponent(ProtocolCsvParser.Entry contributor) {
		// Add to the existing list if lists are allowed and there is a value
		if(!typeComponent.isAllowList() 
			|| "".equals(typeComponent.getValue().toString()))
			typeComponent.setValue(contributor.getValue());
		else
			typeComponent.setValue(
				typeComponent.getValue().toString()
				+ SingleAndRangeSimpleType.LIST_SEPARATOR 
				+ contributor.getValue().toString());
	}


	/**
	 * Package visible so a test subclass can skip the dialog.
	 */
	Object[] getSelectedItems() {
		JList list = new JList(options);
		//pick the initial value in the list the match the value
		list.setSelectedValue(findInitialSelection(typeComponent.getValue()), true);
		String msg;
		// Selection mode follows the type: several entries when lists are allowed, otherwise one
		// entry that replaces the value.
		if(typeComponent.isAllowList()) {
			msg = I18n.get("GUI", "UI.WellKnownListComponent.Message.Add");
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else {
			msg = I18n.get("GUI", "UI.WellKnownListComponent.Message.Replace");
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		JPanel c = new JPanel(new BorderLayout());
		c.add(new JLabel(msg),BorderLayout.NORTH);
		c.add(new JScrollPane(list), BorderLayout.CENTER);			
		// With no custom options, the dialog shows the standard OK and Cancel buttons over the
		// window holding the component.
		int retval = JOptionPane.showOptionDialog(typeComponent.getComponent().getTopLevelAncestor(), c, 
			I18n.get("GUI", "UI.WellKnownListComponent.Name"), 
			JOptionPane.OK_CANCEL_OPTION, 
			JOptionPane.PLAIN_MESSAGE, null, null, null);
		// Anything but OK, including closing the window (CLOSED_OPTION), counts as cancelled.
		if(retval != JOptionPane.OK_OPTION)
			return null;
		else
			return list.getSelectedValues();
	}

	/**
	 * Internal routine to determine if the list of values should be preselected to 
	 * this value. 
	 * @param value the option to match if possible.
	 * @return the exact match to the actual options or null if none is found.
	 */
	private Object findInitialSelection(Object value) {
		for(int c = 0; c < options.length; c++) {
			// Returns null when no entry equals the current value, so the list opens with nothing
			// preselected.
			if(options[c].equals(value))
				return options[c];
		}
		return null;
	}

	/**
	 * @return Returns the options.
	 */
	ProtocolCsvParser.Entry[] getOptions() {
		return options;
	}

}
