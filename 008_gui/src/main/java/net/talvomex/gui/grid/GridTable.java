package net.talvomex.gui.grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.ColumnSelectionPanel;
import net.talvomex.util.JarOnlyResourceLoader;

/**
 * A Special extension of {@link SortableTreeTable} that adds support for grouping of columns and special header popup menus
 */
public class GridTable extends SortableTreeTable {

	public static final String GROUP_BY_ACTION			= "GroupByAction";
	public static final String GROUP_BY_HEADER_ACTION	= "GroupByHeaderAction";
	public static final String SHOW_GROUP_BY_ACTION		= "ShowGroupByAction";
	public static final String RESET_GROUPS_ACTION		= "ResetGroupsAction";
	public static final String REMOVE_COLUMN_ACTION		= "RemoveColumnAction";
	public static final String SELECT_COLUMNS_ACTION	= "addRemoveColumn";
	public static final String SORT_ASCENDING_ACTION	= "SortAscending";
	public static final String SORT_DESCENDING_ACTION	= "SortDescending";

	public static final String EXPAND_ACTION			= "ExpandAction";
	public static final String COLLAPSE_ACTION			= "CollapseAction";
	
	private ResourceBundle gridBundle;
	
	protected GridPopupMenu gridPopupListener;

	
	/**
	 * Constructor
	 * 
	 * @param theModel the {@link GridTableModel} to use
	 */
	public GridTable(GridTableModel theModel) {
		// By default the header popup is included and unfocused background rendering is off.
		this(theModel, true);
	}
	
	public GridTable(GridTableModel theModel, boolean includePopup) {
		this(theModel, includePopup, false);
	}
	
	public GridTable(GridTableModel theModel, boolean includePopup, boolean unfocusedRendering) {
		super(theModel, includePopup);
		// The group renderer takes the same unfocused flag, so group rows and ordinary cells
		// follow one rendering mode.
		setUnfocusedBackgroundRendering(unfocusedRendering);
		setGroupCellRenderer(new DefaultGroupCellRenderer(this, unfocusedRendering));
		// Actions are registered in the action map last, after the group renderer is set.
		createActions();
		
	}
	
	@Override
	public void addTableHeaderListener() {
		// One popup listener is created lazily and reused. It is still added to the header on
		// every call, so each call registers it once more.
		if (gridPopupListener == null) {
			gridPopupListener = new GridPopupMenu(this);
		}
		getTableHeader().addMouseListener(gridPopupListener);
	}

		
	/**
	 * enables the renderGroupByColumnRenderer in {@link DefaultGroupCellRenderer}
	 * 
	 * @param modelIndex the model index of the column that the renderer will apply
	 * @param enable whether or not to enable
	 */
	public void enableRenderGroupByColumnRenderer(final int modelIndex, boolean enable) {
		
		// Per-column group-by rendering works only with DefaultGroupCellRenderer; any other group
		// renderer causes an IllegalArgumentException.
		TreeCellRenderer renderer = getTreeToTableCellRenderer().getGroupCellRenderer();
		
		if (renderer instanceof DefaultGroupCellRenderer) {
			
			DefaultGroupCellRenderer groupRenderer = (DefaultGroupCellRenderer) renderer;
			groupRenderer.enableRenderGroupByColumnRenderer(modelIndex, enable);
			
		} else {
			throw new IllegalArgumentException("Expecting GroupCellRenderer to be DefaultGroupCellRenderer but was: " + renderer.getClass().getName());
		}
		
	}

	/** gets this selected gridBundle */
	private ResourceBundle getGridBundle() {
		
		if (gridBundle == null) {
			// The bundle is loaded once, from the base name "net.talvomex.gui.grid.grid" relative to
			// this class, and is then cached in the field.
			gridBundle =  JarOnlyResourceLoader.getBundle(GridTable.class.getPackage().getName() + "." + "grid", GridTable.class);
		}
		return gridBundle;
	}

