/*
 * Provides a panel for editing a datagram traffic rule clause: a combo chooses tcp, udp, icmp or
 * proto, and two list panels hold the source and destination expressions. setText calls
 * clauseTextUpdated, which parses the clause with TrafficRuleParser and fills the combo and
 * panels. After OK in either dialog method, updateClauseText rebuilds clauseText from the panels'
 * comma-separated items and NOT flags. create must run before setText, because clauseTextUpdated
 * uses the combo and panels it builds. Add and Edit open a TrExpressionEditor whose labels and
 * maximum depend on the chosen clause type and panel.
 */
package net.talvomex.cpe.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * User control to aid in the visual editing of Traffic Rule Clauses.
 * 
 */

@SuppressWarnings("serial")
public class TrDatagramClauseEditor extends TrClauseEditor {

	// source and destination list panels.
	private ListButtonPanel srcPanel;
	/**
	 * For icmp this list holds message codes; for proto it is hidden and emptied.
	 */
	private ListButtonPanel destPanel;

	/**
	 * One parser instance serves both directions: clause text to panels in clauseTextUpdated and
	 * panels to clause text in updateClauseText.
	 */
	private TrafficRuleParser trParser;

	/**
	 * The selected item is what updateLabel copies into clauseType, so the combo, not the field,
	 * decides the current type.
	 */
	private JComboBox clauseCombo;

	private String exedTitle;
	private String exedAnyTitle;
	private String exedSingleTitle;
	private String exedRngTitle;

	/**
	 * Upper bounds passed to TrExpressionEditor.setMaxValue: 255 for ICMP types, ICMP codes and
	 * protocol numbers, 65535 for ports.
	 */
	private static final int ICMPMSGTYPEMAX = 255;
	private static final int ICMPMSGCODEEMAX = 255;
	private static final int PORTMAX = 65535;
	private static final int PROTOMAX = 255;

	/**
	 * Starts as a tcp clause, matching the combo's first item, so no relabelling or clearing
	 * happens until a different type is selected.
	 */
	public TrDatagramClauseEditor() {

		editorTitle = resources.getString("label.datagramClauseEditorTitle");
		trParser = new TrafficRuleParser();

		clauseType = new String("tcp");

		exedTitle = resources.getString("label.portExprTitle");
		exedAnyTitle = resources.getString("label.portExprAny");
		exedSingleTitle = resources.getString("label.portExprSingle");
		exedRngTitle = resources.getString("label.portExprRng");
	}

