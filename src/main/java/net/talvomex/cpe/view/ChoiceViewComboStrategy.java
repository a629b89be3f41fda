/*
 * Lays out a choice element as a labelled combo box with a card panel beneath it, both added to
 * the view's controller panel through one shared GridBagConstraints object. Each option panel
 * becomes a combo item and a card keyed by its toString, so picking an item shows the card with
 * the same key. The constructor builds both panels at once. finishInit must follow the last
 * addOptionPanelToView, because only then are the item listener and renderer installed. On
 * selection the model is updated, the option's enabled event is fired, and the matching card is
 * shown.
 */
package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.ChoicePolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Presents the available choices using a <code>JComboBox</code>, showing the
 * selected option in a card panel below it.
 * <p>
 * @see ChoiceOptionComboPanel
 
 */
public class ChoiceViewComboStrategy implements ChoiceViewStrategy, ItemListener {

	/**
	 * Appended to the model's name mapping prefix to form the I18n key of the combo label, so
	 * prefix "a.b" gives "a.b.label".
	 */
	public static final String 	CHOICE_LABEL_EXTENSION 	= ".label";
	public static final String 	COMBO_BOX_EXTENSION 	= ".ComboBox";
			
	/**
	 * Supplies the controller and the controller panel that receive both panels; subclasses read
	 * it as well.
	 */
	protected ChooserPolicyElementView	view;
	
	protected JComboBox 			comboBox;
	
	/**
	 * Cards are keyed by each option panel's toString, the same key itemStateChanged passes to
	 * cardLayout.show.
	 */
	private JPanel					cardPanel;
	private CardLayout				cardLayout;
	
	/**
	 * Used first for the combo row, then gridy is incremented and the same object, switched to
	 * fill BOTH with weighty 1.0, places the card panel so it takes the remaining height.
	 */
	protected GridBagConstraints	constraints;
	
/* ==========================================================================
 *
 * CONSTRUCTOR
 *
 * ======================================================================= */

	public ChoiceViewComboStrategy(ChooserPolicyElementView view) {
		super();
		this.view = view;
		// init runs inside the constructor, so a subclass that overrides init executes it before
		// that subclass's own field initializers.
		init();
	}
	
/* ==========================================================================
 *
 * SELF INITIALIZATION
 *
 * ======================================================================= */

	protected void init() {
		constraints = new PepConstraintsAdjustor().getConstraints();
		
		// The combo panel must come first: it advances gridy, which puts the card panel on the
		// next row.
		createComboPanel();
		createCardPanel();
	}
	
	private void createComboPanel() {
		JPanel panel = createPanel();
		addComboLabel(panel);
		comboBox = new JComboBox();
		comboBox.setName(new StringBuffer(
				view.getController().getFullyQualifiedName()).
				append(COMBO_BOX_EXTENSION).toString());

		panel.add(comboBox, BorderLayout.CENTER);
		view.getControllerPanel().add(panel, constraints);
		constraints.gridy++;
	}

	/**
	 * Create a default panel. Override this method to provide customized
	 * Panel behaviour.
	 */
	protected JPanel createPanel() {
		return new JPanel(new BorderLayout());
	}

	/**
	 * Add a Label for the ComboBox this Panel is holding.
	 * 
	 * @param panel 	the parent panel of the ComboBox and its label
	 */
	protected void addComboLabel(JPanel panel) {
		// An empty lookup result adds no label, and the combo then fills the whole panel.
		String choiceLabel = I18n.getSchOptional(
				new StringBuffer(
						view.getController().getModel().getNameMappingPrefix()).
						append(ChoiceViewComboStrategy.CHOICE_LABEL_EXTENSION).
						toString());
		if (0 < choiceLabel.length()) {
			panel.add(AlignedLabelFactory.createAlignedLabel(
					I18n.appendColon(choiceLabel),
					view.getController().getIcon()),
					BorderLayout.WEST);
		}
	}

	private void createCardPanel() {
		// Leaves 1 pixel of horizontal and vertical gap around each card.
		cardLayout = new CardLayout(1, 1);
		cardPanel = new JPanel(cardLayout);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1.0;
		view.getControllerPanel().add(cardPanel, constraints);
	}


/* ==========================================================================
 *
 * ACTION BEHAVIOUR
 *
 * ======================================================================= */

	public void itemStateChanged(ItemEvent e) {
		ChoiceOptionPanel itemSelected = (ChoiceOptionPanel) e.getItem();
		// A change fires DESELECTED for the old item and SELECTED for the new one; acting only on
		// SELECTED updates the model once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			setModelSelection(itemSelected);
			itemSelected.fireTrackableStateChanged(itemSelected.enabledEvent);
			cardLayout.show(cardPanel, itemSelected.toString());
		}
	}

	/**
	 * Update the <code>ChoicePolicyElement</code> model corresponding to the
	 * specified <code>ChoiceOptionPanel</code>, giving a new selection.
	 * Override to perform customized behaviour.
	 * 
	 * @param selectedItem  the newly selected <code>ChoiceOptionPanel</code>
	 */
	protected void setModelSelection(ChoiceOptionPanel selectedItem) {
		ChoicePolicyElement choice =
			(ChoicePolicyElement) view.getController().getModel();

		// A null item clears the model's selection; otherwise the option controller's model
		// becomes the selected element.
		if (null == selectedItem) {
			choice.setSelected(null);
		}
		else {
			choice.setSelected(selectedItem.getOptionPeController().getModel());
		}
	}

