package net.talvomex.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that carries the tool tip to show while the mouse is over it (see
 * CompoundIcon.getIcon(Point)). Painting and size are the wrapped icon's. Two ToolTipIcons are
 * equal when their texts and icons are equal, so that equal icon sets share one cached
 * CompoundIcon.
 */
public class ToolTipIcon implements Icon {

    private String toolTipText;

    private Icon icon;

    /**
     * @param toolTipText the tool tip, may be null
     * @param icon the icon to paint
     */
    public ToolTipIcon(String toolTipText, Icon icon) {
        this.toolTipText = toolTipText;
        this.icon = icon;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        icon.paintIcon(c, g, x, y);
    }

    public int getIconWidth() {
        return icon.getIconWidth();
    }

    public int getIconHeight() {
        return icon.getIconHeight();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ToolTipIcon)) {
            return false;
        }
        ToolTipIcon other = (ToolTipIcon) o;
        return (toolTipText == null ? other.toolTipText == null : toolTipText.equals(other.toolTipText))
                && (icon == null ? other.icon == null : icon.equals(other.icon));
    }

    public int hashCode() {
        int result = toolTipText == null ? 0 : toolTipText.hashCode();
        return 31 * result + (icon == null ? 0 : icon.hashCode());
    }
}
