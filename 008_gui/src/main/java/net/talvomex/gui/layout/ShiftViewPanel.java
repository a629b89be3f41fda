/*
 * Shows one wide component in a scroll pane with no scroll bars. When the panel is narrower than
 * that component's preferred width, it adds a column of two arrow buttons that jump the view to
 * its left or right edge. ancestorResized makes this choice each time an ancestor is resized, and
 * showCommandPanel rebuilds the TableLayout to match. The constructor never adds the scroll pane
 * as a child, so it first appears on that first rebuild. The buttons call shift2left and
 * shift2right, which move the viewport; swapArrow then enables only the button for the hidden
 * side.
 */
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
 * this is used to create lists with data that does not fit on the screen
 * 
 */
public class ShiftViewPanel extends JPanel implements HierarchyBoundsListener {

    JPanel commandPanel;

    JPanel mainPanel;

    /**
     * True while the arrow column is laid out; swapArrow ignores calls while it is false.
     */
    boolean isShiftShown;

    boolean isShifted2Left;

    JButton leftArrowButton;

    JButton rightArrowButton;

    JScrollPane scroller;

    boolean isScrollerAdded;

    public ShiftViewPanel() {
	super();
	addHierarchyBoundsListener(this);
	setBorder(BorderFactory.createEmptyBorder());

	// Both scroll bars are off, so the arrow buttons are the only way to move the view.
	scroller = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	scroller.setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public void ancestorMoved(HierarchyEvent e) {


    }

    /**
     * Shows the arrow buttons only when the content is wider than the panel.
     */
    @Override
    public void ancestorResized(HierarchyEvent e) {

	boolean isToShowShift;

	// Equal widths count as fitting. For example, a 600-wide panel with 800-wide content gets
	// arrows, and an 800-wide panel does not.
	if (getCurrentWidth() >= getPreferredWidth())
	    isToShowShift = false;
	else
	    isToShowShift = true;

	showCommandPanel(isToShowShift);

    }

    /**
     * This is the width the viewport asks for to show its whole view. It decides whether arrows
     * are needed and serves as the right edge in shift2right.
     */
    public double getPreferredWidth() {

	return scroller.getViewport().getPreferredSize().getWidth();

    }

    public double getCurrentWidth() {

	return getSize().getWidth();

    }

    /**
     * Records which edge is showing and enables only the opposite button, so each click moves the
     * view to the other edge.
     */
    private void swapArrow(boolean shifted2Left) {

	if (isShiftShown) {
	    isShifted2Left = shifted2Left;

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
     * Builds the arrow column once and returns the same panel after that; both button fields stay
     * null until this runs. The right arrow sits on top.
     */
    public JPanel getShiftCommandPanel() {

	if (commandPanel != null)
	    return commandPanel;

	commandPanel = new JPanel();

	BoxLayout boxLayout = new BoxLayout(commandPanel, BoxLayout.Y_AXIS);

	ImageIcon leftArrow = new ImageIcon(getClass().getResource("/net/talvomex/gui/layout/left_arrow.png"));
	ImageIcon rightArrow = new ImageIcon(getClass().getResource("/net/talvomex/gui/layout/right_arrow.png"));

	leftArrowButton = createArrowButton(leftArrow);

	leftArrowButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		shift2left();

	    }
	});

	rightArrowButton = createArrowButton(rightArrow);

	rightArrowButton.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
		    shift2right();

		}
	    });

	commandPanel.setLayout(boxLayout);

	commandPanel.add(rightArrowButton);

	commandPanel.add(leftArrowButton);



	// The view starts at x = 0, so only the right arrow is usable.
	rightArrowButton.setEnabled(true);
	leftArrowButton.setEnabled(false);


	return commandPanel;

    }

    /**
     * Sizes the button to its icon and turns off the painted border, leaving the icon and a small
     * empty margin.
     */
    private JButton createArrowButton(ImageIcon arrow) {

	JButton arrowButton = new JButton(arrow);

    arrowButton.setPreferredSize(new Dimension(arrow.getIconWidth(),arrow.getIconHeight()));

	arrowButton.setBorderPainted(false);




	arrowButton.setRolloverEnabled(true);
	arrowButton.setOpaque(true);


	arrowButton.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 5));



	arrowButton.setForeground(getBackground());

	return arrowButton;

    }

    public void shift2left() {

	if (scroller.getViewport() == null)
	    return;

	scroller.getViewport().setViewPosition(new Point(0, 0));

	swapArrow(true);
    }

    public void shift2right() {

	if (scroller.getViewport() == null)
	    return;

	// Aligns the view's right edge with the viewport's right edge. For 800-wide content in a
	// 500-wide viewport, the view position becomes x = 300.
	scroller.getViewport().setViewPosition(
		new Point((int) (getPreferredWidth() - scroller.getViewport().getWidth()), 0));

	swapArrow(false);


    }

    protected void showCommandPanel(boolean isToShowShift) {

	if (isToShowShift) {

	    // removeAll also takes out the scroll pane, which is why it is added again below after
	    // either layout.
	    removeAll();


	    // The scroll pane fills the first column, then comes a 3-pixel gap and the arrows at their
	    // preferred width.
	    double[][] sizes = { { TableLayout.FILL, 3, TableLayout.PREFERRED },
		    { TableLayout.FILL } };

	    setLayout(new TableLayout(sizes));

	    add(getShiftCommandPanel(), "2, 0");
	    getShiftCommandPanel().setVisible(true);


	} else {

	    removeAll();
	    getShiftCommandPanel().setVisible(false);
	    repaint();



	    double[][] sizes = { { TableLayout.FILL }, { TableLayout.FILL } };

	    setLayout(new TableLayout(sizes));

	}

	add(scroller, "0, 0");

	isScrollerAdded = true;

	isShiftShown = isToShowShift;

    }

    public Component setPanel(Component original) {

	scroller.getViewport().setView(original);
	return original;

    }

    /**
     * 
     * @param components
     *            - must be of the same width
     */
    public static ShiftViewPanel createShiftViewPanelForSameWidthComponents(Component[] components) {

	// Component rows use preferred height and alternate with 5-pixel gaps; the row after the last
	// component fills the leftover height. Three components give PREFERRED, 5, PREFERRED, 5,
	// PREFERRED, FILL, placed in rows 0, 2 and 4. At least one component is needed, because the
	// last rows are indexed from length - 1.
	double[] rowSizes = new double[components.length * 2];
	double[] columnSizes = { TableLayout.FILL };

	if (components.length > 1) {
	    for (int i = 0; i < components.length - 1; i++) {
		rowSizes[i * 2] = TableLayout.PREFERRED;
		rowSizes[i * 2 + 1] = 5d;
	    }
	}

	rowSizes[(components.length - 1) * 2] = TableLayout.PREFERRED;
	rowSizes[(components.length - 1) * 2 + 1] = TableLayout.FILL;

	double[][] sizes = { columnSizes, rowSizes };


	JPanel componentsPanel = new JPanel();

	componentsPanel.setLayout(new TableLayout(sizes));

	for (int i = 0; i < components.length; i++)
	    componentsPanel.add(components[i], "0," + (i * 2));

	ShiftViewPanel shiftViewPanel = new ShiftViewPanel();
	shiftViewPanel.setPanel(componentsPanel);

	return shiftViewPanel;

    }

    public static ShiftViewPanel createShiftViewPanel(Component component) {

	ShiftViewPanel shiftViewPanel = new ShiftViewPanel();

	shiftViewPanel.setPanel(component);

	return shiftViewPanel;
    }

}
