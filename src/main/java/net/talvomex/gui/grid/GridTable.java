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
 * Sortable tree table that supports grouping rows by columns, with actions for grouping, sorting,
 * expanding/collapsing and column selection.
 */
public class GridTable extends SortableTreeTable {

	private ResourceBundle gridBundle;

	public static final String GROUP_BY_ACTION = "GroupByAction";

	public static final String GROUP_BY_HEADER_ACTION = "GroupByHeaderAction";

	public static final String SHOW_GROUP_BY_ACTION = "ShowGroupByAction";

	public static final String RESET_GROUPS_ACTION = "ResetGroupsAction";

	public static final String REMOVE_COLUMN_ACTION = "RemoveColumnAction";

	public static final String SELECT_COLUMNS_ACTION = "addRemoveColumn";

	public static final String SORT_ASCENDING_ACTION = "SortAscending";

	public static final String SORT_DESCENDING_ACTION = "SortDescending";

	public static final String EXPAND_ACTION = "ExpandAction";

	public static final String COLLAPSE_ACTION = "CollapseAction";

	protected GridPopupMenu gridPopupListener;

	/**
	 * Constructor.
	 *
	 * @param theModel
	 */
	public GridTable(GridTableModel theModel) {
		// Defaults to including the popup and to unfocused rendering off.
		this(theModel, true);
	}

	/**
	 * Constructor.
	 *
	 * @param theModel the GridTableModel
	 * @param includePopup if true, include the group by popup menu
	 */
	public GridTable(GridTableModel theModel, boolean includePopup) {
		this(theModel, includePopup, false);
	}

	/**
	 * Constructor.
	 *
	 * @param theModel the GridTableModel
	 * @param includePopup if true, include the group by popup menu
	 * @param unfocusedRendering if false, don't blue-out selections when table loses focus
	 */
	public GridTable(GridTableModel theModel, boolean includePopup, boolean unfocusedRendering) {
		// The superclass must be built before createActions, because the actions read theModel and
		// the bundle.
		super(theModel, includePopup);

		setUnfocusedBackgroundRendering(unfocusedRendering);
		setGroupCellRenderer(new DefaultGroupCellRenderer(this, unfocusedRendering));

		createActions();
	}

	/**
	 * Add the table header listener.
	 */
	public void addTableHeaderListener() {
		// The listener is created once and reused. All actions read the selected column from this
		// one instance.
		if (gridPopupListener == null) {
			gridPopupListener = new GridPopupMenu(this);
		}
		getTableHeader().addMouseListener(gridPopupListener);
	}

	/**
	 * Enable the grouped by column render to render the header of the specified column. If the render for this group by
	 * column was being using then enabling the columns show the column header rather than creating the header from the
	 * group name. This improves the ability to scan the visible columns data.
	 * 
	 * @param modelIndex the column model index
	 * @param enable true if to enable the use of the column as the group by cell header
	 * @throws IllegalArgumentException if expecting the GroupCellRenderer to be DefaultGroupCellRenderer
	 */
	public void enableRenderGroupByColumnRenderer(int modelIndex, boolean enable) {
		TreeCellRenderer renderer = getTreeToTableCellRenderer().getGroupCellRenderer();
		// Only DefaultGroupCellRenderer supports this. Any other group renderer causes an
		// IllegalArgumentException.
		if (renderer instanceof DefaultGroupCellRenderer) {
			DefaultGroupCellRenderer groupRenderer = (DefaultGroupCellRenderer) renderer;
			groupRenderer.enableRenderGroupByColumnRenderer(modelIndex, enable);
		} else {
			throw new IllegalArgumentException("Expecting GroupCellRenderer to be DefaultGroupCellRenderer but was: "
					+ renderer.getClass().getName());
		}
	}

	/**
	 * Gets the Grid ResourceBundle.
	 *
	 * @return ResourceBundle
	 */
	private ResourceBundle getGridBundle() {
		if (gridBundle == null) {
			// Loaded lazily on first use. The base name is the package name plus ".grid", e.g.
			// "net.talvomex.gui.grid.grid".
			gridBundle = JarOnlyResourceLoader.getBundle(GridTable.class.getPackage().getName() + "." + "grid", GridTable.class);
		}
		return gridBundle;
	}

