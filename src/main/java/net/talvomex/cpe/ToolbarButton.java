/*
 * Toolbar button that stays flat with an empty border until the mouse works on it, then shows a
 * raised or lowered bevel, and that can open a drop-down menu of actions. Every constructor calls
 * init, which sets the flat border, attaches the inner mouse listener that switches borders and
 * opens or closes the menu, and installs a button UI. That UI shifts the icon while the button is
 * pressed or its menu is open, and shifts the text while the button is pressed. The menu built
 * from the actions flattens the border each time it is shown or hidden.
 */
package net.talvomex.cpe;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class ToolbarButton extends JButton {

    /**
     * Non-null only after the Icon-and-actions constructor; isPopupMenu takes a non-null array to
     * mean the button opens a menu, and showPopup and hidePopup then rely on popup existing.
     */
    private Action[] menuActions = null;
    private JPopupMenu popup = null;
    /**
     * Assigned in init, which the menu constructor calls after createPopup; the popup's setVisible
     * override reads this field, so it must be set before the menu is first shown.
     */
    private ToolbarButtonMouseListener rolloverButtonMouseListener = null;

    public ToolbarButton(Action a) {
        super(a);
        init();
    }

    public ToolbarButton(Icon icon) {
        super(icon);
        init();
    }

    public ToolbarButton(String text, Icon icon) {
        super(text, icon);
        init();
    }

    public ToolbarButton(Icon icon, Action[] menuActions) {
        super(icon);
        this.menuActions = menuActions;
        createPopup();
        init();
    }

    /**
     * Runs when the button becomes displayable; reapplying the 2-pixel empty border and no focus
     * painting here overrides any border set since construction.
     */
    public void addNotify() {
        super.addNotify();
        setGuiProperties();
    }

    protected boolean isPopupMenu() {
        if (menuActions != null)
            return true;
        return false;
    }

    protected boolean isPopupVisible() {
        if (popup == null)
            return false;
        return popup.isVisible();
    }

    /**
     * Opens the menu flush under the button's left edge: x is 0 and y is the button height, so for
     * a 24-pixel-high button the menu's top sits 24 pixels below the button's top.
     */
    protected void showPopup() {
        int x = 0;
        int y = getHeight();
        popup.show(this, x, y);
    }

    protected void hidePopup() {
        popup.setVisible(false);
    }

    private void init() {
        setGuiProperties();
        rolloverButtonMouseListener = new ToolbarButtonMouseListener(this);
        this.addMouseListener(rolloverButtonMouseListener);
        // Swaps in the custom UI delegate; a later updateUI call, such as on a look-and-feel
        // change, would put back the standard one.
        setUI(new MyBasicButtonUI());
    }

    private void setGuiProperties() {
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setFocusPainted(false);
    }

    private void createPopup() {
        // Every setVisible call, showing or hiding, resets the border to flat; mousePressed calls
        // setBorderLowered only after showPopup returns, so the border ends up lowered while the
        // menu is open.
        popup = new JPopupMenu() {
            public void setVisible(boolean b) {
                super.setVisible(b);
                rolloverButtonMouseListener.setDefaultBorder();
            }
        };
        // One menu item per action in array order; each JMenuItem takes its text, icon and enabled
        // state from its action.
        for (int i = 0; i < menuActions.length; i++) {
            Action action = menuActions[i];
            JMenuItem mi = new JMenuItem(action);
            popup.add(mi);
        }
    }

    public class ToolbarButtonMouseListener implements MouseListener {
        private ToolbarButton button;
        /**
         * True from the press that opened the menu until the next release, so that release keeps
         * the menu open rather than counting as a second click that closes it.
         */
        private boolean initPopup = false;

        public ToolbarButtonMouseListener(ToolbarButton button) {
            this.button = button;
        }

        /**
         * While the menu is open the border is left alone so the lowered look stays; re-entering
         * with the mouse still held down shows lowered, otherwise raised.
         */
        public void mouseEntered(MouseEvent e) {
            if (!button.isEnabled())
                return;
            if (!button.isPopupVisible()) {
                if (button.getModel().isPressed()) {
                    setBorderLowered();
                } else {
                    setBorderRaised();
                }
            }
        }

        public void mouseExited(MouseEvent e) {
            if (!button.isPopupVisible())
                setDefaultBorder();
        }

        public void mousePressed(MouseEvent e) {
            if (!button.isEnabled())
                return;
            // Exact equality means only a plain left press with no Shift, Ctrl or other modifier
            // held opens the menu or lowers the border.
            if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                if ((button.isPopupMenu()) && (!button.isPopupVisible())) {
                    button.showPopup();
                    initPopup = true;
                }
                setBorderLowered();
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (!button.isEnabled())
                return;
            // getComponentAt gives null for a point outside the button, so releasing after
            // dragging off it leaves the border as it was.
            if (button.getComponentAt(e.getPoint()) != null) {
                if (button.isPopupMenu()) {
                    // Trace: the press that opens the menu sets initPopup, and its release takes
                    // the last branch, clears the flag and stays lowered. The next press finds the
                    // menu visible, and its release hides the menu; hidePopup flattens the border,
                    // then setBorderRaised replaces it.
                    if ((button.isPopupVisible()) && (!initPopup)) {
                        button.hidePopup();
                        setBorderRaised();
                    } else {
                        if (!button.isPopupVisible()) {
                            initPopup = false;
                            setBorderRaised();
                        } else {
                            initPopup = false;
                            setBorderLowered();
                        }
                    }
                } else {
                    setBorderRaised();
                }
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Inner highlight and shadow use the button background so only the outer line shows; the
         * bevel's 2-pixel insets match the empty border, so the content does not move when borders
         * switch.
         */
        protected void setBorderLowered() {
            button.setBorder(BorderFactory.createBevelBorder(
                    BevelBorder.LOWERED,
                    SystemColor.controlLtHighlight, button.getBackground(),
                    SystemColor.controlShadow, button.getBackground()));
        }

        protected void setBorderRaised() {
            button.setBorder(BorderFactory.createBevelBorder(
                    BevelBorder.RAISED,
                    SystemColor.controlLtHighlight, button.getBackground(),
                    SystemColor.controlShadow, button.getBackground()));
        }

        protected void setDefaultBorder() {
            button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
    }

    class MyBasicButtonUI extends BasicButtonUI {
        private int textShiftOffset = 0;

        public MyBasicButtonUI() {
            // Requires the current look and feel to define Button.textShiftOffset as an Integer; a
            // missing key makes the unboxing throw and construction fail.
            textShiftOffset =
                    ((Integer) UIManager.get("Button.textShiftOffset")).intValue();
        }

        protected void paintIcon(Graphics g, JComponent c, Rectangle r) {
            ToolbarButton b = (ToolbarButton) c;
            ButtonModel model = b.getModel();
            Icon icon = b.getIcon();
            Icon tmpIcon = null;
            int offset = textShiftOffset;
            if (icon == null) {
                return;
            }
            if (!model.isEnabled()) {
                if (model.isSelected()) {
                    tmpIcon = b.getDisabledSelectedIcon();
                } else {
                    tmpIcon = b.getDisabledIcon();
                }
            } else if (model.isPressed() && model.isArmed()) {
                tmpIcon = b.getPressedIcon();
                // A dedicated pressed icon already shows the press, so it is drawn unshifted;
                // clearTextShiftOffset acts on BasicButtonUI's own offset, not on the
                // textShiftOffset field that paintText reads.
                if (tmpIcon != null) {
                    // revert back to 0 offset
                    clearTextShiftOffset();
                    offset = 0;
                }
            } else if (b.isRolloverEnabled() && model.isRollover()) {
                if (model.isSelected()) {
                    tmpIcon = b.getRolloverSelectedIcon();
                } else {
                    tmpIcon = b.getRolloverIcon();
                }
            } else if (model.isSelected()) {
                tmpIcon = b.getSelectedIcon();
            }
            if (tmpIcon != null) {
                icon = tmpIcon;
            }

            // The icon is shifted both while pressed and while the menu is open, so the button
            // looks held down as long as its menu shows; with an offset of 1 and the icon
            // rectangle at 4,4 it is drawn at 5,5.
            if (model.isPressed() && model.isArmed()) {
                icon.paintIcon(c, g, r.x + offset,
                        r.y + offset);
            } else if (b.isPopupVisible()) {
                icon.paintIcon(c, g, r.x + offset,
                        r.y + offset);
            } else {
                icon.paintIcon(c, g, r.x, r.y);
            }
        }

        protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
            ToolbarButton b = (ToolbarButton) c;
            ButtonModel model = b.getModel();
            FontMetrics fm = g.getFontMetrics();

            if (model.isEnabled()) {
                /*** paint the text normally */
                g.setColor(b.getForeground());
                // Only the pressed-and-armed state shifts the text; an open menu shifts the icon
                // but leaves the text in place.
                if (model.isPressed() && model.isArmed()) {
                    BasicGraphicsUtils.drawString(
                            g, text,
                            model.getMnemonic(),
                            textRect.x + textShiftOffset,
                            textRect.y + fm.getAscent() + textShiftOffset);
                } else {
                    BasicGraphicsUtils.drawString(
                            g, text,
                            model.getMnemonic(),
                            textRect.x,
                            textRect.y + fm.getAscent());
                }
            } else {
                /*** paint the text disabled ***/
                g.setColor(b.getBackground().brighter());
                BasicGraphicsUtils.drawString(
                        g, text,
                        model.getMnemonic(),
                        textRect.x,
                        textRect.y + fm.getAscent());
                // Disabled text is drawn twice, brighter at its place and darker one pixel up and
                // to the left, which gives it an etched look.
                g.setColor(b.getBackground().darker());
                BasicGraphicsUtils.drawString(
                        g, text,
                        model.getMnemonic(),
                        textRect.x - 1,
                        textRect.y + fm.getAscent() - 1);
            }
        }
    }

}
