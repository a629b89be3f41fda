/*
 * Shows a selectable column model's hideable columns in a check-box list where users toggle
 * visibility and reorder columns before committing. The space key runs the list's toggleColumn
 * action. A click inside a row's check box toggles directly, but only while that action is
 * enabled. The move buttons call ColumnSelectionListModel.move and carry the selection along. Each
 * successful toggle notifies the registered ColumnSelectionListeners, a refused one shows a
 * warning, and the column model changes only when commitColumnChanges is called.
 */
package net.talvomex.gui.table;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableColumn;

import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.gui.i18n.I18n;

/**
 * A reusable panel add show/hide columns to a <code>JTable</code>.
 */
public class ColumnSelectionPanel extends JPanel {

    protected ColumnSelectionListModel listModel;
    protected JList list;

    private EventListenerList listenerList = new EventListenerList();

    public ColumnSelectionPanel(SelectableTableColumnModel model) {
        this(new ColumnSelectionListModel(model), new DefaultCheckBoxListCellRenderer());

        // configure default keyboard toggling of the selected column
        SetToggleAction(new DefaultToggleAction(list, this));
    }

    /**
     * The action registered here also gates mouse toggling, so one must be set before a click
     * lands in a check box, because the mouse handler reads its enabled state from the list's
     * action map.
     */
    public void SetToggleAction(Action action) {
        list.getActionMap().put("toggleColumn", action);
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleColumn");
    }

    public ColumnSelectionPanel(ColumnSelectionListModel aModel, CheckBoxListCellRenderer cellRenderer) {
        super(new BorderLayout(5, 5));

        setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));

        list = new JList();
        listModel = aModel;
        list.setModel(listModel);
        list.setVisibleRowCount(10);
        list.setCellRenderer(cellRenderer);

        // todo: check which properties make sense to export here.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // locationToIndex gives the nearest row, or -1 when the list has none, so the
                // check-box test below decides whether the click really hit a row's box.
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0) {
                    CheckBoxListCellRenderer render = (CheckBoxListCellRenderer) list.getCellRenderer();
                    TableColumn col = (TableColumn) list.getModel().getElementAt(index);
                    if (render.isMouseClickInCheckBox(e.getPoint(), list.getCellBounds(index, index)) && list.getActionMap().get("toggleColumn").isEnabled()) {
                        toggleColumnDisplayed(col);
                    }
                }
            }
        });

        Action moveUpAction = new AbstractAction(I18n.getInstance().getString("selectColumns.moveUp")) {
            public void actionPerformed(ActionEvent e) {
                int[] indices = list.getSelectedIndices();
                // Nothing moves when row 0 is selected. Otherwise rows are handled in ascending
                // order, each swapping with its upper neighbour before the next one moves, so
                // selected rows [2,3] become [1,2].
                if (indices.length > 0 && indices[0] != 0) {
                    for (int i = 0; i < indices.length; i++) {
                        int index = indices[i];
                        int newIndex = index - 1;
                        listModel.move((TableColumn) listModel.getElementAt(index), newIndex);

                        // fix current selection
                        list.removeSelectionInterval(index, index);
                        list.addSelectionInterval(newIndex, newIndex);
                    }
                    list.ensureIndexIsVisible(indices[0] - 1);
                }
            }
        };

        Action moveDownAction = new AbstractAction(I18n.getInstance().getString("selectColumns.moveDown")) {
            public void actionPerformed(ActionEvent e) {
                int[] indices = list.getSelectedIndices();
                // Moving down runs from the last selected row backwards. Going forwards, rows
                // [2,3] would move 2 to 3, then pick that same column up again at 3 and push it to
                // 4. Going backwards, they end as [3,4].
                if (indices.length > 0 && indices[indices.length - 1] + 1 != listModel.getSize()) {
                    // backward traversal for move down.
                    for (int i = indices.length - 1; i >= 0; i--) {
                        int index = indices[i];
                        int newIndex = index + 1;
                        listModel.move((TableColumn) listModel.getElementAt(index), newIndex);

                        // fix current selection
                        list.removeSelectionInterval(index, index);
                        list.addSelectionInterval(newIndex, newIndex);
                    }
                    list.ensureIndexIsVisible(indices[indices.length - 1] + 1);
                }
            }
        };

        JLabel label = new JLabel(I18n.getInstance().getString("selectColumns.listboxlabel"));
        label.setLabelFor(list);
        // The mnemonic is the first character of the localized text. A missing key makes I18n
        // return the key itself, so the key's first character is used.
        label.setDisplayedMnemonic(I18n.getInstance().getString("selectColumns.listboxlabel.Mnemonic").charAt(0));

        // Columns are gap, list, gap, buttons, gap. Rows are gap, label, gap, up button, gap, down
        // button, filler, gap. The list spans rows 3 to 6, beside both buttons.
        double[][] sizes = {{10, TableLayout.FILL, 10, TableLayout.PREFERRED, 10}, // Columns
                {10, // Rows
                        TableLayout.PREFERRED,
                        10,
                        TableLayout.PREFERRED,
                        10,
                        TableLayout.PREFERRED,
                        TableLayout.FILL,
                        10}};
        this.setLayout(new TableLayout(sizes));

        // add components
        add(label, "1,1");
        add(new JScrollPane(list), "1,3,1,6");
        add(new JButton(moveUpAction), "3,3");
        add(new JButton(moveDownAction), "3,5");
    }

    // ---------------- Actions -----------------

    public void toggleColumnDisplayed(TableColumn col) {
        // Asks the model to flip the column's visibility. A refusal, such as hiding the last shown
        // column, shows the warning and notifies no listener.
        if (!listModel.setDisplayColumn(col, !listModel.isColumnDisplayed(col))) {
            showColumnRemoveWarningMessage();
        } else {
            fireColumnSelectionChanged();
        }
    }

    public boolean showColumnRemoveWarningMessage() {
        String warningMessage = I18n.getInstance().getString("selectColumns.removeWarning");
        String title = I18n.getInstance().getString("selectColumns.warningTitle");
        JOptionPane.showMessageDialog(this, warningMessage, title, JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /**
     * Until this is called, the selectable column model keeps its old columns, and only the list
     * model's copy has changed.
     */
    public void commitColumnChanges() {
        listModel.modifySelectableTableColumnModel();
    }

    public List getDisplayedColumns() {
        return listModel.getDisplayedColumns();
    }

    // ------------------------------------------

    public void addListener(ColumnSelectionListener listener) {
        listenerList.add(ColumnSelectionListener.class, listener);
    }

    public void removeListener(ColumnSelectionListener listener) {
        listenerList.remove(ColumnSelectionListener.class, listener);
    }


    private void fireColumnSelectionChanged() {
        Object[] listeners = listenerList.getListeners(ColumnSelectionListener.class);
        // Listeners are called from the last registered to the first.
        for (int i = listeners.length - 1; i >= 0; i--) {
            ColumnSelectionListener listener = (ColumnSelectionListener) listeners[i];
            listener.columnSelectionChanged();
        }
    }
}
