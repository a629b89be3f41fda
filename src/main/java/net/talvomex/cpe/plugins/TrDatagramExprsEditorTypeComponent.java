/*
 * Provides a form component that edits one schema value as a list of datagram expressions plus a
 * NOT flag, shown in a ListButtonPanel. The value moves as a single symbol string: setValue parses
 * it with TrafficRuleParser into the panel, and getValue and updateModel rebuild it from the
 * panel's comma-separated items and flag. Each add, edit, remove or NOT change writes the rebuilt
 * symbol back to the related instance at once. createComponent creates both the parser and the
 * panel, so it must run before getValue, setValue or updateModel.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class TrDatagramExprsEditorTypeComponent extends TypeComponent {

	protected static final ResourceBundle resources = ResourceBundle
			.getBundle("net.talvomex.cpe.plugins.TrafficRuleEditor");

	// commonly set values
	private ListButtonPanel editorPanel;
	/**
	 * Settings copied into every TrExpressionEditor this component opens.
	 */
	protected String exedTitle;
	protected String exedAnyTitle;
	protected String exedSingleTitle;
	protected String exedRngTitle;
	protected int exedMaxValue;

	// other values which should only need to be set via initialisation.
	private String editorTitle;
	private String editorPanelLabel;

	private TrafficRuleParser trParser;

	/**
	 * Public so that schema types can pass one of them as the limit, as
	 * TrCodeExprsEditorSimpleType does with ICMPMSGCODEEMAX.
	 */
	public static final int ICMPMSGTYPEMAX = 255;
	public static final int ICMPMSGCODEEMAX = 255;
	public static final int PORTMAX = 65535;
	public static final int PROTOMAX = 255;

	/**
	 * Lets a schema type choose the labels and limit; the other two constructors fall back to the
	 * port labels and PORTMAX.
	 */
	public TrDatagramExprsEditorTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker, String exedTitle, String exedAnyTitle,
			String exedSingleTitle, String exedRngTitle, int exedMaxValue) {
		super(instance, errorTracker);
		this.exedTitle = exedTitle;
		this.exedAnyTitle = exedAnyTitle;
		this.exedSingleTitle = exedSingleTitle;
		this.exedRngTitle = exedRngTitle;
		this.exedMaxValue = exedMaxValue;
	}

	public TrDatagramExprsEditorTypeComponent(TypeInstance aRelatedInstance) {
		super(aRelatedInstance);

		exedTitle = resources.getString("label.portExprTitle");
		exedAnyTitle = resources.getString("label.portExprAny");
		exedSingleTitle = resources.getString("label.portExprSingle");
		exedRngTitle = resources.getString("label.portExprRng");
		exedMaxValue = PORTMAX;
	}

	public TrDatagramExprsEditorTypeComponent(TypeInstance aRelatedInstance,
			ErrorTracker aParentErrorTracker) {
		super(aRelatedInstance, aParentErrorTracker);

		exedTitle = resources.getString("label.portExprTitle");
		exedAnyTitle = resources.getString("label.portExprAny");
		exedSingleTitle = resources.getString("label.portExprSingle");
		exedRngTitle = resources.getString("label.portExprRng");
		exedMaxValue = PORTMAX;
	}

	@Override
    protected void internalSetEnabled(boolean b) {
	}

	protected void createComponent() {
		trParser = new TrafficRuleParser();
		getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));
		getPanel().add(create());
	}

	/**
	 * Built from the panel's current items and NOT flag on each call, not read back from the
	 * related instance.
	 */
	@Override
    public Object getValue() {
		String csvList = editorPanel.getItemsCsv();
		boolean not = editorPanel.getNot();

		return trParser.getSymbol(csvList, not);
	}

	/**
	 * Expects a String; the panel is cleared first so that the parsed items replace the old ones
	 * instead of being appended to them.
	 */
	public void setValue(Object value) {
		editorPanel.removeAllItems();
		TrParsedSymbol parsedSymbol = trParser.parseSymbol((String) value);

		editorPanel.setItemsCsv(parsedSymbol.csvList);
		editorPanel.setNot(parsedSymbol.not);
	}

	/**
	 * Add starts enabled while Edit and Remove start disabled. The actions read editorPanel only
	 * when they fire, after the assignment below.
	 */
	public Component create() {
		AbstractAction addAction = new AbstractAction(resources
				.getString("label.addButton")) {
			public void actionPerformed(ActionEvent e) {
				handleAdd(editorPanel);
			}
		};
		addAction.setEnabled(true);

		AbstractAction editAction = new AbstractAction(resources
				.getString("label.editButton")) {
			public void actionPerformed(ActionEvent e) {
				handleEdit(editorPanel);
			}
		};
		editAction.setEnabled(false);

		AbstractAction removeAction = new AbstractAction(resources
				.getString("label.removeButton")) {
			public void actionPerformed(ActionEvent e) {
				handleRemove(editorPanel);
			}
		};
		removeAction.setEnabled(false);

		AbstractAction notAction = new AbstractAction(resources
				.getString("label.notCheck")) {
			public void actionPerformed(ActionEvent e) {
				handleNotChange(editorPanel);
			}
		};

		editorPanel = new ListButtonPanel(addAction, removeAction, editAction,
				notAction, editorPanelLabel);

		return editorPanel;
	}

	/**
	 * The argument is not used; only the current flag is pushed to the model.
	 */
	private void handleNotChange(ListButtonPanel editorPanel) {
		updateModel();
	}

	private void handleRemove(ListButtonPanel panel) {
		panel.removeSelectedItem();

		updateModel();
	}

	/**
	 * The dialog is centered over this component; only OK replaces the selected item and updates
	 * the model.
	 */
	private void handleEdit(ListButtonPanel panel) {
		TrExpressionEditor expressionEditor = createExpressionEditor(panel,
				panel.getSelectedItem());

		int dialogSelection = expressionEditor.showEditorValidate(null,
				getComponent());

		if (dialogSelection == JOptionPane.OK_OPTION) {
			panel.setSelectedItem(expressionEditor.getText());
			updateModel();
		}
	}

	private void handleAdd(ListButtonPanel panel) {

		/*
		 * Call method to encapsulate creation of expression editor so that the
		 * editor can be used for creation or editing.
		 */
		TrExpressionEditor expressionEditor = createExpressionEditor(panel, "");

		expressionEditor.setText("");

		int dialogSelection = expressionEditor.showEditorValidate(null,
				getComponent());

		if (dialogSelection == JOptionPane.OK_OPTION) {
			panel.addItem(expressionEditor.getText());
			updateModel();
		}
	}

	/**
	 * Unlike the clause editor, the labels and limit come from this component's fields, so the
	 * panel argument does not change the result.
	 */
	private TrExpressionEditor createExpressionEditor(ListButtonPanel panel,
			String textToEdit) {

		/*
		 * Create a new expression editor, setting title, any, single and range
		 * label values.
		 */

		TrExpressionEditor expressionEditor = new TrExpressionEditor();

		expressionEditor.setEditorTitle(exedTitle);
		expressionEditor.setLblAnyValue(exedAnyTitle);
		expressionEditor.setLblSingleValue(exedSingleTitle);
		expressionEditor.setLblRangeValue(exedRngTitle);
		expressionEditor.setMaxValue(exedMaxValue);

		expressionEditor.create();
		expressionEditor.setText(textToEdit);

		return expressionEditor;
	}

	/**
	 * Rebuilds the symbol from the panel and stores it in the related instance; called after every
	 * change made through the panel's actions.
	 */
	protected void updateModel() {
		try {
			String csvList = editorPanel.getItemsCsv();
			boolean not = editorPanel.getNot();
			relatedInstance.setValue(trParser.getSymbol(csvList, not));
		} catch (ValidationException ve) {
		}
	}
}
