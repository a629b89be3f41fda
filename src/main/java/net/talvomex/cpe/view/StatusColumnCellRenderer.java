/*
 * Draws a table status cell as one compound icon that pairs an optional pin icon with the row's
 * state icon, and shows a tooltip for the sub-icon under the mouse. getTableCellRendererComponent
 * applies row colouring, builds the compound icon from the ListRow cell value and stores it as
 * this renderer's icon. getToolTipText reads that stored icon back, so it depends on the cell
 * having been rendered first.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.gui.CompoundIcon;
import net.talvomex.gui.ToolTipIcon;
import net.talvomex.gui.table.RowHighlightColorHandler;

public class StatusColumnCellRenderer
extends DefaultTableCellRenderer
{
    public StatusColumnCellRenderer()
    {
        super();
        // The cell shows icons only, so the label text is kept empty.
        setText("");
    }
    
    /*
     * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
     */
    public String getToolTipText(MouseEvent event)
    {
        // Finds the part of the last rendered compound icon under the mouse point; only
        // ToolTipIcon parts give text, any other part gives no tooltip.
        Icon icon = ((CompoundIcon) getIcon()).
            getIcon(event.getPoint());
        
        if (icon instanceof ToolTipIcon)
        {
            return ((ToolTipIcon) icon).getToolTipText();
        }
        
        return null;
    }
    
    /*
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
        
        
        CompoundIcon compoundIcon =
            createCompoundIcon((ListRow) value);

        
        // With no gap, the pin and state icons sit directly next to each other.
        compoundIcon.setIconGap(0);
        
        setIcon(compoundIcon);
        
        RowHighlightColorHandler.setRowHighlight(isSelected, table, row, this);
        
        return this;
    }
    
    private CompoundIcon createCompoundIcon(ListRow listRow)
    {
        CompositePolicyElement compositeElement = listRow.getElement(); 
        
        Icon stateIcon = listRow.getStateDisplay().getDisplayIcon(true); 
        // A row with no state icon gets a spacer in the state slot.
        stateIcon = (stateIcon == null ? IconManager.spacerIcon : stateIcon);
        
        Icon pinIcon = null;
        
        // if prevent-delete attributes are set, show the pin when the
        // policy element cannot be deleted.
        if (((ListPolicyElement)compositeElement.getParent()).getPreventDeleteAttributeNames().length > 0)
        {
            // A pin is considered only when the parent list names prevent-delete attributes;
            // otherwise pinIcon stays null.
            if (compositeElement.canDelete())
            {
                pinIcon = IconManager.spacerIcon;
            }
            else
            {
                pinIcon = new ToolTipIcon(I18n.getEx("UI.ListPolicyElement.PreventDelete.Tootip"),
                                          IconManager.pinIcon);        
            }
        }
        
        // The pin comes before the state icon, and pinIcon may still be null here.
        return CompoundIcon.getIcon(new Icon[] {pinIcon, stateIcon});
    }
    
}
