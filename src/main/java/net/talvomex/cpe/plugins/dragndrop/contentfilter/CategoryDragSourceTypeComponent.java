/*
 * Editor component that shows content filter categories in a draggable CategoryTree with a search
 * row above it. createComponent builds the tree and panel. The search button or Enter filters the
 * tree by the field's text, and the clear button or Escape empties the field and resets the
 * filter. Drags export a CategoryTransferMemento wrapping this component. getValue reports the
 * tree selection as model and display name pairs. The usage finder is a FilterRulesImportHandler
 * built from the instance context, not any object passed in.
 */
package net.talvomex.cpe.plugins.dragndrop.contentfilter;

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
import net.talvomex.cpe.plugins.dragndrop.FindableNetworkObjectUsage;
import net.talvomex.cpe.typecomponent.EmptyStatusPanel;
import net.talvomex.cpe.typecomponent.StatusPanel;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.AlignedLabelFactory;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.GuiComponentExceptionHandlingAction;
import net.talvomex.cpe.view.copyandpaste.TransferableTypeComponent;
import net.talvomex.gui.style.ShadowBorder;

public class CategoryDragSourceTypeComponent extends TypeComponent implements
		TransferableTypeComponent {
	public static final String NETWORK_OBJECTS = "Network Objects";

	/** The key for the ENTER key used in the actionMap and InputMap of the panel. */
	private static final String ENTER_ACTIONMAP_KEY = "ENTER";

	/** The key for the ESCAPE key used in the actionMap and InputMap of the panel. */
	private static final String ESCAPE_ACTIONMAP_KEY = "ESCAPE";
	private CategoryTree networkObjectTree;
	private JTextField searchField;
	private Action searchAction;
	private Action searchClearAction;
	private FindableNetworkObjectUsage findable;
	/**
	 * The four-parameter shape matches what ReflectedTransferableTypeComponent passes. stub1 and
	 * stub2 fill the definition and findable slots and are ignored.
	 */
	public CategoryDragSourceTypeComponent(
			TypeInstance aRelatedInstance, ErrorTracker anErrorTracker, Object stub1, Object stub2) {
		super(aRelatedInstance, anErrorTracker);
		findable = new FilterRulesImportHandler(relatedInstance.getContext());
	}

	protected TransferableTypeComponent getTransferableTypeComponent() {
		return this;
	}

	public Object getTransferData() {
		return new CategoryTransferMemento(this);
	}

	/**
	 * networkObjectTree exists only after createComponent, so this must run later. The tree then
	 * starts COPY drags itself through its mouse drag listener, using this handler.
	 */
	public void setTransferHandler(TransferHandler transferHandler) {
		networkObjectTree.setTransferHandler(transferHandler);
		networkObjectTree.setDragEnabled(true);
	}

	protected void createComponent() {
		// The tree gets the same findable, so its Find usages menu searches through the
		// FilterRulesImportHandler.
		networkObjectTree = new CategoryTree(relatedInstance.getNameMappingPrefix(), 
			relatedInstance.getPolicyDomPolicy(), findable);
		JPanel searchPanel = createSearchPanel();
		JPanel treePanel = new JPanel(new BorderLayout());
		
		treePanel.add(searchPanel, BorderLayout.NORTH);
		treePanel.add(createObjectTree(), BorderLayout.CENTER);
		getPanel().add(treePanel);
	}
	
	private JScrollPane createObjectTree() {
		return new JScrollPane(networkObjectTree); 
	}
	
	/**
	 * Create the search panel consisting of a filter button, a search box,
	 * and a clear filter button.
	 * 
	 * @return the search panel
	 */
	private JPanel createSearchPanel() {
		JPanel searchPanel = new JPanel(new BorderLayout());
		JButton searchButton = createButton(createSearchAction());
		final JButton searchClearButton = createButton(createSearchClearAction());

		// The search actions read searchField only when they fire, so creating the field after
		// them is fine.
		searchField = new JTextField();
		searchField.setBorder(new ShadowBorder());
		searchPanel.add(searchButton, BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);
		searchPanel.add(searchClearButton, BorderLayout.EAST);
		
		return searchPanel;
	}
	
	/**
	 * Create a borderless rollover button with a white background.
	 * 
	 * @param action the action associated with the button
	 * @return the button created
	 */
	private JButton createButton(Action action) {
		JButton button = new JButton(action);
		button.setRolloverEnabled(true);
		button.setBorderPainted(false);
		button.setBackground(Color.WHITE);

		return button;
	}

	/**
	 * Binds a key with no modifiers in the outer panel's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map.
	 * The action fires while focus is anywhere under the panel, unless the focused child consumes
	 * the key itself.
	 */
	private void configureKeyToAction (Action action, int key, String mapKey) {
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
			put(KeyStroke.getKeyStroke(key, 0), mapKey);
		getPanel().getActionMap().put(mapKey, action);
	}

	
	private Action createSearchAction() {
		Icon searchIcon = relatedInstance.getContext().getResouceLoader().
		getImageCache().getIcon("cml/NetworkProtector/search2.png");
		searchAction = new GuiComponentExceptionHandlingAction("", searchIcon, this) {
			public void doAction(ActionEvent e) {
				// CategoryTree.filter rebuilds the model with this text and expands every row when
				// the text isn't empty.
				networkObjectTree.filter(searchField.getText());
			}
		};
		searchAction.putValue(Action.SHORT_DESCRIPTION, "Filter objects");
		configureKeyToAction(searchAction, KeyEvent.VK_ENTER, ENTER_ACTIONMAP_KEY);
		
		return searchAction;
	}
	
	private Action createSearchClearAction() {
		Icon searchClearIcon = relatedInstance.getContext().getResouceLoader().
			getImageCache().getIcon("cml/NetworkProtector/clearSearch.png");
		searchClearAction = new GuiComponentExceptionHandlingAction("", searchClearIcon, this) {
			public void doAction(ActionEvent e) {
				searchField.setText("");
				// An empty criterion rebuilds the unfiltered model and leaves rows collapsed.
				networkObjectTree.filter("");
			}
		};
		searchClearAction.putValue(Action.SHORT_DESCRIPTION, "Clear filter");
		configureKeyToAction(searchClearAction, KeyEvent.VK_ESCAPE, ESCAPE_ACTIONMAP_KEY);

		return searchClearAction;
	}

	@Override
	public Object getValue() {
		// Yields a list with one modelName~displayName string per selected path. For example, a
		// node shown as X whose model name is M gives "M~X".
		return networkObjectTree.getSelectionValue();
	}

	/**
	 * Setting a value has no effect; the selection changes only through the tree.
	 */
	public void setValue(Object value) {
	}

	protected void createPrimaryLabel() {
		String label = relatedInstance.getLabel();
		// primaryLabel stays unset when the instance label is null or empty.
		if (label != null && label.length() > 0) {
			primaryLabel = AlignedLabelFactory.createAlignedLabel(label,
					relatedInstance.getIcon());
		}
	}

	protected StatusPanel getStatusPanel() {
		return new EmptyStatusPanel();
	}
}