	/**
	 * Call once, after setSrcPanelLabel and setDestPanelLabel, because both labels are read here
	 * and again when updateLabel switches to tcp or udp.
	 */
	@Override
    public void create() {

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		/*
		 * Clause to use row.
		 */

		clauseCombo = new JComboBox();
		// These strings must equal the clause types the parser returns, because selectClauseType
		// matches them with equals.
		clauseCombo.addItem("tcp");
		clauseCombo.addItem("udp");
		clauseCombo.addItem("icmp");
		clauseCombo.addItem("proto");
		// If the programmatic selection in clauseTextUpdated fires this listener, clauseType
		// already equals the combo value, so updateLabel changes nothing.
		clauseCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String oldClauseType = clauseType;

				updateLabel(oldClauseType);
			}
		});
		add(clauseCombo);

		add(Box.createVerticalStrut(5));

		/*
		 * SRC list panel.
		 */

		AbstractAction addSrcAction = new AbstractAction(resources
				.getString("label.addButton")) {
			public void actionPerformed(ActionEvent e) {
				handleAdd(srcPanel);
			}
		};

		AbstractAction editSrcAction = new AbstractAction(resources
				.getString("label.editButton")) {
			public void actionPerformed(ActionEvent e) {
				handleEdit(srcPanel);
			}
		};

		AbstractAction removeSrcAction = new AbstractAction(resources
				.getString("label.removeButton")) {
			public void actionPerformed(ActionEvent e) {
				handleRemove(srcPanel);
			}
		};

		AbstractAction notSrcAction = new AbstractAction(resources
				.getString("label.notCheck")) {
			public void actionPerformed(ActionEvent e) {
				handleNotChange(srcPanel);
			}
		};

		// Argument order is add, remove, edit, not, then label; srcPanelLabel is read at this
		// point.
		srcPanel = new ListButtonPanel(addSrcAction, removeSrcAction,
				editSrcAction, notSrcAction, srcPanelLabel);

		add(srcPanel);

		add(Box.createVerticalStrut(5));

		/*
		 * DEST list panel.
		 */

		AbstractAction addDestAction = new AbstractAction(resources
				.getString("label.addButton")) {
			public void actionPerformed(ActionEvent e) {
				handleAdd(destPanel);
			}
		};

		AbstractAction editDestAction = new AbstractAction(resources
				.getString("label.editButton")) {
			public void actionPerformed(ActionEvent e) {
				handleEdit(destPanel);
			}
		};

		AbstractAction removeDestAction = new AbstractAction(resources
				.getString("label.removeButton")) {
			public void actionPerformed(ActionEvent e) {
				handleRemove(destPanel);
			}
		};

		AbstractAction notDestAction = new AbstractAction(resources
				.getString("label.notCheck")) {
			public void actionPerformed(ActionEvent e) {
				handleNotChange(destPanel);
			}
		};

		destPanel = new ListButtonPanel(addDestAction, removeDestAction,
				editDestAction, notDestAction, destPanelLabel);
		add(destPanel);
	}

	private void handleNotChange(ListButtonPanel editorPanel) {
	}

	/**
	 * Changes only the panel; clauseText is rebuilt later, when a dialog's OK calls
	 * updateClauseText.
	 */
	private void handleRemove(ListButtonPanel panel) {
		panel.removeSelectedItem();
	}

	/**
	 * Opens a modal editor prefilled with the selected item and centered over the panel; Cancel or
	 * closing the window leaves the item unchanged.
	 */
	private void handleEdit(ListButtonPanel panel) {

		TrExpressionEditor expressionEditor = createExpressionEditor(panel,
				panel.getSelectedItem());

		int dialogSelection = expressionEditor.showEditorValidate(null, panel);

		if (dialogSelection == JOptionPane.OK_OPTION) {
			panel.setSelectedItem(expressionEditor.getText());
		}
	}

	/**
	 * A new item is appended only when the dialog ends with OK.
	 */
	private void handleAdd(ListButtonPanel panel) {

		/*
		 * Call method to encapsulate creation of expression editor so that the
		 * editor can be used for creation or editing.
		 */
		TrExpressionEditor expressionEditor = createExpressionEditor(panel, "");

		expressionEditor.setText("");

		int dialogSelection = expressionEditor.showEditorValidate(null, panel);

		if (dialogSelection == JOptionPane.OK_OPTION) {
			panel.addItem(expressionEditor.getText());
		}
	}

	/**
	 * The labels and maximum come from the combo's current selection rather than clauseType. For
	 * icmp they also depend on which panel asked: the source panel edits message types and the
	 * destination panel edits message codes.
	 */
	private TrExpressionEditor createExpressionEditor(ListButtonPanel panel,
			String textToEdit) {

		/*
		 * Create a new expression editor, setting title, any, single and range
		 * label values.
		 */
		TrExpressionEditor expressionEditor = new TrExpressionEditor();

		// if we were invoked via an ICMP clause, then we'll be editing Message
		// Types and Message Codes.

		if (((String) clauseCombo.getSelectedItem()).equals("icmp")) {

			// Example: with icmp selected and destPanel passed, this test fails, and the editor
			// gets the icmpCode labels and a maximum of 255.
			if (panel == srcPanel) {

				expressionEditor
						.setEditorTitle(resources
								.getString("label.icmpTypeExprTitle"));

				expressionEditor.setLblAnyValue(resources
						.getString("label.icmpMsgTypeAny"));

				expressionEditor.setLblSingleValue(resources
						.getString("label.icmpMsgTypeSingle"));

				expressionEditor.setLblRangeValue(resources
						.getString("label.icmpMsgTypeRng"));

				expressionEditor.setMaxValue(ICMPMSGTYPEMAX);

			} else {

				expressionEditor
						.setEditorTitle(resources
								.getString("label.icmpCodeExprTitle"));

				expressionEditor.setLblAnyValue(resources
						.getString("label.icmpMsgCodeAny"));

				expressionEditor.setLblSingleValue(resources
						.getString("label.icmpMsgCodeSingle"));

				expressionEditor.setLblRangeValue(resources
						.getString("label.icmpMsgCodeRng"));

				expressionEditor.setMaxValue(ICMPMSGCODEEMAX);

			}

		} else if (((String) clauseCombo.getSelectedItem()).equals("proto")) {

			/*
			 * we've been invoked via a "proto" clause, so we'll be editing
			 * protocol type expressions, which are in the range 0 thru 255.
			 */

			expressionEditor.setEditorTitle(resources
					.getString("label.protoExprTitle"));

			expressionEditor.setLblAnyValue(resources
					.getString("label.protoExprAny"));

			expressionEditor.setLblSingleValue(resources
					.getString("label.protoExprSingle"));

			expressionEditor.setLblRangeValue(resources
					.getString("label.protoExprRng"));

			expressionEditor.setMaxValue(PROTOMAX);

		} else {

			/*
			 * we must have been invoked via a "tcp" or "udp" clause, so we'll
			 * be editing TCP or UDP port expressions, which are in the range 0
			 * thru 65535.
			 */

			expressionEditor.setEditorTitle(resources
					.getString("label.portExprTitle"));

			expressionEditor.setLblAnyValue(resources
					.getString("label.portExprAny"));

			expressionEditor.setLblSingleValue(resources
					.getString("label.portExprSingle"));

			expressionEditor.setLblRangeValue(resources
					.getString("label.portExprRng"));

			expressionEditor.setMaxValue(PORTMAX);

		}

		expressionEditor.create();
		expressionEditor.setText(textToEdit);

		return expressionEditor;
	}

	/**
	 * Combines both panels with srcType and destType into the clause string; because the dialog
	 * methods call this only after OK, Cancel leaves clauseText as it was.
	 */
	protected void updateClauseText() {

		String srcExprs = srcPanel.getItemsCsv();
		boolean srcNot = srcPanel.getNot();

		String destExprs = destPanel.getItemsCsv();
		boolean destNot = destPanel.getNot();

		clauseText = trParser.getDatagramClause(clauseType, srcExprs, srcType,
				srcNot, destExprs, destType, destNot);
	}

	/**
	 * Runs on every setText: clears both panels, parses the text, and records the old type before
	 * overwriting clauseType so that updateLabel can detect a type change.
	 */
	protected void clauseTextUpdated() {

		srcPanel.removeAllItems();
		destPanel.removeAllItems();

		TrParsedClause parsedClause = trParser.parseDatagramClause(clauseText);

		String oldClauseType = clauseType;
		clauseType = parsedClause.clauseType;

		selectClauseType(parsedClause.clauseType);
		// Must come before the panels are filled, because on a type change updateLabel empties
		// them and would discard the parsed items.
		updateLabel(oldClauseType);

		// An empty side is skipped, so its NOT flag is not taken from the parse.
		if (parsedClause.srcClause.length() > 0) {
			srcPanel.setNot(parsedClause.srcNot);
			srcPanel.setItemsCsv(parsedClause.srcClause);
		}

		if (parsedClause.destClause.length() > 0) {
			destPanel.setNot(parsedClause.destNot);
			destPanel.setItemsCsv(parsedClause.destClause);
		}

	}

	/**
	 * Linear search; if no item equals the type, the selection stays as it was, and updateLabel
	 * then sets clauseType back to that selection.
	 */
	private void selectClauseType(String clauseType) {

		for (int i = 0; i < clauseCombo.getItemCount(); i++) {
			if (clauseType.equals(clauseCombo.getItemAt(i))) {
				clauseCombo.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Copies the combo selection into clauseType and reconfigures the panels only when the type
	 * has changed. Example: going from udp to tcp keeps both lists, while going from icmp to tcp
	 * relabels and clears them.
	 */
	private void updateLabel(String oldClauseType) {

		clauseType = (String) clauseCombo.getSelectedItem();

		if (!oldClauseType.equals(clauseType)) {

			if (clauseType.equals("icmp")) {

				srcPanel.setPanelLabel(resources.getString("label.icmptypes"));
				srcPanel.removeAllItems();
				destPanel.setPanelVisible(true);
				destPanel.setPanelLabel(resources.getString("label.icmpcodes"));
				destPanel.removeAllItems();

			} else if (clauseType.equals("proto")) {

				srcPanel.setPanelLabel(resources.getString("label.protocols"));
				srcPanel.removeAllItems();
				// A proto clause uses only the source list, so the destination panel is hidden.
				destPanel.setPanelVisible(false);
				destPanel.setPanelLabel("");
				destPanel.removeAllItems();

			} else {

				srcPanel.setPanelLabel(srcPanelLabel);
				destPanel.setPanelVisible(true);
				destPanel.setPanelLabel(destPanelLabel);

				// port expressions stay when switching between tcp and udp
				if (!(oldClauseType.equals("tcp") || oldClauseType.equals("udp"))) {

					srcPanel.removeAllItems();
					destPanel.removeAllItems();
				}
			}
		}
	}

}
