package net.talvomex.cpe.view;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * TextAndImageListCellRenderer is a list cell renderer that can render text, an icon,
 * or a RenderingValue (which knows its own text and icon).
 */
public class TextAndImageListCellRenderer extends DefaultListCellRenderer 
{
  public TextAndImageListCellRenderer() 
  {
    super(); 
  }

  /**
   * Get list cell renderer component
   *
   * @param list list
   * @param value value
   * @param index index
   * @param isSelected is selected 
   * @param cellHasFocus cell has focus
   * @return component
   */
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
  {
    // The superclass call sets the selection colours, font and border. configureLabel then
    // replaces the text and icon that it set.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    
    TextAndImageRendererUtil.configureLabel(this, value);

    // One renderer instance is returned for every cell, so each call must reset all of its state.
    return this;
  }

}
