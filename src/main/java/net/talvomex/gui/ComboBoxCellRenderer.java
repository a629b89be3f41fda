package net.talvomex.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * An implementation of a TableCellRenderer that will wrap a combo box.
 * The combo box only displays the value of the rendered cell.
 *
 */


public class ComboBoxCellRenderer
    implements TableCellRenderer
{
	JComboBox delegate;
	
	public ComboBoxCellRenderer(JComboBox comboBox)
	{
		delegate = comboBox;
	}

	/**
	 * Returns a combo box for the specified table cell.
	 * If isSelected is true then the returned component
	 * uses the table's default selection foreground and background
	 * colors.  Otherwise, the background color reflects the
	 * table's default background and foreground colors.
	 * 
	 * The returned component is not disabled unless the table
	 * is disabled.
	 */
    public Component getTableCellRendererComponent(
						JTable table, 
						Object value, 
						boolean isSelected, 
						boolean hasFocus, 
						int row, 
						int column)
    {
    		if (isSelected)
    		{
    			delegate.setForeground(table.getSelectionForeground());
    			delegate.setBackground(table.getSelectionBackground());
    		}
    		else
    		{
    			delegate.setForeground(table.getForeground());
    			delegate.setBackground(table.getBackground());    			
    		}
    		
    		delegate.setFont(table.getFont());
    		// The combo box is shared by every cell and emptied on each call, leaving only this
    		// cell's value. Any items added to it elsewhere are lost.
    		delegate.removeAllItems();
    		delegate.addItem(value);
    		// Disabled only when the whole table is disabled.
    		delegate.setEnabled(table.isEnabled());
    		return delegate;
    }    

}
