package net.talvomex.cpe.view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * TextAndImageTableCellRenderer is a table cell renderer that can render text, an icon,
 * or a RenderingValue (which knows its own text and icon).
 */
public class TextAndImageTableCellRenderer extends DefaultTableCellRenderer {

  /**
   * Get table cell renderer component
   *
   * @param table table
   * @param value value
   * @param isSelected is selected 
   * @param hasFocus has focus
   * @param row row
   * @param column column
   * @return component
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
  {
    // The superclass method is not called, so these two calls own the colours. The row highlight
    // is reapplied after the content is set.
    RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
    
    TextAndImageRendererUtil.configureLabel(this, value);

    RowHighlightColorHandler.setRowHighlight(isSelected, table, row, this);
    
    return this;
  }

}
