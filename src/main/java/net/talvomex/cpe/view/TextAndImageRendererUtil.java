package net.talvomex.cpe.view;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * TextAndImageRendererUtil configures a label to show text, an icon,
 * or a RenderingValue (which knows its own text and icon).
 */
public class TextAndImageRendererUtil extends DefaultListCellRenderer 
{
  /**
   * Every branch sets both the text and the icon, because the label is reused across cells.
   * Without this, a leftover value from the previous cell would show.
   */
  public static void configureLabel(JLabel label, Object value) 
  {
    // Get icon and text
    if (value instanceof javax.swing.ImageIcon) 
    {
      // An icon only
      label.setIcon((javax.swing.ImageIcon)value);
      label.setText("");
    }
    else if (value instanceof RenderingValue)
    {
        // An element that renders its own text and icon
        label.setText(((RenderingValue)value).renderValue().toString());
        label.setIcon(((RenderingValue)value).renderIcon());
    }
    else
    {
        // A null value renders as an empty label.
        String stringValue = "";
        
        if (value != null)
        {
            stringValue = value.toString();
        }
        
        // The String value
        label.setText(stringValue);
        
        // For whatever this object is, don't try to render an icon.
        label.setIcon(null);
    }
  }

}
