package net.talvomex.gui.layout;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Class that empowers the layout of a wider page or the setup of a wiser page pushing part of the page to an invisible
 * backdrop. The command to navigate between the different zones is a dynamic shift arrow button that is offered by this
 * class.
 */
public class ShiftViewPanel extends JPanel implements HierarchyBoundsListener {

    /**
     * A <code>JPanel</code> holding the shift arrow buttons.
     */
    JPanel commandPanel;

    /**
     * Main panel; not used by this class.
     */
    JPanel mainPanel;

    /**
     * Whether the shift command panel is shown.
     */
    boolean isShiftShown;

    /**
     * Whether the view is currently shifted to the left.
     */
    boolean isShifted2Left;

    /**
     * Command to switch the view to the left side.
     */
    JButton leftArrowButton;

    /**
     * Command to switch the view to the right side.
     */
    JButton rightArrowButton;

    /**
     * A standard scroller encapsulating the passed in component.
     *
     * @see javax.swing.JScrollPane
     */
    JScrollPane scroller;

    /**
     * Whether the scroller has been added to this panel.
     */
    boolean isScrollerAdded;

    /**
     * Constructor.
     */
    public ShiftViewPanel() {
        // The panel listens to its own ancestors, so a resize of any enclosing container reaches
        // ancestorResized.
        addHierarchyBoundsListener(this);
        setBorder(BorderFactory.createEmptyBorder());
        // Both scrollbars are suppressed. The view moves sideways only through the arrow buttons
        // setting the view position.
        scroller = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Callback method from <code>net.talvomex.gui.layout.ShiftViewPanel</code> implementation of
     * <code>HierarchyBoundsListener</code> interface. Does nothing.
     *
     * @param e the source event
     */
    public void ancestorMoved(HierarchyEvent e) {
    }

    /**
     * Callback method from <code>net.talvomex.gui.layout.ShiftViewPanel</code> implementation of
     * <code>HierarchyBoundsListener</code> interface. Learns from ancesters when their size changes to adapt the layout
     * of all contained items.
     *
     * @param e the source event containing the new values of the ancestor
     */
    public void ancestorResized(HierarchyEvent e) {
        /* 1. evaluate new size versus stored preferred size */
        boolean isToShowShift;
        // Arrows are shown only when the panel is narrower than the view wants to be. For example,
        // a 600 pixel panel around an 800 pixel view shows them. The layout is rebuilt on every
        // ancestor resize.
        if (getCurrentWidth() >= getPreferredWidth())
            isToShowShift = false;
        else
            isToShowShift = true;

        /* 2. adapt */
        showCommandPanel(isToShowShift);
    }

    /**
     * Get convenience open. Is the current preferred shown width of the view.
     *
     * @return the current preferred width for the view
     */
    public double getPreferredWidth() {
        // This is the width the wrapped component asks for, not the visible width.
        return scroller.getViewport().getPreferredSize().getWidth();
    }

    /**
     * Get convenience open. Is the current calculated shown width of the view.
     *
     * @return the current width for the view
     */
    public double getCurrentWidth() {
        return getSize().getWidth();
    }

    /**
     * Perform an appearance swap of the arrow buttons.
     *
     * @param shifted2Left toggle switch effected on the left
     */
    private void swapArrow(boolean shifted2Left) {
        // The buttons toggle only while the command panel is shown. Otherwise the shift flag and
        // button states stay unchanged.
        if (isShiftShown) {
            this.isShifted2Left = shifted2Left;

            if (isShifted2Left) {
                rightArrowButton.setEnabled(true);
                leftArrowButton.setEnabled(false);
            } else {
                leftArrowButton.setEnabled(true);
                rightArrowButton.setEnabled(false);
            }
        }
    }

    /**
     * <code>JPanel</code> including only shift commands without any other generic functionality.
     *
     * @return a panel with two switch buttons
     */
    public JPanel getShiftCommandPanel() {
        // The panel is built once. Later calls return the same panel and buttons, so each listener
        // is attached only once.
        if (commandPanel != null)
            return commandPanel;

        commandPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(commandPanel, BoxLayout.Y_AXIS);

        // Icons are loaded from the classpath; getResource returns null when the image is absent.
        ImageIcon leftArrow = new ImageIcon(getClass().getResource("/net/talvomex/gui/layout/left_arrow.png"));
        ImageIcon rightArrow = new ImageIcon(getClass().getResource("/net/talvomex/gui/layout/right_arrow.png"));

        leftArrowButton = createArrowButton(leftArrow);
        leftArrowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shift2left();
            }
        });

        rightArrowButton = createArrowButton(rightArrow);
        rightArrowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shift2right();
            }
        });

        commandPanel.setLayout(boxLayout);
        // The box is vertical, so the right arrow sits above the left arrow.
        commandPanel.add(rightArrowButton);
        commandPanel.add(leftArrowButton);


        // The initial state matches an unshifted view at x = 0, so only the shift to the right is
        // offered.
        rightArrowButton.setEnabled(true);
        leftArrowButton.setEnabled(false);

        return commandPanel;
    }

    /**
     * Factory method to create an arrow button.
     *
     * @param arrow the icon
     * @return a customized <code>JButton</code> with the desired arrow icon
     */
    private JButton createArrowButton(ImageIcon arrow) {
        JButton arrowButton = new JButton(arrow);
        // The preferred size is the bare icon size, so the border insets are not added to it.
        arrowButton.setPreferredSize(new Dimension(arrow.getIconWidth(), arrow.getIconHeight()));
        arrowButton.setBorderPainted(false);
        arrowButton.setRolloverEnabled(true);
        arrowButton.setOpaque(true);
        arrowButton.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 5));
        arrowButton.setForeground(this.getBackground());

        return arrowButton;
    }

    /**
     * Convenience method to perform a repeatable arrow switch.
     */
    public void shift2left() {
        if (scroller.getViewport() == null)
            return;

        scroller.getViewport().setViewPosition(new Point(0, 0));
        swapArrow(true);
    }

    /**
     * Convenience method to perform a repeatable arrow switch.
     */
    public void shift2right() {
        if (scroller.getViewport() == null)
            return;

        // This aligns the view's right edge with the viewport's right edge. For example, preferred
        // width 800 and viewport width 600 give x = 200. The difference is truncated to int.
        scroller.getViewport().setViewPosition(new Point((int) (getPreferredWidth() - scroller.getViewport().getWidth()), 0));
        swapArrow(false);
    }

    /**
     * Toggle action that allows to switch between the shift caboose or not.
     *
     * @param isToShowShift offset the surplus width
     */
    protected void showCommandPanel(boolean isToShowShift) {
        if (isToShowShift) {
            // removeAll also drops the scroller, which is added back below in both branches.
            removeAll();
            // Columns are: scroller filling, a 3 pixel gap, and the command panel at its preferred
            // width. "2, 0" targets the third column.
            double[][] sizes = {{TableLayout.FILL, 3, TableLayout.PREFERRED}, {TableLayout.FILL}};
            this.setLayout(new TableLayout(sizes));
            getShiftCommandPanel().setVisible(true);
            add(getShiftCommandPanel(), "2, 0");
        } else {
            removeAll();
            getShiftCommandPanel().setVisible(false);
            repaint();
            double[][] sizes = {{TableLayout.FILL}, {TableLayout.FILL}};
            this.setLayout(new TableLayout(sizes));
        }
        // The scroller always takes the first cell, whichever layout was just set.
        add(scroller, "0, 0");
        isScrollerAdded = true;
        // swapArrow reads this flag. While it is false, arrow clicks still scroll but leave the
        // button states alone.
        isShiftShown = isToShowShift;
    }

    /**
     * Puts the passed in component into the scroller.
     *
     * @param original the passed in component
     * @return the passed in component, uncloned
     */
    public Component setPanel(Component original) {
        // This replaces any view the viewport held before.
        scroller.getViewport().setView(original);
        return original;
    }

    /**
     * Factory method for quick gluing of similar components to one grouping <code>ShiftViewPanel</code>.
     *
     * @param components an array containing the components to be collected
     * @return a completely encapsulates <code>ShiftViewPanel</code>
     */
    public static ShiftViewPanel createShiftViewPanelForSameWidthComponents(Component[] components) {
        /* simple one column: preferred height for each item, separated by gaps, filling the rest at the bottom */
        double[] rowSizes = new double[components.length * 2];
        // Each component gets two rows: its preferred height, then a 5 pixel gap. Three components
        // give rows P, 5, P, 5, P, FILL.
        double[] columnSizes = {TableLayout.FILL};
        if (components.length > 1) {
            for (int i = 0; i < components.length - 1; i++) {
                rowSizes[2 * i] = TableLayout.PREFERRED;
                rowSizes[2 * i + 1] = 5;
            }
        }
        // The last gap becomes FILL so leftover height collects at the bottom. An empty array
        // makes this index -2, which throws ArrayIndexOutOfBoundsException.
        rowSizes[(components.length - 1) * 2] = TableLayout.PREFERRED;
        rowSizes[(components.length - 1) * 2 + 1] = TableLayout.FILL;

        double[][] sizes = {columnSizes, rowSizes};

        /* create the adaptable component panel */
        JPanel componentsPanel = new JPanel();
        componentsPanel.setLayout(new TableLayout(sizes));
        for (int i = 0; i < components.length; i++) {
            // Component i goes into row 2*i, leaving the odd rows as gaps.
            componentsPanel.add(components[i], "0," + i * 2);
        }

        ShiftViewPanel shiftViewPanel = new ShiftViewPanel();
        shiftViewPanel.setPanel(componentsPanel);

        return shiftViewPanel;
    }

    /**
     * Factory method for quick gluing of a single component into one grouping <code>ShiftViewPanel</code>.
     *
     * @param component the single component to be handled
     * @return a single encapsulated <code>ShiftViewPanel</code>
     */
    public static ShiftViewPanel createShiftViewPanel(Component component) {
        ShiftViewPanel shiftViewPanel = new ShiftViewPanel();
        shiftViewPanel.setPanel(component);
        return shiftViewPanel;
    }
}
