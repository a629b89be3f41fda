package net.talvomex.gui.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;

import net.talvomex.gui.OrderedSelectionChooser;
import net.talvomex.util.JarOnlyResourceLoader;

/**
 * The panel of a grid table's "Group By" dialog: the groupable columns on the left, the columns to
 * group by on the right, outermost grouping first. It starts with the current grouping.
 */
public class GroupSelectionPanel extends JPanel {

    private OrderedSelectionChooser chooser;

    /**
     * @param model the grid table's model
     */
    public GroupSelectionPanel(GridTableModel model) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        List groupable = new ArrayList();
        for (Iterator it = model.getAllColumns().iterator(); it.hasNext();) {
            SortableTableColumn column = (SortableTableColumn) it.next();
            if (column.isGroupable()) {
                groupable.add(column);
            }
        }
        chooser = new ColumnChooser(groupable, model.getGroupedColumns());
        ResourceBundle gridBundle = JarOnlyResourceLoader.getBundle(
                GroupSelectionPanel.class.getPackage().getName() + ".grid", GroupSelectionPanel.class);
        chooser.setAvailableItemsTitle(gridBundle.getString("grid.selectGroups.available"));
        chooser.setSelectedItemsTitle(gridBundle.getString("grid.selectGroups.selected"));
        add(chooser, BorderLayout.CENTER);
    }

    /**
     * @return the columns (SortableTableColumn) to group by, outermost first
     */
    public List getGroupedColumns() {
        List grouped = new ArrayList();
        for (Iterator it = chooser.selectedValues(); it.hasNext();) {
            grouped.add(it.next());
        }
        return grouped;
    }

    /**
     * A chooser of columns, shown by their header text.
     */
    private static class ColumnChooser extends OrderedSelectionChooser {
        ColumnChooser(List columns, List grouped) {
            super(columns, grouped, Collections.EMPTY_LIST, false, 0, null);
            DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    Object header = ((SortableTableColumn) value).getHeaderValue();
                    return super.getListCellRendererComponent(list, header == null ? "" : header.toString(),
                            index, isSelected, cellHasFocus);
                }
            };
            availableList.setCellRenderer(renderer);
            selectedList.setCellRenderer(renderer);
        }
    }
}
