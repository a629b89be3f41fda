/*
 * Shows the columns a GridTableModel is grouped by as a row of buttons joined by arrows, and
 * switches through a CardLayout between a message card ("nogrouping") and that row ("grouping").
 * On construction it replays the model's current grouped columns through groupingAdded, then
 * registers for later changes. Each groupingAdded appends an arrow and a button, and groupsReset
 * empties the row and shows the message again. Clicking a button flips that column's sort
 * direction, swaps its arrow icon and asks the model to sort by it.
 */
package net.talvomex.gui.grid;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.util.JarOnlyResourceLoader;

/**
 * <code>GridGroupingPanel</code> is a panel that display the grouping selected
 * by the user. The user can change the sort order of each grouping.
 *
 * @see net.talvomex.gui.grid.GridTableModel
 * @see net.talvomex.gui.grid.SortableTableColumn
 */
public class GridGroupingPanel extends JPanel implements GridGroupingListener {

  GridTableModel model;
  CardLayout layout;
  JComponent groupingDisplay;
  /**
   * Arrow icons loaded from classpath resources next to this package.
   */
  public final ImageIcon UP_ICON = new ImageIcon(GridGroupingPanel.this.getClass().getResource("/net/talvomex/gui/grid/uparrow.gif"));
  public final ImageIcon DOWN_ICON = new ImageIcon(GridGroupingPanel.this.getClass().getResource("/net/talvomex/gui/grid/downarrow.gif"));
  private ResourceBundle gridBundle;
  static Class gridTableClass;

  public GridGroupingPanel(GridTable table) {
    this(table.getGridTableModel());
  }

  /**
   * Both cards are added before the replay so groupingAdded can show "grouping"; CardLayout
   * otherwise shows the first card added, "nogrouping".
   */
  public GridGroupingPanel(GridTableModel model) {
    this.model = model;
    this.layout = new CardLayout(2, 2);
    setLayout(layout);
    groupingDisplay = createGroupingDisplayPanel();
    setBackground(Color.GRAY);
    add(createNonGroupedPanel(), "nogrouping");
    add(groupingDisplay, "grouping");
    initGroupsFromModel(model);
    model.addColumnGroupingListener(GridGroupingPanel.this);
  }

  private void initGroupsFromModel(GridTableModel model) {
    List groupedColumns = model.getGroupedColumns();
    for (Iterator iterator = groupedColumns.iterator(); iterator.hasNext();) {
      SortableTableColumn sortCol = (SortableTableColumn) iterator.next();
      groupingAdded(sortCol);
    }
  }

  /**
   * Loaded once. The base name is the GridTable package plus ".grid", i.e.
   * "net.talvomex.gui.grid.grid".
   */
  private ResourceBundle getGridBundle() {
    if (gridBundle == null) { 
      gridBundle = JarOnlyResourceLoader.getBundle(((gridTableClass == null ? gridTableClass = classForName("net.talvomex.gui.grid.GridTable") : gridTableClass).getPackage().getName() + "." + "grid"), gridTableClass == null ? gridTableClass = classForName("net.talvomex.gui.grid.GridTable") : gridTableClass);
    }
    return gridBundle;
  }

  private Component createNonGroupedPanel() {
    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalStrut(5));
    // Message text comes from key "grid.group.message" in the grid bundle.
    JLabel label = new JLabel(getGridBundle().getString("grid.group.message"));
    label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    label.setOpaque(true);
    box.add(label);
    box.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    box.setBackground(SystemColor.control);
    return box;
  }

  private JComponent createGroupingDisplayPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.setBackground(Color.GRAY);
    return panel;
  }
  
  private Component createGroupingComponent(final SortableTableColumn column) {
    // The button label is the column header value's toString.
    JButton button = new JButton(new AbstractAction(column.getHeaderValue().toString()) {
      public void actionPerformed(ActionEvent e) {
        JButton button = (JButton) e.getSource();
        // The column's direction is flipped before the icon is read, so the icon shows the new
        // direction that sortBy then uses.
        column.flipComparison();
        if (column.isSortedAscending()) {
          button.setIcon(UP_ICON);
        } else {
          button.setIcon(DOWN_ICON);
        }
        model.sortBy(column); 
      }
    }
    );
    button.setFocusPainted(false);
    // The starting icon matches the column's current direction.
    if (column.isSortedAscending()) {
      button.setIcon(UP_ICON);
    } else {
      button.setIcon(DOWN_ICON);
    }
    button.setMargin(new Insets(0, 5, 0, 5));
    button.setOpaque(false);
    return button;
  }

  /** {@inheritDoc} */
  public void groupingAdded(SortableTableColumn column) {
    Component comp = createGroupingComponent(column);
    // An arrow goes before every button, the first one included; revalidate and repaint are needed
    // because the panel may already be showing.
    groupingDisplay.add(createHorizontalArrow(25));
    groupingDisplay.add(comp);
    groupingDisplay.revalidate();
    groupingDisplay.repaint();
    layout.show(this, "grouping");
  }

  private DirectionalArrow createHorizontalArrow(int width) {
    // Width stays fixed while the maximum height of Short.MAX_VALUE lets BoxLayout stretch the
    // arrow vertically.
    return new DirectionalArrow(new Dimension(width, 0), new Dimension(width, 0), new Dimension(width, Short.MAX_VALUE));
  }
  
  /** {@inheritDoc } */
  public void groupsReset() {
    // Drops every button and arrow so later groupings start a new row.
    groupingDisplay.removeAll();
    layout.show(this, "nogrouping");
  }
  static Class classForName(String className) {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Wraps the checked exception in an error that keeps it as the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
