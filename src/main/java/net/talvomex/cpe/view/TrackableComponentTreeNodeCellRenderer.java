/*
 * Renders each tree row as one horizontal panel of three parts: a label holding the node's
 * tri-state checkbox icon, this renderer itself carrying the node icon and text, and a label
 * holding the node's error or modified icon. The panel and its children are built once in the
 * constructor and reconfigured on every call. Because of that, each configure step sets or clears
 * its own icon for every kind of value; otherwise an icon from the previously rendered row would
 * remain. Category nodes that ask for it get a child count in their text, formatted through I18n.
 * The node icon is looked up from the node's resource key, falling back to its backup key.
 * Read-only mode only disables the checkbox label.
 */
package net.talvomex.cpe.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.typecomponent.TriState;

/**
 * TrackableComponentTreeNodeCellRenderer renders a tree node as a tri-state checkbox icon,
 * the node label and a state (error/modified) icon.
 */
public class TrackableComponentTreeNodeCellRenderer extends DefaultTreeCellRenderer
{

    /**
     * Shared panel returned for every row; it contains the checkbox label, this renderer and the
     * state label, in that order.
     */
    private JComponent componentToReturn;
    private JLabel checkBoxComponent;
    private StateJLabel stateComponent;

    private final ImageCache imageCache;
    /**
     * Only affects how the checkbox label is drawn; the mouse listener separately decides whether
     * presses change state.
     */
    private boolean readOnly;


    public TrackableComponentTreeNodeCellRenderer(ImageCache imageCache)
    {
        this(imageCache, false);
    }

    public TrackableComponentTreeNodeCellRenderer(ImageCache imageCache, boolean readOnly)
    {
        this.imageCache = imageCache;
        this.readOnly = readOnly;

        componentToReturn = new JPanel();
        componentToReturn.setBorder(null);
        componentToReturn.setLayout(new BoxLayout(componentToReturn, BoxLayout.X_AXIS));
        // The panel is transparent, so the tree background shows through around its three parts.
        componentToReturn.setOpaque(false);

        // The checkbox
        checkBoxComponent = new JLabel();
        if (readOnly)
        {
            // A disabled JLabel paints its icon greyed, which marks checkboxes as not clickable.
            checkBoxComponent.setEnabled(false);
        }
        componentToReturn.add(checkBoxComponent);

        // The label
        componentToReturn.add(Box.createHorizontalStrut(3));
        // The renderer adds itself as the middle part, so its normal label behaviour draws the
        // node icon and text.
        componentToReturn.add(this);

        // The state
        stateComponent = new StateJLabel();
        componentToReturn.add(stateComponent);

    }


    /**
     * Renders the tree node with its checkbox, label and state icon.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus)
    {
        // The superclass call resets colors, text and icon for the selection and focus state; the
        // steps below then override icon and text. This reset also clears any red or blue set for
        // an earlier row.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        //
        // --- Set up the check box component ---
        configureCheckBox(value);

        //
        // --- Set up the label component ---
        configureLabel(value);

        //
        // --- Set up the error/modified component ---
        configureState(value);

        // Icon and text widths differ between rows, so the shared panel must lay out again before
        // it is painted.
        componentToReturn.invalidate();

        return componentToReturn;
    }

    private void configureCheckBox(Object value)
    {
        if (value instanceof CheckBoxTreeNode)
        {
            CheckBoxTreeNode arg = (CheckBoxTreeNode)value;
            if (arg.shouldShowCheckBoxInTree())
            {
                // TrackableComponentCheckboxStrategy returns a null state only when the checkbox
                // is hidden, so for those nodes a state is present here.
                TriState currentState = arg.getState();
                checkBoxComponent.setIcon(currentState.icon);
            }
            else
            {
                checkBoxComponent.setIcon(null);
            }

        }
        else
        {
            checkBoxComponent.setIcon(null);
        }
    }

    private void configureLabel(Object value)
    {
        configureNodeIcon(value);

        String associatedPolicyElementDisplayName = value.toString();

        if (value instanceof CategoryTreeNode)
        {
            CategoryTreeNode ctn = (CategoryTreeNode)value;
            if (ctn.shouldRenderCount())
            {
                int countableChildren = ctn.getCountableChildCount();

                // Example: a category node named Rules with 4 countable children is formatted from
                // the UI.NodeCountFormatString resource with the arguments "Rules" and 4.
                associatedPolicyElementDisplayName =
                        I18n.get("GUI", "UI.NodeCountFormatString",
                                 value.toString(),
                                 new Integer(countableChildren));
            }
        }

        super.setText(associatedPolicyElementDisplayName);
    }

    private void configureNodeIcon(Object value)
    {
        if (value instanceof ResourceKeyedTreeNode)
        {
            String relativeUrlForIcon = getRelativeUrlForIcon(value);
            if (null != relativeUrlForIcon)
            {
                setIcon(imageCache.getIcon(relativeUrlForIcon));
            }
            else
            {
                setIcon(null);
            }
        }
        else
        {
            setIcon(null);
        }
    }

    private String getRelativeUrlForIcon(final Object value)
    {
        // The backup key is tried only when the primary key has no icon URL; if neither has one,
        // the node gets no icon.
        String relativeUrlForIcon = I18n.getIconUrl(((ResourceKeyedTreeNode)value).getResourceKey());

        if (null == relativeUrlForIcon)
        {
            relativeUrlForIcon = I18n.getIconUrl(((ResourceKeyedTreeNode)value).getBackupResourceKey());
        }
        return relativeUrlForIcon;
    }

    private void configureState(Object value)
    {
        if (!(value instanceof StateHandlingTreeNode))
        {
            stateComponent.setIcon(null);
            return;
        }

        // Nodes that do not handle state get no state icon and keep the default text color.
        StateDisplay stateDisplay = ((StateHandlingTreeNode)value).getStateDisplay();

        stateComponent.setIcon(stateDisplay.getDisplayIcon(false));
        // Error takes priority over mixed; when neither is set, the text keeps the color the
        // superclass call chose.
        if (stateDisplay.isError())
        {
            setForeground(Color.red);
        }
        else if (stateDisplay.isMixed())
        {
            setForeground(Color.blue);
        }        
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * StateJLabel is a label used to show errors/modified state.
     * It is always at least as large as the error icon.
     */
    private class StateJLabel extends JLabel
    {

        /**
         * Preferred size is tied to minimum size, so the state column takes the same space whether
         * or not an icon is shown.
         */
        public Dimension getPreferredSize()
        {
            return getMinimumSize();
        }

        public Dimension getMinimumSize()
        {
            Dimension size = super.getMinimumSize();

            // Example: with no icon the label's own minimum may be 0x0, and it is widened to the
            // error icon's width and height.
            size.width = Math.max(size.width, IconManager.errorIcon.getIconWidth());
            size.height = Math.max(size.height, IconManager.errorIcon.getIconHeight());

            return size;
        }

    }
}
