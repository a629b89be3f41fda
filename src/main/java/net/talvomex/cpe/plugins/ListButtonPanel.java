/*
 * Builds a titled panel with a checkbox for negating the list, a single-selection list of strings,
 * and a column of edit, add and remove buttons, all placed in one row. The caller supplies the
 * four actions; the panel itself only keeps the list model and the buttons' enabled states in
 * step, recomputing the states through updateButtons after each change to the items. Items can be
 * loaded and saved as one comma-separated string, and the whole panel can be disabled or hidden at
 * once.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ListButtonPanel extends JPanel {
	protected static final ResourceBundle resources = ResourceBundle
			.getBundle("net.talvomex.cpe.plugins.TrafficRuleEditor");
	protected JScrollPane listPanel;
	protected JPanel buttonPanel;
	protected DefaultListModel listModel;
	protected JList list;
	protected JButton addButton;
	protected JButton editButton;
	protected JButton removeButton;
	protected Action addAction;
	protected Action removeAction;
	protected Action editAction;
	protected Action notAction;
	protected String label;
	protected JCheckBox notCheck;

	/**
	 * The actions and label must be stored before createListButtonPanel runs, because building the
	 * border, checkbox and buttons reads these fields.
	 */
	ListButtonPanel(Action addAction, Action removeAction, Action editAction,
			Action notAction, String label) {
		this.label = label;

		this.addAction = addAction;
		this.editAction = editAction;
		this.removeAction = removeAction;
		this.notAction = notAction;

		createListButtonPanel();
	}

	protected void createListButtonPanel() {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(label), BorderFactory.createEmptyBorder(10,
				10, 10, 10)));

		// One constraints object is reused for all three children, and none sets gridx, so they
		// fall left to right in one row. With weightx 0, 50 and 5, spare width goes mostly to the
		// list: of 110 spare pixels the list column gets about 100 and the buttons about 10.
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(gridBag);

		notCheck = new JCheckBox(notAction);
		gridBag.setConstraints(notCheck, constraints);
		add(notCheck);

		listPanel = createListPanel();
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 50.0;
		gridBag.setConstraints(listPanel, constraints);
		add(listPanel);

		constraints.insets = new Insets(10, 10, 10, 10);
		constraints.weightx = 5.0;
		constraints.fill = GridBagConstraints.NONE;
		buttonPanel = createButtonPanel();
		gridBag.setConstraints(buttonPanel, constraints);
		add(buttonPanel);
	}

	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		adjustButtonSizes(buttonPanel);

		editButton = new JButton(editAction);
		// no selection, no edit button.
		editButton.setEnabled(false);
		buttonPanel.add(editButton);
		buttonPanel.add(Box.createVerticalStrut(5));

		addButton = new JButton(addAction);
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createVerticalStrut(5));

		removeButton = new JButton(removeAction);
		// no selection, no remove button.
		removeButton.setEnabled(false);
		buttonPanel.add(removeButton);

		adjustButtonSizes(buttonPanel);
		return buttonPanel;
	}

	/**
	 * Gives every child a maximum width equal to the widest preferred width, so that BoxLayout
	 * stretches the buttons to one common width. For example, preferred widths 60, 80 and 70 all
	 * get a maximum width of 80 and keep their own heights. This only matters after the buttons
	 * are added.
	 */
	private void adjustButtonSizes(JPanel buttonPanel) {
		Component[] components = buttonPanel.getComponents();
		int maxWidth = 0;
		for (int i = 0; i < components.length; i++) {
			maxWidth = Math.max(maxWidth, components[i].getPreferredSize().width);
		}
		for (int i = 0; i < components.length; i++) {
			((JComponent) components[i]).setMaximumSize(new Dimension(maxWidth,
					components[i].getPreferredSize().height));
		}
	}

	public void setPanelLabel(String label) {
		this.label = label;

		// An empty label drops the titled border but keeps the 10-pixel padding.
		if (label.length() > 0) {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder(label), BorderFactory
					.createEmptyBorder(10, 10, 10, 10)));

		} else {
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}
	}

	protected JScrollPane createListPanel() {
		listModel = new DefaultListModel();
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);

		listPanel = new JScrollPane(list);

		return listPanel;
	}

	public void addItem(String element) {
		listModel.addElement(element);
		// Selects the new last item, so later getSelectedItem and setSelectedItem calls act on it.
		list.setSelectedIndex(listModel.getSize() - 1);

		updateButtons();
	}

	/**
	 * Requires a selection, because the selected index goes straight to the model.
	 */
	public String getSelectedItem() {
		int index = list.getSelectedIndex();
		return (String) listModel.getElementAt(index);

	}

	public void setSelectedItem(String element) {
		int index = list.getSelectedIndex();
		listModel.setElementAt(element, index);
	}

	public void removeSelectedItem() {
		int index = list.getSelectedIndex();
		// Does nothing when there is no selection. Afterwards the same index stays selected, which
		// is now the following item; removing the last item selects the new last one, e.g.
		// removing index 2 of 3 items selects index 1.
		if (index >= 0 && listModel.size() > index) {
			listModel.remove(index);

			if (listModel.getSize() > 0) {
				if (index == listModel.getSize()) {
					index--;
				}
				list.setSelectedIndex(index);
			}

			updateButtons();
		}
	}

	public void removeAllItems() {
		if (listModel.size() > 0) {
			listModel.removeAllElements();
			updateButtons();
			// Also clears the negation checkbox, but only when there were items to remove.
			notCheck.setSelected(false);
		}

	}

	/**
	 * Add is always enabled. Edit needs at least one item and remove needs at least two, so a
	 * single remaining item cannot be removed.
	 */
	private void updateButtons() {
		addButton.setEnabled(true);
		if (listModel.size() == 0) {
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
		} else if (listModel.size() == 1) {
			editButton.setEnabled(true);
			removeButton.setEnabled(false);
		} else {
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
		}
	}

	/**
	 * Joins the items with no trailing comma: items a and b give "a,b", and an empty list gives an
	 * empty string.
	 */
	public String getItemsCsv() {
		String items = new String();
		for (int index = 0; index < listModel.size(); index++) {
			items = items + listModel.getElementAt(index);
			if (index < listModel.size() - 1) {
				items = items + ",";
			}
		}
		return items;
	}

	/**
	 * Appends to the existing items rather than replacing them. StringTokenizer skips empty
	 * fields, so "a,,b" adds a and b, while an empty string adds nothing and leaves the selection
	 * alone.
	 */
	public void setItemsCsv(String items) {
		StringTokenizer tokenizer = new StringTokenizer(items, ",");

		boolean addedSome = false;
		while (tokenizer.hasMoreTokens()) {
			listModel.addElement(tokenizer.nextToken());
			addedSome = true;
		}

		if (addedSome) {
			list.setSelectedIndex(0);
		}
		
		updateButtons();
	}

	public void setNot(boolean notValue) {
		notCheck.setSelected(notValue);
	}

	public boolean getNot() {
		return notCheck.isSelected();
	}

	/**
	 * Enabling restores the button states from the item count instead of switching every button
	 * on.
	 */
	public void setPanelEnabled(boolean enable) {
		if (enable) {
			list.setEnabled(true);
			notCheck.setEnabled(true);
			updateButtons();

		} else {
			list.setEnabled(false);
			addButton.setEnabled(false);
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
			notCheck.setEnabled(false);
		}

	}

	/**
	 * updateButtons runs in both branches, so the enabled states follow the item count even after
	 * setPanelEnabled(false).
	 */
	public void setPanelVisible(boolean enable) {
		if (enable) {
			list.setVisible(true);
			listPanel
					.setBorder(BorderFactory.createLoweredBevelBorder());
			addButton.setVisible(true);
			editButton.setVisible(true);
			removeButton.setVisible(true);
			notCheck.setVisible(true);

		} else {
			list.setVisible(false);
			listPanel.setBorder(BorderFactory
					.createEmptyBorder());
			addButton.setVisible(false);
			editButton.setVisible(false);
			removeButton.setVisible(false);
			notCheck.setVisible(false);
		}
		updateButtons();
	}

	public void setNotCheckVisible(boolean enable) {
		if (enable) {
			notCheck.setVisible(true);

		} else {
			notCheck.setVisible(false);

		}
	}

}
