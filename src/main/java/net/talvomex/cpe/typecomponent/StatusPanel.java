/*
 * Shows an element's state in a tree or list cell as a compound status icon with per-icon tool
 * tips and, optionally, as a coloured line border. setStates turns a state map and policy element
 * into a StateDisplay through the factory, then refreshes the border and icon from it. Until then
 * a null display is used, so the constructor can already build the label and border without any
 * state.
 */
package net.talvomex.cpe.typecomponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.view.IconManager;
import net.talvomex.cpe.view.NullStateDisplay;
import net.talvomex.cpe.view.StateDisplay;
import net.talvomex.cpe.view.StateDisplayFactory;
import net.talvomex.cpe.view.StateHandler;
import net.talvomex.gui.CompoundIcon;
import net.talvomex.gui.ToolTipIcon;

/**
 * JPanel used to display various states for a tree cell
 * or list cell.
 * 
 */
public class StatusPanel extends JPanel implements StateHandler {

    public static final String STATUS_LABEL_NAME = "StatusLabel";

    String lastErrorMessage;

    private boolean showBorder;

    private Border noErrorBorder;

    private Border errorBorder;

    private Border mixedBorder;

    private JLabel statusLabel;

    private Component statusIconStrut;

    private StateDisplay stateDisplay = NullStateDisplay.INSTANCE;

    public static Component createStatusIconStrut() {
        // Reserves the width of two spacer icons plus 4 pixels; with a 16-pixel spacer that is 36
        // pixels.
        return Box.createHorizontalStrut((IconManager.spacerIcon
                .getIconWidth() * 2) + 4);
    }

    public StatusPanel(boolean showBorder) {
        this.showBorder = showBorder;
        createStatusStuff();
        setDoubleBuffered(false);
    }

    public StatusPanel() {
        this(true);
    }

    /**
     * Sets up this panel from the given state map and policy element.
     */
    public void setStates(Map stateData, PolicyElement pe) {
        stateDisplay = StateDisplayFactory.create(stateData, pe);
        setBorder();
        setStatusLabel();
        // Revalidates because the label and strut may swap visibility, which changes the preferred
        // size.
        revalidate();
    }

    protected void createStatusStuff() {
        //no error border is for clearing purposes:
        if (showBorder) {
            Color bkgnd = UIManager.getColor("Panel.background");
            // The background-coloured border has the same one-pixel inset as the red and blue
            // ones, so clearing an error does not shift the contents.
            noErrorBorder = BorderFactory.createLineBorder(bkgnd);
            mixedBorder = BorderFactory.createLineBorder(Color.blue);
            errorBorder = BorderFactory.createLineBorder(Color.red);
        }
        statusIconStrut = createStatusIconStrut();
        //label showing compound icon
        statusLabel = new JLabel() {

            public String getToolTipText(MouseEvent e) {
                //hook mouse coordinates into compound icon
                Icon icon = ((CompoundIcon) getIcon()).getIcon(e.getPoint());
                //if icon is a ToolTipIcon,
                //return its tool tip text
                if(icon instanceof ToolTipIcon) {
                	return ((ToolTipIcon)icon).getToolTipText();
                }
                return null;
            }

        };
        statusLabel.setName(STATUS_LABEL_NAME);
        setBorder();
        setStatusLabel();
        add(statusIconStrut);
        add(statusLabel);
    }

    private void setBorder() {
        if (!showBorder) {
            return;
        }
        // Error takes precedence over mixed, so a display that is both gets the red border.
        if (stateDisplay.isError()) {
            setBorder(errorBorder);
        }//if something wrong, even if mixed
        else if (stateDisplay.isMixed()) {
            setBorder(mixedBorder);
        }//no mixed flag
        else {
            setBorder(noErrorBorder);
        }
    }

    protected void setStatusLabel() {
        Icon icon = stateDisplay.getDisplayIcon(true);
        statusLabel.setVisible(icon != null);
        // When there is no icon, the strut is shown in place of the label, so the space for the
        // icon is still reserved.
        statusIconStrut.setVisible(icon == null);
        statusLabel.setIcon(icon);
        statusLabel.setDisabledIcon(icon);
        statusLabel.setToolTipText("");//registers the label for tool tips
    }

}
