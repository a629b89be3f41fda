/*
 * Shows a searchable, draggable tree of network objects. createComponent builds the tree from the
 * shared definition, the instance's policy DOM, the usage finder and the name prefix, and places
 * the search bar above the scrolled tree. The search button or Enter filters the tree by the field
 * text; the clear button or Escape empties both the field and the filter. For drag and drop,
 * setTransferHandler enables dragging on the tree, and getTransferData wraps this component so
 * that receivers read getValue, the tree selection. setTransferHandler, getValue and dispose all
 * expect createComponent to have run first.
 */
package net.talvomex.cpe.plugins.dragndrop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.EmptyStatusPanel;
import net.talvomex.cpe.typecomponent.StatusPanel;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.AlignedLabelFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.GuiComponentExceptionHandlingAction;
import net.talvomex.cpe.view.copyandpaste.TransferableTypeComponent;
import net.talvomex.cpe.view.copyandpaste.TypeComponentTransferMemento;
import net.talvomex.gui.style.ShadowBorder;

public class NetworkObjectDragSourceTypeComponent extends TypeComponent
	implements TransferableTypeComponent {

	public static final String NETWORK_OBJECTS = "Network Objects";

	/**
	 * Action-map keys under which the search and clear actions are bound to Enter and Escape.
	 */
	private static final String ENTER_ACTIONMAP_KEY = "ENTER";
	private static final String ESCAPE_ACTIONMAP_KEY = "ESCAPE";

	private NetworkObjectTree networkObjectTree;

	//definition shared with the owning simple type
	private NetworkObjectDragSourceDefinition definition;

	private JTextField searchField;
	private Action searchAction;
	private Action searchClearAction;

	private FindableNetworkObjectUsage findable;

	public NetworkObjectDragSourceTypeComponent (TypeInstance aRelatedInstance,
										ErrorTracker anErrorTracker,
										NetworkObjectDragSourceDefinition aDefinition,
										FindableNetworkObjectUsage aFindable) {
		super (aRelatedInstance, anErrorTracker);
		definition = aDefinition;
		findable = aFindable;
	}

	protected TransferableTypeComponent getTransferableTypeComponent() {
		return this;
	}


	/**
	 * AccessRulesImportHandler reads this memento's component value and casts it to a List.
	 */
	public Object getTransferData() {
		return new TypeComponentTransferMemento (this);
	}

	/**
	 * The handler is set on the tree, not the panel, so drags start from tree rows.
	 */
	public void setTransferHandler(TransferHandler transferHandler) {
		networkObjectTree.setTransferHandler(transferHandler);
		networkObjectTree.setDragEnabled(true);
	}

	protected void createComponent() {

		networkObjectTree = new NetworkObjectTree(definition,
												relatedInstance.getPolicyDomPolicy(),
												findable,
												relatedInstance.getNameMappingPrefix());

		JPanel searchPanel = createSearchPanel();

		//stack components on top of each other
		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.add(searchPanel, BorderLayout.NORTH);
		treePanel.add(createObjectTree(), BorderLayout.CENTER);

			getPanel().add(treePanel);
	}

	private JScrollPane createObjectTree () {
		return new JScrollPane(networkObjectTree);
	}

	private JPanel createSearchPanel() {
		JPanel searchPanel = new JPanel(new BorderLayout());
		JButton searchButton = createButton(createSearchAction());
		JButton searchClearButton = createButton(createSearchClearAction());

		searchField = new JTextField();

		searchField.setBorder(new ShadowBorder());

		searchPanel.add(searchButton, BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);
		searchPanel.add(searchClearButton, BorderLayout.EAST);

		return searchPanel;
	}

	private JButton createButton(Action action) {
		JButton button = new JButton(action);
		button.setRolloverEnabled (true);
		button.setBorderPainted (false);
		button.setBackground (Color.WHITE);
		return button;
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes the key fire whenever the panel's window has focus, even if the
	 * search field does not.
	 */
	private void configureKeyToAction (Action action, int key, String mapKey) {
		getPanel().getInputMap
				(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), mapKey);
		getPanel().getActionMap().put (mapKey, action);
	}

	/**
	 * When the search button is pushed or the enter key is pressed, the tree
	 * is filtered to remove objects not matching the search field text.
	 */
	private Action createSearchAction() {
		Icon searchIcon =
			relatedInstance.getContext().getResouceLoader().
										getImageCache().getIcon("cml/NetworkProtector/search2.png");
		searchAction =
				new GuiComponentExceptionHandlingAction("", searchIcon, this) {
					public void doAction
									(ActionEvent e) {
						// The field text is read when the action fires, so the tree is filtered by
						// its current contents.
						networkObjectTree.filter(searchField.getText());
					}
				};

		searchAction.putValue(Action.SHORT_DESCRIPTION, "Filter objects");
		configureKeyToAction(searchAction, KeyEvent.VK_ENTER, ENTER_ACTIONMAP_KEY);
		return searchAction;
	}

	private Action createSearchClearAction() {
		Icon searchClearIcon =
			relatedInstance.getContext().getResouceLoader().
											getImageCache().getIcon("cml/NetworkProtector/clearSearch.png");

		searchClearAction =
			new GuiComponentExceptionHandlingAction("", searchClearIcon, this) {
				public void doAction (ActionEvent e) {
					searchField.setText("");
					// The field is emptied first, and then an empty filter is applied to the tree.
					networkObjectTree.filter("");
				}
			};
		searchClearAction.putValue(Action.SHORT_DESCRIPTION, "Clear filter");
		configureKeyToAction(
			searchClearAction, KeyEvent.VK_ESCAPE, ESCAPE_ACTIONMAP_KEY);

			return searchClearAction;
	}

	/**
	 * The import handler expects a List whose items print as a list name and an object name
	 * separated by one space.
	 */
	public Object getValue() {
		return networkObjectTree.getSelectionValue();
	}

	public void setValue(Object value) {}

	/**
	 * A label is created only for non-empty text.
	 */
	protected void createPrimaryLabel() {
		String label = relatedInstance.getLabel();
		if (label != null && label.length() > 0)
			primaryLabel = AlignedLabelFactory.createAlignedLabel(label, relatedInstance.getIcon());
	}

	protected StatusPanel getStatusPanel () {
		return new EmptyStatusPanel();
	}

	/**
	 * The definition is shared with the owning simple type, so this clears its context for that
	 * type too.
	 */
	public void dispose() {
		definition.dispose();
		networkObjectTree.dispose();
		super.dispose();
	}
}
