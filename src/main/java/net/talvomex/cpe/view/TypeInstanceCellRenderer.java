/*
 * Draws a TypeInstance as its text beside an icon, inside a horizontal panel that is returned to
 * the table as the cell. The icon combines a state icon, built from the instance's collected
 * states, with the instance's own icon. Grayed copies of the instance icon are cached for the
 * disabled look. Tooltips come from whichever part of a CompoundIcon lies under the mouse.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.gui.CompoundIcon;
import net.talvomex.gui.ToolTipIcon;
import net.talvomex.gui.table.RowHighlightColorHandler;

public class TypeInstanceCellRenderer extends DefaultTableCellRenderer {

  protected JLabel iconLabel;

  protected JPanel outerPanel;
  
  /**
   * Maps each instance icon to its grayed copy. Entries are added for every distinct icon drawn
   * disabled, and this class never removes them.
   */
  private Map disabledIcons = new HashMap();
  
  public TypeInstanceCellRenderer() {
    outerPanel = new JPanel() {
      // Shifts the mouse point from panel coordinates into icon-label coordinates, so CompoundIcon
      // can find the icon under the pointer. For example, a label at (5,2) and a mouse at (12,8)
      // gives (7,6).
      public String getToolTipText(MouseEvent event) {
        if (iconLabel.getIcon() instanceof CompoundIcon) {
          CompoundIcon icon = (CompoundIcon) iconLabel.getIcon();
          Point location = iconLabel.getLocation();
          Point clickPosition = event.getPoint();
          clickPosition.translate((int) location.getX() * -1, (int) location.getY() * -1);
          Icon icon1 = icon.getIcon(clickPosition);
          if (icon1 instanceof ToolTipIcon) {
            return ((ToolTipIcon) icon1).getToolTipText();
          }
          return null;
        }
        return null;
      }
    };
    outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.X_AXIS));
    iconLabel = new JLabel();
    // need this so that tooltips work
    outerPanel.setToolTipText("");
    buildBox();
  }

  /**
   * Places the icon label first and this renderer, which carries the text, after it; subclasses
   * may override the arrangement.
   */
  protected void buildBox() {
    outerPanel.add(iconLabel);
    outerPanel.add(this);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus, int row, int column) {
    // Base colours are set before the value is rendered and the row highlight after it; the panel
    // then copies the final colours so the whole cell matches.
    RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);
    TypeInstance instance = (TypeInstance) value;
    setRenderingValue(instance);
    updateStateDisplay(StateDisplayFactory.create(instance.getCollectedStates(),
            instance), instance);
    RowHighlightColorHandler.setRowHighlight(isSelected, table, row, this);
    outerPanel.setBackground(getBackground());
    outerPanel.setForeground(getForeground());
    
    // Disable item if it is disabled or ReadOnly
    setEnabled(instance.isEnabled() && !instance.isReadOnly());
    return outerPanel;
  }

  protected void setRenderingValue(TypeInstance instance) {
    setText(instance.renderValue().toString());
  }

  protected void updateStateDisplay(StateDisplay stateDisplay, TypeInstance instance) {
    // Both the enabled and the disabled icon are rebuilt on every render. Only the instance icon
    // is grayed; the state icon is used unchanged in both.
    iconLabel.setIcon(getDisplayIcon(stateDisplay.getDisplayIcon(false),
            instance.renderIcon(), false));
    iconLabel.setDisabledIcon(getDisplayIcon(stateDisplay.getDisplayIcon(false),
            instance.renderIcon(), true));
  }

  /**
   * With no state icon, returns the possibly null instance icon, grayed if asked. With no instance
   * icon, returns the state icon alone. With both, builds a CompoundIcon whose gap equals the
   * label's icon-text gap.
   */
  protected Icon getDisplayIcon(Icon stateIcon, Icon rendererIcon, boolean disabled) {
    if (stateIcon == null) {
      return createIcon(rendererIcon, disabled);
    } else if (rendererIcon == null) {
      return stateIcon;
    } else {
      CompoundIcon compoundIcon = CompoundIcon.getIcon(new Icon[] { stateIcon,
              createIcon(rendererIcon, disabled) });
      compoundIcon.setIconGap(getIconTextGap());
      return compoundIcon;
    }
  }
  
  /**
   * Precondition: a non-null icon requested as disabled must be an ImageIcon, otherwise the cast
   * throws ClassCastException.
   */
  private Icon createIcon(Icon i, boolean disabled) {
    if (disabled && i != null) {
      Icon disabledIon = (Icon) disabledIcons.get(i);
      if (disabledIon == null) {
        disabledIon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)i).getImage()));
        disabledIcons.put(i, disabledIon);
      }
      return disabledIon;
    } else {
      return i;
    }
  }
}
