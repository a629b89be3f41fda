package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.RatioLayoutManager;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.Sortable;

/**
 * This class is a user interface for defining sorted columns.
 *
 */
public class SortByPanel extends JPanel implements ItemListener {

	SortPanel[] sortPanels;
	TableColumnModel columnModel;
	private Sortable sortable;
	
	/**
	 * Constructor
	 */
	public SortByPanel(TableColumnModel columnModel, Sortable sortable) {
		this.columnModel = columnModel;
		this.sortable = sortable;
		init();
	}
	
	/**
	 * Initialize the gui
	 */
	private void init() {
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		//There will be four sorts
		sortPanels = new SortPanel[4];
		//first sort is always enabled and does not say ThenBy in the border
		sortPanels[0] = createSortPanel(I18n.getInstance().getString("SortBy"), true);
		//all subsequent sorts are the same except they begin with then by in the border
		sortPanels[1] = createSortPanel(I18n.getInstance().getString("ThenBy"), false); //$NON-NLS-1$
		sortPanels[2] = createSortPanel(I18n.getInstance().getString("ThenBy"), false); //$NON-NLS-1$
		sortPanels[3] = createSortPanel(I18n.getInstance().getString("ThenBy"), false); //$NON-NLS-1$
		updateSortPanels();
		//add an action for clearing the selected column.
		Action clearAll = new AbstractAction(I18n.getInstance().getString("ClearAll")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				sortPanels[0].getComboBox().setSelectedIndex(0);
				sortPanels[0].requestFocusInWindow();
			}
		};
		getActionMap().put("clearAll", clearAll); //$NON-NLS-1$
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_DOWN_MASK), "clearAll");//$NON-NLS-1$
		//place the sort panels in this gui.
		double[][] sizes = {{TableLayout.FILL}, 
							{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}};
		setLayout(new RatioLayoutManager(new TableLayout(sizes)));
		for (int i=0;i<sortPanels.length;i++) {
			add(sortPanels[i], "0, "+(i*2));
		}
	}
	
	/**
	 * Create a sort panel with the sort column as a border
	 * @param borderTitle
	 * @param enabled
	 * @return a new sort panel
	 */
	private SortPanel createSortPanel(String borderTitle, boolean enabled) {
		SortPanel panel = new SortPanel(createComboBoxModel());
		//add this object as an item listener to each sort panel
		panel.getComboBox().addItemListener(this);
		panel.setBorder(BorderFactory.createTitledBorder(borderTitle));
		panel.setEnabled(enabled);
		return panel;
	}
	
	/**
	 * Update the sort panel for modifications to the sort columns
	 */
	private void updateSortPanels() {
		//for each sorted column set the selected item
		List sortedColumns = sortable.getSortedColumns();
		for (int i=0;i<sortedColumns.size() && i<sortPanels.length;i++) {
			TableColumn column = (TableColumn)sortedColumns.get(i);
			sortPanels[i].sortColumn.setSelectedItem(column);
			boolean isAscending = sortable.isSortedAscending(column.getModelIndex());
			sortPanels[i].ascendingRadio.setSelected(isAscending);
			sortPanels[i].descendingRadio.setSelected(!isAscending);
		}
	}
	
	/**
	 * Get the action that clears all sort boxes
	 * @return the clear all action
	 */
	public Action getClearAll() {
		return getActionMap().get("clearAll"); //$NON-NLS-1$
	}
	
	/**
	 * This object is an item listener.  This method will enable or disable the 
	 * next sort panel depending on whether or not there is a selected item in the sort
	 * panels combo box.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		JComboBox box = (JComboBox)e.getSource();
		int current = getCurrentBox(box);
		if (current+1<sortPanels.length) {
			if (sortPanels[current].getComboBox().getSelectedIndex()>0) {
				sortPanels[current+1].setEnabled(true);
			} else {
				sortPanels[current+1].setEnabled(false);
				sortPanels[current+1].getComboBox().setSelectedIndex(0);
			}
		} 
	}
	
	/**
	 * Helper method for determining the sort panel associated with the box that triggered
	 * the event
	 * @param box the box that triggered the event
	 * @return the index of the sort panel containing the box.
	 */
	private int getCurrentBox(JComboBox box) {
		for (int i=0;i<sortPanels.length;i++) {
			SortPanel panel = sortPanels[i];
			if (panel.getComboBox()==box) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Create a combo box model pulling the table columns from the 
	 * column model passed in to the constructor
	 * @return a combo box model populated with none and the table columns
	 */
	private ComboBoxModel createComboBoxModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(I18n.getInstance().getString("NoneOption"));
		//for all the table columns add them to the combo box model
		for (int i=0;i<columnModel.getColumnCount();i++) {
			TableColumn column = columnModel.getColumn(i);
			//don't include the treetable hierarchical column
			if (!column.getIdentifier().equals("GenericTreeTableModel.treeColumn")) {
				model.addElement(columnModel.getColumn(i));
			}
		}
		return model;
	}
	
	/**
	 * Get a list of the sorted columns.  The order of the list will be
	 * the sort order.  Each entry in the list will be an array of two elements
	 * the first will be the sorted column the second will be a boolean that
	 * represents the column order ascending (true) or descending (false)
	 * @return an ordered list of sort columns
	 */
	public List getSortedColumns() {
		ArrayList sorted = new ArrayList();
		for (int i=0;i<sortPanels.length;i++) {
			SortPanel panel = sortPanels[i];
			if (panel.getComboBox().getSelectedIndex()>0) {
				sorted.add(new Object[]{panel.getComboBox().getSelectedItem(), new Boolean(panel.isAscending())});
			} else {
				break;
			}
		}
		return sorted;
	}
	
	/**
	 * Special panel class that defines a sort column and column order
	 */
	private static class SortPanel extends JPanel implements ItemListener {
		
		JComboBox sortColumn;
		JRadioButton ascendingRadio, descendingRadio;
		
		public SortPanel(ComboBoxModel model) {
			double[][] sizes = {{.55, TableLayout.PREFERRED, .45}, 
					            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}};
			TableLayout layout = new TableLayout(sizes);
			setLayout(layout);
			sortColumn = new JComboBox(model);
			sortColumn.addItemListener(this);
			sortColumn.setRenderer(new DefaultListCellRenderer() {
				
				@Override
				public Component getListCellRendererComponent(JList list,
						                                      Object value,
						                                      int index,
						                                      boolean isSelected,
						                                      boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					//if the value is a table column fetch the headerValue as the text of the list cell renderer
					if (value instanceof TableColumn) {
						setText(((TableColumn)value).getHeaderValue().toString());
					}
					return this;
				}});
			ascendingRadio = new JRadioButton(I18n.getInstance().getString("Ascending")); //$NON-NLS-1$
			descendingRadio = new JRadioButton(I18n.getInstance().getString("Descending")); //$NON-NLS-1$
			ButtonGroup columnOrder = new ButtonGroup();
			columnOrder.add(ascendingRadio);
			columnOrder.add(descendingRadio);
			columnOrder.setSelected(ascendingRadio.getModel(), true);
			add(sortColumn,"0, 0, f, t"); //$NON-NLS-1$
			add(Box.createHorizontalStrut(40),"1, 0"); //$NON-NLS-1$
			add(ascendingRadio,"2, 0"); //$NON-NLS-1$
			add(descendingRadio,"2, 1"); //$NON-NLS-1$
		}
		
		public int getSortColumn() {
			if (sortColumn.getSelectedIndex()>0) {
				TableColumn col = ((TableColumn)sortColumn.getSelectedItem());
				return col.getModelIndex();	
			}
			return -1;
		}
		
		public boolean isAscending() {
			return ascendingRadio.isSelected();
		}
		
		public JComboBox getComboBox() {
			return sortColumn;
		}
		
		/**
		 * Enables or disables the sort panel
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			sortColumn.setEnabled(enabled);
			ascendingRadio.setEnabled(enabled);
			descendingRadio.setEnabled(enabled);
		}
		
		/**
		 * The order choices are enabled if the combo column value is set 
		 * not to none
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			boolean isValidColumn = sortColumn.getSelectedIndex()>0;
			ascendingRadio.setEnabled(isValidColumn);
			descendingRadio.setEnabled(isValidColumn);
		}
	}
}