/* ==========================================================================
 *
 * INTERFACE: ChoiceViewStrategy
 *
 * ======================================================================= */

	public ChoiceOptionPanel createChoiceOptionPanel(PolicyElementController choiceOptionPeController,
			                                         PolicyElement model) {
		// The strategy passes itself, so the panel holds a back-reference to it.
		return new ChoiceOptionComboPanel(choiceOptionPeController,
				                          (ChoicePolicyElement) model,
				                          this);
	}

    public void addOptionPanelToView(ChoiceOptionPanel optionPanel) {
		// populate combo-box
		PolicyElementController controller = optionPanel.getOptionPeController();
		// Adding the first item to an empty JComboBox selects it, but no ItemListener is
		// registered yet, so populating the box does not touch the model.
		comboBox.addItem(optionPanel);
		cardPanel.add(optionPanel.toString(), controller.getComponent());
	}
    
	public void finishInit() {
		// Registered only after every option is added, for the reason given at addItem above.
		comboBox.addItemListener(this);
		comboBox.setRenderer(new ChoiceListCellRenderer());
	}

    /**
     * Extra components are not routed through this strategy; the call is ignored.
     */
    public void addToView(Component c, Object constraint) {
	}

	public void setEnabled(boolean enabled) {
		comboBox.setEnabled(enabled);
	}
	
	public void setReadOnly() {
		SwingUtils.setReadOnly(comboBox);
	}
    
/* ==========================================================================
 *
 * Methods required by sibling in strategy family
 *
 * ======================================================================= */
	
	protected void setSelection(ChoiceOptionPanel selectedItem) {
		// Once finishInit has registered the listener, this fires itemStateChanged when the item
		// differs, so the model and the visible card follow.
		comboBox.setSelectedItem(selectedItem);
	}

	protected void setSelection(String selectedItemName) {
		// Linear search by policy element name: the first match is selected, and no match leaves
		// the selection as it was.
		for (int i = 0; i < comboBox.getItemCount(); ++i) {
			ChoiceOptionPanel option = (ChoiceOptionPanel) comboBox.getItemAt(i);
			String optionName = option.getPolicyElement().getName();
			if (selectedItemName.equals(optionName)) {
				comboBox.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Overridable hook for the renderer; ChooserViewComboStrategy overrides it to combine a state
	 * icon with the element's icon.
	 */
	protected Icon getIcon(PolicyElement pe) {
		return pe.getIcon();
	}

/* =========================================================================
 * 
 * ListCellRenderer
 *
 * ======================================================================= */

	/**
	 * Custom ListRenderer which displays the <TT>PolicyElement</TT>'s
	 * <TT>icon</TT>, reserving room for an ERROR icon if it possesses none.
	 */
	private class ChoiceListCellRenderer implements ListCellRenderer {

		/**
		 * Pixels added beyond the error icon width when an item has no icon.
		 */
		private static final int PADDING_TO_PREVENT_TRUNCATION = 10;
	    public Component getListCellRendererComponent(
	    		JList list,
		        Object object,
		        int index,
		        boolean isSelected,
		        boolean cellHasFocus)
	    {    	
			// Every item came from addOptionPanelToView, so the renderer expects
			// ChoiceOptionComboPanel items.
			ChoiceOptionComboPanel optionPanel = (ChoiceOptionComboPanel) object;
			PolicyElement pe = optionPanel.getPolicyElement();

			Icon icon = getIcon(pe);
			// A new label is built on every call; its text is the same toString used as the card
			// key.
			JLabel label = new JLabel(
					object.toString(),
					icon,
					SwingConstants.LEADING);

			adjustLabelSize(label, icon);

			if (isSelected) {
		        label.setBackground(list.getSelectionBackground());
		        label.setForeground(list.getSelectionForeground());
		    }
		    else {
		        label.setBackground(list.getBackground());
		        label.setForeground(list.getForeground());
		    }
			// Without opacity the background colours set above would not be painted.
			label.setOpaque(true);
			return label;
	    }
	    
	    /**
	     * Reserve enough space for the error icon if this item possess none. 
	     */
	    private void adjustLabelSize(JLabel label, Icon icon) {
	    	if (null == icon) {
	    		Dimension size = label.getPreferredSize();
	    		// For example, a preferred width of 80 with a 16-pixel error icon becomes 80 + 16
	    		// + 10 = 106.
	    		size.width += IconManager.errorIcon.getIconWidth()
	    			+ PADDING_TO_PREVENT_TRUNCATION;
	    		label.setPreferredSize(size);
	    	}
	    }
	}
}
