package net.talvomex.cpe.plugins.dragndrop;

import java.awt.Container;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * A message pane whose message is the usage report. Constructing it shows a modal dialog, so the
 * constructor returns only after the user closes it.
 */
public class NetworkObjectUsageDialog extends JOptionPane {
	/**
	 * Create a Dialog showing where the specified network object is being used in the policy.
	 *
	 * @param openingComponent the component that will own the displayed dialog
	 * @param usages the NetworkObjectUsageMemento's that contain the report data
	 * @param networkObject the name of the object being reported on
	 * @param ruleDescription the description of the rules to use when creating the labels
	 */
	public NetworkObjectUsageDialog(JComponent openingComponent, List usages,
			String networkObject, String ruleDescription) {
		super();

		// The message must be in place before showDialog, because createDialog lays the pane out
		// around the message it has at that moment.
		setMessage(createTable(usages, networkObject, ruleDescription));
		showDialog(openingComponent, usages, networkObject, ruleDescription);
	}

	/**
	 * Show the dialog for the report.
	 *
	 * @param openingComponent the component that will own the displayed dialog
	 * @param usages the NetworkObjectUsageMemento's that contain the report data
	 * @param networkObject the name of the object being reported on
	 * @param ruleDescription the description of the rules to use when creating the labels
	 */
	public void showDialog(JComponent openingComponent, List usages,
			String networkObject, String ruleDescription) {
		// The dialog's owner is the first child of the opening component's top-level window. The
		// opening component must already sit in a window that has at least one child.
		JDialog dialog = createDialog(openingComponent.getTopLevelAncestor().getComponent(0), "Object Usage: "+networkObject);
		dialog.setResizable(true);
		dialog.setVisible(true);
		// setVisible blocks on the modal dialog until it is closed, and dispose then releases its
		// window resources.
		dialog.dispose();
	}

	/**
	 * Create a JTable from the given NetworkObjectUsageMemento's found in the active
	 * rule group.
	 *
	 * @param usages the NetworkObjectUsageMemento's that contain the report data
	 * @param networkObject the name of the object being reported on
	 * @param ruleDescription the description of the rules to use when creating the labels
	 * @return a JComponent containing the report of usages of the specified network
	 * object in the active rule group.
	 */
	private JComponent createTable(List usages, String networkObject, String ruleDescription) {
		// An empty list shows a one-line label instead of an empty table.
		if (usages.size()==0) {
			JPanel panel = new JPanel();
			panel.add(new JLabel("Object '"+networkObject+"' is not used in your rule list."));
			return panel;
		}

		String[] columnNames = { ruleDescription, "Rule Comment", "Usage" };
		// One row per memento, with three cells that match columnNames. Every list element must be
		// a NetworkObjectUsageMemento, or the cast below fails.
		Object[][] data = new Object[usages.size()][3];
		for (int i = 0; i < usages.size(); i++) {
			NetworkObjectUsageMemento object = (NetworkObjectUsageMemento)usages.get(i);
			data[i][0] = object.getId();
			data[i][1] = object.getComment();
			// Example: with srcAddr and destPort set this gives "Source Address, Destination
			// Port". With no flag set the cell is empty.
			String usageText = "";
			usageText = concatLabelPiece(usageText, object.isSrcAddr(), "Source Address");
			usageText = concatLabelPiece(usageText, object.isDestAddr(), "Destination Address");
			usageText = concatLabelPiece(usageText, object.isDestPort(), "Destination Port");
			usageText = concatLabelPiece(usageText, object.isFilterCategory(), "Categories");
			data[i][2] = usageText;
		}

		JTable table = new JTable(data, columnNames) {
			/**
		     * This method returns true if the contents of <b>table</b> is less than
		     * the size of the viewport.
		     *
		     * @return true if <b>table</b> is smaller than the viewport width and height.
		     */
		    @Override
			public boolean getScrollableTracksViewportHeight() {
		        Container viewport = getParent();

		        if (!(viewport instanceof JViewport)) {
		            return false;
		        }

		        // Stretches to the viewport only when the table is shorter than it, so a short
		        // table fills the pane and a tall one scrolls.
		        return getPreferredSize().height < viewport.getHeight();
		    }
		};
		table.setAutoscrolls(true);

		//unset the column editors
		table.setDefaultEditor(table.getColumnClass(0), null);
		// This model reports Object for every column, so these calls clear the single Object
		// editor and no cell can be edited.
		table.setDefaultEditor(table.getColumnClass(1), null);
		table.setDefaultEditor(table.getColumnClass(2), null);

		JScrollPane pane = new JScrollPane(table);
		// Scrolls 16 pixels per arrow or wheel step.
		pane.getVerticalScrollBar().setUnitIncrement(16);

		return pane;
	}

	/**
	 * Utility method for constructing usage labels.
	 *
	 * @param fullLabel the string being appended to
	 * @param shouldUse the boolean check specifying whether the piece should be appended
	 * @param piece the string used to modify fullLabel
	 * @return the full label
	 */
	private String concatLabelPiece(String fullLabel, boolean shouldUse, String piece) {
		// A false flag returns the label unchanged. The ", " separator goes in only when something
		// is already there.
		if (shouldUse) {
			if (fullLabel.length() > 0) {
				fullLabel += ", ";
			}
			fullLabel += piece;
		}
		return fullLabel;
	}
}
