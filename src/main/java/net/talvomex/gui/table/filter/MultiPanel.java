package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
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
import javax.swing.ListCellRenderer;

import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.i18n.I18n;

/**
 * This class is meant to provide an intuitive place to input data into a list.
 * The use of this panel is to place the list and the add and remove buttons
 * in a uniform manner and provide keyboard shortcuts as well.  Pressing enter
 * triggers the add key only when the topComponent has focus.  Pressing delete
 * triggers the remove key only when the list has focus.
 *
 */
public class MultiPanel extends JPanel {
    ListDataModel multiListModel;
    JList multiList;

    /**
     * @param label is the title for top component.  If it is null, then no
     * title will be used.
     * @param topComponent is the component that is placed on the top of the UI,
     * and will allow input to the multi-list.
     */
    public MultiPanel(String label, JComponent topComponent) {
        init(label, topComponent);
    }

    /**
     * @param label is the title for top component.  If it is null, then no
     * title will be used.
     * @param topComponent is the component that is placed on the top of the UI,
     * and will allow input to the multi-list.
     */
    private void init(String label, JComponent topComponent) {
        double[][] sizes = new double[][] {
            {
                TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED
            }, {
                TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL
            }
        };
        setLayout(new TableLayout(sizes));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel topLabel = null;
        if (label != null) {
            topLabel = new JLabel(label);
            topLabel.setLabelFor(topComponent);
        }
        multiListModel = new ListDataModel(new ArrayList());
        multiList = new JList(multiListModel);
        Action addAction = new AbstractAction(I18n.getInstance().getString("AddButton")) {

                    public void actionPerformed(ActionEvent e) {
                        Action add = topComponent.getActionMap().get("add");
                        if (add != null) {
                            add.actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.getActionCommand(), e.getWhen(),
                                    e.getModifiers()));
                        } else {
                            JOptionPane.showMessageDialog(multiList, "There is not add action defined in your component!  Put an action in the topComponent's action map under 'add' key.",
                                    "Error in configuration", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                };

        Action removeAction = new AbstractAction(I18n.getInstance().getString("RemoveButton")) {

                    public void actionPerformed(ActionEvent e) {
                        int[] indicies = multiList.getSelectedIndices();
                        int index = -1;
                        for (int i = indicies.length - 1; i >= 0; i--) {
                            index = indicies[i];
                            multiListModel.remove(index);
                        }
                        if (index < multiListModel.size()) {
                            multiList.setSelectedIndex(index);
                        } else if (multiListModel.size() > 0) {
                            multiList.setSelectedIndex(index - 1);
                        }
                    }
                };

        JButton add = new JButton(addAction);
        JButton remove = new JButton(removeAction);

        topComponent.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "add");
        getActionMap().put("remove", removeAction);
        getActionMap().put("add", addAction);
        multiList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "remove");
        multiList.getActionMap().put("remove", removeAction);

        if (label != null) {
            add(topLabel, "0,0");
            add(topComponent, "2,0,3,0");
        } else {
            add(topComponent, "0,0,3,0");
        }
        add(new JScrollPane(multiList), "0,2,3,5");
        add(add, "5,2");
        add(remove, "5,4");
    }

    /**
     * @return the list's model, where the list's elements are stored.
     */
    public List getListModel() {
        return multiListModel;
    }

    public void clearList() {
        multiListModel.clear();
    }

    /**
     * Sets the ListCellRenderer for the list.
     */
    public void setListCellRenderer(ListCellRenderer renderer) {
        multiList.setCellRenderer(renderer);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            comp.setEnabled(enabled);
        }
        multiList.setEnabled(enabled);
    }

    /**
     * @return the list that holds the elements for this MultiPanel.
     */
    public JList getList() {
        return multiList;
    }
}