	/**
	 * Set up the actions used by this table and register them in its ActionMap under names such as
	 * <b>GroupByHeaderAction</b>.
	 */
	protected void createActions() {
		Action groupByAction = new AbstractAction(getGridBundle().getString("grid.groupBy")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The popup listener must exist, via addTableHeaderListener, before this action
				// runs. With no selected column the action does nothing.
				if (gridPopupListener.getSelectedColumn() != null) {
					int col = gridPopupListener.getSelectedColumn().intValue();
					((GridTableModel) theModel).groupBy(col);
					enableGroupByActions();
					// The selection is cleared after use, so a later invocation does not reuse a
					// stale column.
					gridPopupListener.clearSelectedColumn();
				}
			}
		};
		groupByAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
		groupByAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.groupBy.description"));

		// Group By Dialog
		Action groupByDialogAction = new AbstractAction(getGridBundle().getString("grid.toolBarGroupBy")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				GridTableModel model = getGridTableModel();
				GroupSelectionPanel panel = new GroupSelectionPanel(model);

				int opt = JOptionPane.showConfirmDialog(getTopLevelAncestor(), panel, getGridBundle().getString("grid.selectGroups.title"),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (opt == JOptionPane.OK_OPTION) {
					List groupedColumns = panel.getGroupedColumns();

					// Assemble list and send all the groups at once
					theModel.resetGrouping();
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
			public boolean shouldEnable() {
				// Reset is enabled only while at least one column is grouped.
				return getGridTableModel().getGroupedColumns().size() > 0;
			}
		};

		// Reset Groups
		EnablingAction resetGroupingsAction = new EnablingAction(getGridBundle().getString("grid.resetGroups")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				theModel.resetGrouping();
				enableGroupByActions();
			}
		};
		resetGroupingsAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/deleteGroup.png")));

		resetGroupingsAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.resetGroups.description"));
		resetGroupingsAction.addActionEnabler(resetGroupingActionEnabler);

		Action removeColumnAction = new AbstractAction(getGridBundle().getString("grid.removeColumn")) {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				// col stays -1 when no column is selected, and then nothing is removed.
				int col = -1;
				if (gridPopupListener.getSelectedColumn() != null) {
					col = gridPopupListener.getSelectedColumn().intValue();
					// The selection is cleared before the removal, so it is gone even if the
					// removal changes column positions.
					gridPopupListener.clearSelectedColumn();
				}

				if (col >= 0) {
					theModel.removeColumnFromDisplay(col);
				}
			}
		};

		Action addRemoveColumnsAction = new AbstractAction(getGridBundle().getString("grid.AddRemoveColumnsAction")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				ColumnSelectionPanel panel = new GridColumnSelectionPanel(getGridTableModel());
				StandardDialog dialog = StandardDialog.createOkCancel(getTopLevelAncestor(), panel, null);

				dialog.setTitle(getGridBundle().getString("grid.AddRemoveColumns.title"));
				dialog.pack();
				Dimension dim = dialog.getSize();
				// The packed size is reshaped when it is far from square. For example, 300x500 has
				// ratio 0.6, so the width becomes 300*1.618, rounded up to 486. 800x400 has ratio
				// 2.0, so the height becomes 648. Ratios from 0.75 to 1.34 are left as packed.
				if (dim.getWidth() / dim.getHeight() < .75) {
					dim.setSize(dim.width * 1.618, dim.height);
				} else {
					if (dim.getWidth() / dim.getHeight() > 1.34) {
						dim.setSize(dim.width, dim.height * 1.618);
					}
				}
				dialog.setSize(dim);

				// Only OK commits the changes.
				if (dialog.showDialog(false) == StandardDialog.OK_OPTION) {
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

		// Sort Ascending
		Action sortAscending = new AbstractAction(getGridBundle().getString("grid.sortAscending")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (gridPopupListener.getSelectedColumn() != null) {
					int col = gridPopupListener.getSelectedColumn().intValue();
					getGridTableModel().sortAscending(col);
					gridPopupListener.clearSelectedColumn();
					// The header is repainted so it reflects the new sort.
					getTableHeader().repaint();
				}
			}
		};

		// Sort Descending
		Action sortDescendingAction = new AbstractAction(getGridBundle().getString("grid.sortDescending")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (gridPopupListener.getSelectedColumn() != null) {
					int col = gridPopupListener.getSelectedColumn().intValue();
					getGridTableModel().sortDescending(col);
					gridPopupListener.clearSelectedColumn();
					getTableHeader().repaint();
				}
			}
		};

