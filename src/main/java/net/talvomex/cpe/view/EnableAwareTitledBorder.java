package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A titled border that shows an optional icon before its title and draws the title in the
 * disabled text colour while the component it surrounds is disabled.
 */
public class EnableAwareTitledBorder extends TitledBorder {

    /** Space between the icon and the title. */
    private static final int ICON_GAP = 4;

    private Icon icon;

    /**
     * @param title the title of the border
     */
    public EnableAwareTitledBorder(String title) {
        super(title);
    }

    /**
     * Sets the icon drawn before the title.
     *
     * @param icon the icon, or null for none
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Paints the border, with the title greyed while the component is disabled and the icon,
     * if any, in front of the title.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        String title = getTitle();
        boolean hasIcon = icon != null && title != null && title.length() > 0;
        if (hasIcon) {
            // Leading spaces make room for the icon inside the title's gap in the line.
            setTitle(getIconSpacing(c) + title);
        }
        java.awt.Color color = getTitleColor();
        if (!c.isEnabled()) {
            setTitleColor(UIManager.getColor("Label.disabledForeground"));
        }
        try {
            super.paintBorder(c, g, x, y, width, height);
            if (hasIcon) {
                Insets insets = getBorderInsets(c);
                int iconX = x + insets.left + EDGE_SPACING + TEXT_SPACING;
                int iconY = y + Math.max(0, (insets.top - icon.getIconHeight()) / 2);
                icon.paintIcon(c, g, iconX, iconY);
            }
        } finally {
            setTitle(title);
            setTitleColor(color);
        }
    }

    private String getIconSpacing(Component c) {
        FontMetrics metrics = c.getFontMetrics(getFont(c));
        int space = Math.max(1, metrics.charWidth(' '));
        int count = (icon.getIconWidth() + ICON_GAP + space - 1) / space;
        StringBuffer spaces = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            spaces.append(' ');
        }
        return spaces.toString();
    }
}