	/**
	 * Creates the default actions for this table
	 */
	protected void createActions() {
		
		Action groupByAction = new AbstractAction(getGridBundle().getString("grid.groupBy")) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null selected column means no header column is targeted, so the action does
				// nothing.
				if (gridPopupListener.getSelectedColumn() != null) {
					
					int col = gridPopupListener.getSelectedColumn();
					
					((GridTableModel) theModel).groupBy(col);
					
					enableGroupByActions();
					// The selection is cleared after use, so invoking the action again without a
					// new header click does nothing.
					gridPopupListener.clearSelectedColumn();
				}

			}
		};
		
		// The icon path is absolute, so it resolves the same way even when getClass() is a
		// subclass in another package.
		groupByAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
		groupByAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.groupBy.description"));
		
		
		Action groupByDialogAction = new AbstractAction(getGridBundle().getString("grid.toolBarGroupBy")) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				GridTableModel model = getGridTableModel();
				GroupSelectionPanel panel = new GroupSelectionPanel(model);
				
				int opt = JOptionPane.showConfirmDialog(getTopLevelAncestor(), panel, getGridBundle().getString("grid.selectGroups.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				
				if (opt == JOptionPane.OK_OPTION) {
					// Grouping is always reset first and then rebuilt from the dialog's list, so
					// confirming an empty list leaves the table ungrouped.
					List groupedColumns = panel.getGroupedColumns();
					// reset the grouping 
					theModel.resetGrouping();
					// add the new columns to the grouped columns
					if (!groupedColumns.isEmpty()) {
						((GridTableModel) theModel).groupBy(panel.getGroupedColumns());
					}
					
					enableGroupByActions();
					
				}
				
			}
			
		};
		
		groupByDialogAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
		groupByDialogAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.toolBarGroupBy.description"));

		   
		ActionEnabler resetGroupingActionEnabler = new ActionEnabler() {
			
			// only allow reset if there are grouped columns
			@Override
			public boolean shouldEnable() {
				// Reset is enabled only while at least one column is grouped.
				return getGridTableModel().getGroupedColumns().size() > 0;
			}
		};
		
		EnablingAction resetGroupingsAction = new EnablingAction(getGridBundle().getString("grid.resetGroups")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				theModel.resetGrouping();
				
				enableGroupByActions();
				
			}
		};
		
		resetGroupingsAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/deleteGroup.png")));
		resetGroupingsAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.resetGroups.description"));
		resetGroupingsAction.addActionEnabler(resetGroupingActionEnabler);
		
		
		Action removeColumnAction = new AbstractAction(getGridBundle().getString("grid.removeColumn")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// -1 marks that no column was chosen; the header selection is cleared whenever one
				// was present.
				int col = -1;
				if (gridPopupListener.getSelectedColumn() != null) {
					col = gridPopupListener.getSelectedColumn();
					gridPopupListener.clearSelectedColumn();
				}
				
				if (col >= 0) {
					theModel.removeColumnFromDisplay(col);
				}
			}
		};

		Action addRemoveColumnsAction = new AbstractAction(getGridBundle().getString("grid.AddRemoveColumnsAction")) {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				ColumnSelectionPanel panel = new GridColumnSelectionPanel(getGridTableModel());
				
				StandardDialog dialog = StandardDialog.createOkCancel(getTopLevelAncestor(), panel, null);
				
				dialog.setTitle(getGridBundle().getString("grid.AddRemoveColumns.title"));
				
				dialog.pack();
				
				// widen or heighten the dialog when its proportions are too narrow or too flat
				Dimension dim = dialog.getSize();
				
				// A packed size taller than 4:3 wide gets 1.618 times the width, and one wider
				// than about 4:3 gets 1.618 times the height. For example, 300x500 (ratio 0.6)
				// becomes 486x500, because Dimension rounds doubles up, and 600x300 (ratio 2.0)
				// becomes 600x486.
				if (dim.getWidth() / dim.getHeight() < 0.75) {
					dim.setSize(dim.width * 1.618, dim.height);
				} else if (dim.getWidth() / dim.getHeight() > 1.34) {
					dim.setSize(dim.width, dim.height * 1.618);
				}
				
				dialog.setSize(dim);
				
				// Column changes are committed only when showDialog returns 1; any other result
				// discards the panel's edits.
				if (dialog.showDialog(false) == 1) {
					
					// Any Throwable from the commit is printed and shown to the user, since the
					// column changes may then be only partly applied.
					try {
						panel.commitColumnChanges();
						
					} catch (Throwable t) {
						
						t.printStackTrace();
						JOptionPane.showMessageDialog(getTopLevelAncestor(), t.toString(),
								getGridBundle().getString("grid.AddRemoveColumns.title"), JOptionPane.ERROR_MESSAGE);
						
					}
					
				}
			}
		};
		
		addRemoveColumnsAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/selectColumns.png")));
		addRemoveColumnsAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.AddRemoveColumns.description"));

		Action sortAscending = new AbstractAction(getGridBundle().getString("grid.sortAscending")) {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				if (gridPopupListener.getSelectedColumn() != null) {
					
					int col = gridPopupListener.getSelectedColumn();
					
					getGridTableModel().sortAscending(col);
					
					gridPopupListener.clearSelectedColumn();
					
					// The header is repainted so it reflects the new sort state of the column.
					getTableHeader().repaint();

				}
			}
		};
		

		Action sortDescendingAction = new AbstractAction(getGridBundle().getString("grid.sortDescending")) {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				if (gridPopupListener.getSelectedColumn() != null) {
					
					int col = gridPopupListener.getSelectedColumn();
					
					getGridTableModel().sortDescending(col);
					
					gridPopupListener.clearSelectedColumn();
					
					getTableHeader().repaint();

				}
			}
		};
		
		ActionEnabler actionEnabler = new ActionEnabler() {
			
			@Override
			public boolean shouldEnable() {
				// Expand-all and collapse-all share this enabler, so they are enabled only while
				// some column is grouped.
				return getGridTableModel().getGroupedColumns().size() > 0;
			}
		};
		
		
		EnablingAction expandAction = new EnablingAction(getGridBundle().getString("grid.expand")) {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				GridTableModel model = getGridTableModel();
				// The model root is expected to be a GridNode; any other root type fails this
				// cast.
				GridTableModel.GridNode node = (GridTableModel.GridNode) model.getRoot();
				expand(node);
			}
		};
		
		expandAction.addActionEnabler(actionEnabler);
		expandAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/expandall.png")));
		
		EnablingAction collapseAction = new EnablingAction(getGridBundle().getString("grid.collapse")) {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				GridTableModel model = getGridTableModel();
				GridTableModel.GridNode node = (GridTableModel.GridNode) model.getRoot();
				collapse(node);
				
			}
		};
		
		collapseAction.addActionEnabler(actionEnabler);
		collapseAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/collapseall.png")));
		
		ActionMap actionMap = getActionMap();
		
		actionMap.put(GROUP_BY_ACTION, groupByDialogAction);
		actionMap.put(GROUP_BY_HEADER_ACTION, groupByAction);
		actionMap.put(RESET_GROUPS_ACTION, resetGroupingsAction);
		
		actionMap.put(REMOVE_COLUMN_ACTION, removeColumnAction);
		actionMap.put(SELECT_COLUMNS_ACTION, addRemoveColumnsAction);
		
		actionMap.put(SORT_ASCENDING_ACTION, sortAscending);
		actionMap.put(SORT_DESCENDING_ACTION, sortDescendingAction);
		
		actionMap.put(EXPAND_ACTION, expandAction);
		actionMap.put(COLLAPSE_ACTION, collapseAction);
		
	}
	
	
	/**
	 * helper to expand all nodes recursively.
	 * 
	 * @param node the node to expand together with its descendants
	 */
	private void expand(DefaultMutableTreeNode node) {
		
		// Children are expanded before their parent (post-order), and the root itself is expanded
		// too. Leaf nodes are skipped because they have no path to open.
		for (int i = 0; i < node.getChildCount(); i++) {
			expand((DefaultMutableTreeNode) node.getChildAt(i));
		}
		
		if (!(node instanceof GenericTreeTableModel.LeafNode)) {
			expandPathByValue(node.getUserObjectPath());
		}
		
	}

	
	/**
	 * helper to collapse all nodes recursively.
	 * 
	 * @param node the node to collapse together with its descendants
	 */
	private void collapse(DefaultMutableTreeNode node) {
		
		for (int i = 0; i < node.getChildCount(); i++) {
			collapse((DefaultMutableTreeNode) node.getChildAt(i));
		}
		
		// The root is never collapsed, so the top-level group rows stay visible after a
		// collapse-all.
		if (!(node instanceof GenericTreeTableModel.LeafNode) && !node.isRoot()) {
			collapsePathByValue(node.getUserObjectPath());
		}
		
	}
	
	private void enableGroupByActions() {
		
		List displayedList = theModel.getDisplayedColumns(GenericTreeTableModel.GROUPABLE_COLUMNS);
		
		// Both group-by actions are enabled only while more than one groupable column is
		// displayed; one or zero disables them.
		getActionMap().get(GROUP_BY_ACTION).setEnabled(displayedList.size() > 1);
		getActionMap().get(GROUP_BY_HEADER_ACTION).setEnabled(displayedList.size() > 1);
		
	}
	

	/**
	 * creates the Panel for the column selection
	 * 
	 * @param model the column selection model to show
	 * 
	 * @return a {@link JPanel}
	 */
	private JPanel createSelectColumnsPanel(final ColumnSelectionModel model) {
 
		final JPanel panel = new JPanel(new BorderLayout (5,5));
		
		final JList list = new JList(model);
		list.setCellRenderer(new ColumnSelectionCellRenderer());
		
		list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0) {
					ColumnSelectionCellRenderer render = (ColumnSelectionCellRenderer) list.getCellRenderer();
					
					SortableTableColumn col = (SortableTableColumn) list.getModel().getElementAt(index);
					
					// A click toggles display only for a removable, ungrouped column, and only
					// when it lands inside the check box area of that cell.
					if (col.isRemovable() && !((GridTableModel) theModel).isColumnGrouped(col) && render.isMouseClickInCheckBox(e.getPoint(), list.getCellBounds(index, index))) {
						
						// A false result means the model refused the change, and the user is
						// warned instead.
						if (!model.setDisplayColumn(col, !model.isColumnDisplayed(col))) {
							
							showRemoveColumnWarningMessage(panel);
							
						}
					}
				}
			}
			
		});
		
		// add capability for spacebar selection
		Action toggleAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				SortableTableColumn col = (SortableTableColumn) list.getSelectedValue();
				
				// The space-bar path applies the same removable and ungrouped rules as a mouse
				// click.
				if (col != null && col.isRemovable() && !((GridTableModel) theModel).isColumnGrouped(col)) {
					if (!model.setDisplayColumn(col, !model.isColumnDisplayed(col))) {
						
						showRemoveColumnWarningMessage(panel);
						
					}
				}
				
			}
		};
		
		list.getActionMap().put("toggleColumn", toggleAction);
		// The binding fires while the list or any of its descendants has focus.
		list.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleColumn");
		
		
		
		JLabel label = new JLabel(getGridBundle().getString("grid.selectColumns.listboxlabel"));
		label.setLabelFor(list);
		// Only the first character of the resource string is used as the mnemonic.
		label.setDisplayedMnemonic(getGridBundle().getString("grid.selectColumns.listboxlabel.Mnemonic").charAt(0));
		
		panel.add(label, BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * common message for warning of a column that can't be removed
	 * 
	 * @param panel the panel to notify
	 */
	private void showRemoveColumnWarningMessage(final JPanel panel) {
		
		String warningMessage = getGridBundle().getString("grid.selectColumns.removeWarning");
		String title = getGridBundle().getString("grid.selectColumns.warningTitle");
		
		JOptionPane.showMessageDialog(panel, warningMessage, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * expands a path given a series of object values in that path.
	 * 
	 * @param path the path to expand
	 */
	public void expandPathByValue(Object[] path) {
		
		// A path that matches no node in the model is ignored rather than raising an error.
		TreePath treepath = getGridTableModel().findTreePath(path);
		if (treepath != null) {
			expandPath(treepath);
		}
	}
	
	/**
	 * collapses a path given a series of object values in that path.
	 * 
	 * @param path the path to collapse
	 */
	public void collapsePathByValue(Object[] path) {
		
		TreePath treepath = getGridTableModel().findTreePath(path);
		if (treepath != null) {
			collapsePath(treepath);
		}
	}
	
	/** gets this selected GridTableModel. */
	public GridTableModel getGridTableModel() {
		return ((GridTableModel) theModel);
	}
	
	/** 
	 * sets whether a column in the model is groupable.
	 * 
	 * @param modelIndex the model index of the column
	 * @param groupable whether or not to allow grouping on the column
	 */
	public void setGroupable(int modelIndex, boolean groupable) {	
		getGridTableModel().setGroupable(modelIndex, groupable);
	}
	
	/**
	 * sets whether a column in the model is removable.
	 * 
	 * @param modelIndex the model index of the column
	 * @param removable whether or not to allow removing the column
	 */
	public void setRemovable(int modelIndex, boolean removable) {
		getGridTableModel().setRemovable(modelIndex, removable);
	}
}