		// Expand and collapse are enabled only while at least one column is grouped. Without
		// grouping there are no group rows to open or close.
		ActionEnabler actionEnabler = new ActionEnabler() {
			public boolean shouldEnable() {
				return getGridTableModel().getGroupedColumns().size() > 0;
			}
		};

		// Expand All
		EnablingAction expandAction = new EnablingAction(getGridBundle().getString("grid.expand")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				GridTableModel model = getGridTableModel();
				GridTableModel.GridNode node = (GridTableModel.GridNode) model.getRoot();
				expand(node);
			}
		};
		expandAction.addActionEnabler(actionEnabler);
		expandAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/expandall.png")));

		// Collapse All
		EnablingAction collapseAction = new EnablingAction(getGridBundle().getString("grid.collapse")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				GridTableModel model = getGridTableModel();
				GridTableModel.GridNode node = (GridTableModel.GridNode) model.getRoot();
				collapse(node);
			}
		};

		collapseAction.addActionEnabler(actionEnabler);
		collapseAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/collapseall.png")));

		// Set the available actions into the default ActionMap
		ActionMap actionMap = getActionMap();
		// These names are the keys GridPopupMenu looks up. SHOW_GROUP_BY_ACTION is not registered
		// here, and the popup adds it only when something has put it into the map.
		actionMap.put(GridTable.GROUP_BY_ACTION, groupByDialogAction);
		actionMap.put(GridTable.GROUP_BY_HEADER_ACTION, groupByAction);
		actionMap.put(GridTable.RESET_GROUPS_ACTION, resetGroupingsAction);
		actionMap.put(GridTable.REMOVE_COLUMN_ACTION, removeColumnAction);
		actionMap.put(GridTable.SELECT_COLUMNS_ACTION, addRemoveColumnsAction);
		actionMap.put(GridTable.SORT_ASCENDING_ACTION, sortAscending);
		actionMap.put(GridTable.SORT_DESCENDING_ACTION, sortDescendingAction);
		actionMap.put(GridTable.EXPAND_ACTION, expandAction);
		actionMap.put(GridTable.COLLAPSE_ACTION, collapseAction);
	}

	/**
	 * Expand all rows in the specified node.
	 *
	 * @param node the root node
	 */
	private void expand(DefaultMutableTreeNode node) {

		// Children are handled first, then the node itself. The root is included, so the whole
		// tree ends up expanded.
		for (int i = 0; i < node.getChildCount(); i++) {
			expand((DefaultMutableTreeNode) node.getChildAt(i));
		}

		// Leaf nodes are skipped because they have no children to expand.
		if (!(node instanceof GenericTreeTableModel.LeafNode)) {
			expandPathByValue(node.getUserObjectPath());
		}

	}

	/**
	 * Collapse all rows in the specified node.
	 *
	 * @param node the root node
	 */
	private void collapse(DefaultMutableTreeNode node) {

		for (int i = 0; i < node.getChildCount(); i++) {
			collapse((DefaultMutableTreeNode) node.getChildAt(i));
		}

		// The root is never collapsed, so the top-level groups stay visible.
		if (!(node instanceof GenericTreeTableModel.LeafNode) && !node.isRoot()) {
			collapsePathByValue(node.getUserObjectPath());
		}

	}

	/**
	 * Enable the group by actions only when more than one groupable column is displayed.
	 */
	private void enableGroupByActions() {

		List displayedList = theModel.getDisplayedColumns(GenericTreeTableModel.GROUPABLE_COLUMNS);
		// With zero or one groupable column displayed, grouping is disabled.
		if (displayedList.size() <= 1) {

			getActionMap().get(GridTable.GROUP_BY_ACTION).setEnabled(false);
			getActionMap().get(GridTable.GROUP_BY_HEADER_ACTION).setEnabled(false);
		} else {
			getActionMap().get(GridTable.GROUP_BY_ACTION).setEnabled(true);
			getActionMap().get(GridTable.GROUP_BY_HEADER_ACTION).setEnabled(true);
		}

	}

	/**
	 * Assemble the panel for selecting the columns that should be displayed for the model.
	 *
	 * @param model
	 * @return the panel
	 */
	private JPanel createSelectColumnsPanel(final ColumnSelectionModel model) {
		final JPanel panel = new JPanel(new BorderLayout(5, 5));

		final JList list = new JList<>(model);
		list.setCellRenderer(new ColumnSelectionCellRenderer());
		list.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0) {
					ColumnSelectionCellRenderer render = (ColumnSelectionCellRenderer) list.getCellRenderer();
					SortableTableColumn col = (SortableTableColumn) list.getModel().getElementAt(index);
					// The same rule as the header popup: only removable, ungrouped columns can be
					// toggled. The click must also land inside the check box.
					if (col.isRemovable() && !((GridTableModel) theModel).isColumnGrouped(col)) {
						if (render.isMouseClickInCheckBox(e.getPoint(), list.getCellBounds(index, index))) {
							// A false result means the model refused the change, and a warning is
							// shown.
							if (!model.setDisplayColumn(col, !model.isColumnDisplayed(col))) {
								showRemoveColumnWarningMessage(panel);
							}
						}
					}
				}
			}
		});

		Action toggleAction = new AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				SortableTableColumn col = (SortableTableColumn) list.getSelectedValue();
				if (col.isRemovable() && !((GridTableModel) theModel).isColumnGrouped(col)) {
					if (!model.setDisplayColumn(col, !model.isColumnDisplayed(col))) {
						showRemoveColumnWarningMessage(panel);
					}
				}
			}
		};

		list.getActionMap().put("toggleColumn", toggleAction);
		// Space toggles the selected column while the list or a component inside it has focus.
		list.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleColumn");

		JLabel label = new JLabel(getGridBundle().getString("grid.selectColumns.listboxlabel"));
		label.setLabelFor(list);
		// Only the first character of the mnemonic string is used.
		label.setDisplayedMnemonic((getGridBundle().getString("grid.selectColumns.listboxlabel.Mnemonic")).charAt(0));

		panel.add(label, BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Show a warning message when trying to remove the last column from a table. This is used because a table must have
	 * at least one column in order to receive focus
	 */
	private void showRemoveColumnWarningMessage(JPanel panel) {
		String warningMessage = getGridBundle().getString("grid.selectColumns.removeWarning");
		String title = getGridBundle().getString("grid.selectColumns.warningTitle");

		JOptionPane.showMessageDialog(panel, warningMessage, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Expand the tree path based on the passed in tree node values.
	 *
	 * @param path the path
	 */
	public void expandPathByValue(Object[] path) {
		// findTreePath returns null when no node matches the values. Then nothing is expanded.
		TreePath treepath = getGridTableModel().findTreePath(path);
		if (treepath != null) {
			expandPath(treepath);
		}
	}

	/**
	 * Collapse the tree path based on the passed in tree node values.
	 *
	 * @param path the path
	 */
	public void collapsePathByValue(Object[] path) {
		// If no node matches the values, nothing is collapsed.
		TreePath treepath = getGridTableModel().findTreePath(path);
		if (treepath != null) {
			collapsePath(treepath);
		}
	}

	/**
	 * Gets the GridTableModel associated with this component.
	 *
	 * @return Returns the gridTableModel.
	 */
	public GridTableModel getGridTableModel() {
		return (GridTableModel) theModel;
	}

	/**
	 * Set whether the column at the given model index can be grouped.
	 *
	 * @param modelIndex
	 * @param groupable
	 */
	public void setGroupable(int modelIndex, boolean groupable) {
		getGridTableModel().setGroupable(modelIndex, groupable);
	}

	/**
	 * Set whether the column at the given model index can be removed.
	 *
	 * @param modelIndex
	 * @param removable
	 */
	public void setRemovable(int modelIndex, boolean removable) {
		getGridTableModel().setRemovable(modelIndex, removable);
	}
}
