/*
 * Renders the grouping rows of a grid tree table as tree labels of the form "Header: value (n
 * items)", with no folder or leaf icons. When heading rendering is enabled for a column's model
 * index, that column's own table renderer runs first and its label text and icon are borrowed;
 * otherwise the user object's toString is used. With unfocusedRendering set, the background and
 * foreground overrides choose selection or control colours by whether the table holds permanent
 * keyboard focus. Each render call records that focus state before painting.
 */
package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.util.BitSet;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DefaultGroupCellRenderer extends DefaultTreeCellRenderer {
	
	JTable table;
	/**
	 * Bits indexed by column model index; a set bit makes that column's group headings use the
	 * column's cell renderer, and all bits start clear.
	 */
	BitSet useRendererForGroupHeadings = new BitSet();
	private boolean hasPermanentFocus;
	private boolean isSelected;
	private boolean unfocusedRendering = false;
	
	public DefaultGroupCellRenderer(JTable table) {
		this(table, false);
	}

	public DefaultGroupCellRenderer(JTable table, boolean unfocusedRendering) {
		setLeafIcon(null);
        setOpenIcon(null);
        setClosedIcon(null);
        this.table = table;
        this.unfocusedRendering = unfocusedRendering;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Stored because getBackgroundSelectionColor and getForeground are called later during
		// painting and need the focus and selection state of this render call.
		hasPermanentFocus = (table == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
		isSelected = sel;
        if (value instanceof GridTableModel.GridNode) {
			GridTableModel.GridNode node = (GridTableModel.GridNode) value;
			TableColumn tc = node.getTableColumn();
			if (tc != null) {
				Object underlyingValue = node.getUserObject();
				if (useRendererForGroupHeadings.get(tc.getModelIndex())) {
					TableCellRenderer renderer = getColumnRenderer(tc, underlyingValue);
					Component comp = renderer.getTableCellRendererComponent(table, underlyingValue, sel, hasFocus, row, tc.getModelIndex());
					// Only a JLabel's text and icon can be borrowed; any other component falls
					// back to the plain value text.
					if (comp instanceof JLabel) {
						JLabel label = (JLabel) comp;
						setText(getDefaultValue(tc, label.getText(), node.getChildCount()));
						setIcon(label.getIcon());
						JTreeTable.setBackgroundForegroundColors(table, this, isSelected, unfocusedRendering);
					} else {
						performDefaultRendering(tc, underlyingValue, node);
					}
				} else {
					performDefaultRendering(tc, underlyingValue, node);
				}
			}
		} else {
			setText(value.toString());
			setIcon(null);
		}
        return this;
    }

	public Color getBackgroundSelectionColor() {
		// With focus, a selected row gets the selection colour; without focus, a selected row gets
		// the system control colour instead.
		if (unfocusedRendering) {
			if (hasPermanentFocus) {
				return (isSelected ? backgroundSelectionColor : SystemColor.control);
			} else {
				return (isSelected ? SystemColor.control : backgroundNonSelectionColor);
			}
		} else {
			return super.getBackgroundSelectionColor();
		}
	}

	public Color getForeground() {
		if (unfocusedRendering) {
			if (hasPermanentFocus) {
				return (isSelected ? textSelectionColor : textNonSelectionColor);
			} else {
				return textNonSelectionColor;
			}
		} else {
			return super.getForeground();
		}
	}

	private void performDefaultRendering(TableColumn tc, Object underlyingValue, GridTableModel.GridNode node) {
		setText(getDefaultValue(tc, underlyingValue, node.getChildCount()));
		setIcon(null);
	}

	private TableCellRenderer getColumnRenderer(
			TableColumn tc,
			Object underlyingValue) {
		
		TableCellRenderer renderer = tc.getCellRenderer();
		if (renderer == null) {
			renderer = table.getDefaultRenderer(underlyingValue.getClass());
		}
		return renderer;
	}

	protected String getDefaultValue(TableColumn tc, Object underlyingValue, int childCount) {
		if (tc != null) {
			return 
				tc.getHeaderValue().toString() + ": " + 
				renderValue(underlyingValue) + " (" +
				childCount + " items)";
		} else {
			return underlyingValue.toString();
		}
		
	}
	
	public String renderValue(Object userObject) {
		if (userObject == null) return "NullPointerException";
		return userObject.toString();
	}

	public void enableRenderGroupByColumnRenderer(int modelIndex, boolean enable)  {
		useRendererForGroupHeadings.set(modelIndex, enable);
	}
}
