package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.RatioLayoutManager;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.Sortable;

/**
 * Contains a preset number of combo boxes, used to sort a view.
 */
public class SortByPanel extends JPanel implements ItemListener {
    SortPanel[] sortPanels;
    TableColumnModel columnModel;
    // used to read the current sort state of the view.
    private Sortable sortable;

    /**
     * Creates one which contains the preset number of SortPanels.
     * Each SortPanel contains a column selector and a sort order selector.
     * @param columnModel used to get the columns that will be selected and
     * sorted by.
     * @param sortable used to determine the current sort state.
     */
    public SortByPanel(TableColumnModel columnModel, Sortable sortable) {
        this.columnModel = columnModel;
        this.sortable = sortable;
        init();
    }

    /**
     * Does the work
     */
    private void init() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        sortPanels = new SortPanel[4];
        sortPanels[0] = createSortPanel(I18n.getInstance().getString("SortBy"), true);
        sortPanels[1] = createSortPanel(I18n.getInstance().getString("ThenBy"), false);
        sortPanels[2] = createSortPanel(I18n.getInstance().getString("ThenBy"), false);
        sortPanels[3] = createSortPanel(I18n.getInstance().getString("ThenBy"), false);
        // put the current values inside the panels
        updateSortPanels();

        Action clearAll = new AbstractAction(I18n.getInstance().getString("ClearAll")) {
                    public void actionPerformed(ActionEvent e) {
                        sortPanels[0].getComboBox().setSelectedIndex(0);
                        sortPanels[0].requestFocusInWindow();
                    }
                };
        getActionMap().put("clearAll", clearAll);
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK), "clearAll");

        double[][] sizes = new double[][] {
            {
                TableLayout.FILL
            }, {
                TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
				5
            }
        };
        setLayout(new RatioLayoutManager(new TableLayout(sizes)));
        for (int i = 0; i < sortPanels.length; i++) {
            add(sortPanels[i], "0, " + (2 * i));
        }
    }

    /**
     * @return a sort panel set with the string set as its border title.
     * If enabled is true, then this panel is allowed to be selected by the
     * user, otherwise it is not.
     */
    private SortPanel createSortPanel(String borderTitle, boolean enabled) {
        SortPanel panel = new SortPanel(createComboBoxModel());
        panel.getComboBox().addItemListener(this);
        panel.setBorder(BorderFactory.createTitledBorder(borderTitle));
        panel.setEnabled(enabled);
        return panel;
    }

    /**
     * Should be called initially. Updates the sort panels so that they
     * show the sorted columns and their sort order in the current view.
     */
    private void updateSortPanels() {
        List sortedColumns = sortable.getSortedColumns();
        for (int i = 0; i < sortedColumns.size() && i < sortPanels.length; i++) {
            TableColumn column = (TableColumn) sortedColumns.get(i);
            sortPanels[i].sortColumn.setSelectedItem(column);
            boolean isAscending = sortable.isSortedAscending(column.getModelIndex());
            sortPanels[i].ascendingRadio.setSelected(isAscending);
            sortPanels[i].descendingRadio.setSelected(!isAscending);
        }
    }

    /**
     * @return an action that resets all SortPanels to a 'clear state' - no
     * sorting.
     */
    public Action getClearAll() {
        return getActionMap().get("clearAll");
    }

    /**
     * This method listens for changes when a combo box changes.  If the combo
     * box's value was changed to anything but the first ('none') item, then it
     * will enable the next sort panel.  If the value was changed back to the
     * first item, then the next sort panel is disabled.
     */
    public void itemStateChanged(ItemEvent e) {
        JComboBox box = (JComboBox) e.getSource();
        int current = getCurrentBox(box);
        if (current + 1 < sortPanels.length) { // then there are more sort panels
            if (sortPanels[current].getComboBox().getSelectedIndex() > 0) { // a vald column then
                sortPanels[current + 1].setEnabled(true);
            } else { // the value was the 'none' option, so disable the next ones.
                sortPanels[current + 1].setEnabled(false);
                // and set their combo boxes to their first item.
                sortPanels[current + 1].getComboBox().setSelectedIndex(0);
            }
        }
    }

    /**
     * @return the index in sortPanels where panel's sort combo box is found.
     */
    private int getCurrentBox(JComboBox box) {
        // do a linear search, since there are only a few panels.
        for (int i = 0; i < sortPanels.length; i++) {
            SortPanel panel = sortPanels[i];
            if (panel.getComboBox() == box) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return a column combo box model, starting with the 'none' option.
     */
    private ComboBoxModel createComboBoxModel() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(I18n.getInstance().getString("NoneOption"));
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            if (column.getIdentifier().equals(GenericTreeTableModel.TREE_COLUMN_IDENTIFIER)) {
                // Filter out the tree column and don't add this column to the ones that can be filtered by
            } else { // just a regular column
                model.addElement(columnModel.getColumn(i));
            }
        }
        return model;
    }

    /**
     * @return a List of Object[]:  Object[0] being the selected
     * TableColumn, and Object[1] being a Boolean, whose value is
     * true if the column will be sorted ascending, false for
     * descending.  These pairs are in the order they should be
     * sorted in.
     */
    public List getSortedColumns() {
        ArrayList sorted = new ArrayList();
        for (int i = 0; i < sortPanels.length; i++) {
            SortPanel panel = sortPanels[i];
            if (!(panel.getComboBox().getSelectedIndex() > 0)) { // stop at the first empty sort by
                break;
            }
            sorted.add(new Object[] {
					panel.getComboBox().getSelectedItem(), new Boolean(panel.isAscending())
                });
        }
        return sorted;
    }

    private static class SortPanel extends JPanel implements ItemListener {
        JComboBox sortColumn;
        JRadioButton ascendingRadio;
        JRadioButton descendingRadio;

        public SortPanel(ComboBoxModel model) {
            double[][] sizes = new double[][] {
                {
                    TableLayout.FILL, TableLayout.PREFERRED
                }, {
                    TableLayout.PREFERRED, TableLayout.PREFERRED
                }
            };
            TableLayout layout = new TableLayout(sizes);
            setLayout(layout);

            sortColumn = new JComboBox(model);
            sortColumn.addItemListener(this);

            sortColumn.setRenderer(new DefaultListCellRenderer() {

                        public Component getListCellRendererComponent(JList list, Object value, int index,
								boolean isSelected, boolean cellHasFocus) {
                            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                            if (value instanceof TableColumn) {
                                setText(((TableColumn) value).getHeaderValue().toString());
                            }
                            return this;
                        }
                    });

            ascendingRadio = new JRadioButton(I18n.getInstance().getString("Ascending"));
            descendingRadio = new JRadioButton(I18n.getInstance().getString("Descending"));

            ButtonGroup columnOrder = new ButtonGroup();
            columnOrder.add(ascendingRadio);
            columnOrder.add(descendingRadio);
            // by default, order should be Ascending
            columnOrder.setSelected(ascendingRadio.getModel(), true);

            add(sortColumn, "0 0 f t");
            add(ascendingRadio, "1 0");
            add(descendingRadio, "1 1");
        }

        /**
         * @return the model index of the selected column, or -1 if the
         * first ('none') item is selected.
         */
        public int getSortColumn() {
            if (sortColumn.getSelectedIndex() > 0) {
                TableColumn col = (TableColumn) sortColumn.getSelectedItem();
                return col.getModelIndex();
            }
            return -1;
        }

        /**
         * @return true if the radio button's order is ascending, otherwise
         * false
         */
        public boolean isAscending() {
            return ascendingRadio.isSelected();
        }

        /**
         * @return the combo box that allows to select a column.
         */
        public JComboBox getComboBox() {
            return sortColumn;
        }

        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            sortColumn.setEnabled(enabled);
            ascendingRadio.setEnabled(enabled);
            descendingRadio.setEnabled(enabled);
        }

        /**
         * Disables the radio buttons if the selection on the combo box is
         * the first ('none') item.
         */
        public void itemStateChanged(ItemEvent e) {
            boolean isValidColumn = sortColumn.getSelectedIndex() > 0;
            ascendingRadio.setEnabled(isValidColumn);
            descendingRadio.setEnabled(isValidColumn);
        }
    }
}
