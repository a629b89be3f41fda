package net.talvomex.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.i18n.I18n;

/**
 * Two lists side by side: the available items and the selected items. The user moves items from
 * one to the other with the Add and Remove buttons (or a double click) and, unless the order is
 * fixed, orders the selected items with Move Up and Move Down. Each such change is reported to the
 * change listeners.
 * <p>
 * The chooser knows all items in a master order; the available list shows those not selected, in
 * that order, passed through the {@link SelectionFilter} if one is set. Required items are always
 * selected and cannot be removed, and no removal leaves fewer than the minimum number of selected
 * items. With a fixed order, the selected items keep the master order.
 */
public class OrderedSelectionChooser extends JPanel {

    /**
     * Makes the list models of a chooser, so that a subclass can keep its lists sorted or
     * otherwise special.
     */
    public static abstract class ListDataModelFactory {

        protected abstract ListDataModel createAvailableListDataModel();

        protected abstract ListDataModel createSelectedListDataModel();
    }

    /**
     * A width that only grows: the widest of everything measured.
     */
    protected static class ListWidth {
        private int width;

        /**
         * @param aWidth a width the lists must have at least
         */
        public void raiseWidth(int aWidth) {
            width = Math.max(width, aWidth);
        }

        public int getWidth() {
            return width;
        }

        void reset() {
            width = 0;
        }
    }

    private static final int VISIBLE_ROWS = 8;

    private static final int MIN_LIST_WIDTH = 60;

    /** The list of available items. */
    protected JList availableList;

    /** The list of selected items. */
    protected JList selectedList;

    /** The selected items, in the order shown. */
    protected ListDataModel selectedItemsModel;

    /** The width both lists get; see {@link #setListsWidths()}. */
    protected ListWidth width = new ListWidth();

    private ListDataModel availableItemsModel;

    private List allItems = new ArrayList();

    private List requiredItems = new ArrayList();

    private boolean fixedOrder;

    private int minRequired;

    private SelectionFilter selectionFilter;

    private JLabel availableTitle;

    private JLabel selectedTitle;

    private Action addAction;

    private Action removeAction;

    private Action moveUpAction;

    private Action moveDownAction;

    private EventListenerList changeListeners = new EventListenerList();

    /**
     * A chooser in which the user orders the selection, nothing is required and nothing is the
     * minimum.
     *
     * @param available all items, in master order
     * @param selected the items selected at first, in the order shown
     */
    public OrderedSelectionChooser(Collection available, Collection selected) {
        this(available, selected, Collections.EMPTY_LIST, false, 0, null);
    }

    /**
     * @param available all items, in master order
     * @param selected the items selected at first, in the order shown
     * @param required items that are always selected
     * @param fixedOrder true to keep the selected items in master order (no Move buttons)
     * @param minRequired the fewest items the user may leave selected
     * @param requiredIcon shown beside required items in the selected list, may be null
     */
    public OrderedSelectionChooser(Collection available, Collection selected, Collection required,
            boolean fixedOrder, int minRequired, Icon requiredIcon) {
        this(available, selected, required, fixedOrder, minRequired, requiredIcon, new ListDataModelFactory() {
            protected ListDataModel createAvailableListDataModel() {
                return new ListDataModel();
            }

            protected ListDataModel createSelectedListDataModel() {
                return new ListDataModel();
            }
        });
    }

    /**
     * As the six-argument constructor, with list models made by the factory.
     */
    public OrderedSelectionChooser(Collection available, Collection selected, Collection required,
            boolean fixedOrder, int minRequired, Icon requiredIcon, ListDataModelFactory factory) {
        this.fixedOrder = fixedOrder;
        this.minRequired = minRequired;
        availableItemsModel = factory.createAvailableListDataModel();
        selectedItemsModel = factory.createSelectedListDataModel();
        availableList = new JList(availableItemsModel);
        selectedList = new JList(selectedItemsModel);
        selectedList.setCellRenderer(new RequiredItemRenderer(requiredIcon));
        availableList.setVisibleRowCount(VISIBLE_ROWS);
        selectedList.setVisibleRowCount(VISIBLE_ROWS);
        availableTitle = new JLabel(I18n.getInstance().getString("UI.Available"));
        selectedTitle = new JLabel(I18n.getInstance().getString("UI.Selected"));
        availableTitle.setLabelFor(availableList);
        selectedTitle.setLabelFor(selectedList);
        createActions();
        installListeners();
        layoutChooser();
        setItems(new ArrayList(available), new ArrayList(selected), new ArrayList(required));
    }

    // ---------------------------------------------------------------- public API

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(ChangeListener.class, listener);
    }

    /**
     * @return an iterator over a copy of the selected items, in the order shown
     */
    public Iterator selectedValues() {
        return new ArrayList(selectedItemsModel).iterator();
    }

    /**
     * @return the number of selected items
     */
    public int selectedValuesCount() {
        return selectedItemsModel.size();
    }

    /**
     * Replaces all items. Selected and required items that are not among the items are added to
     * them; required items that are not selected are selected. The change listeners are not told.
     *
     * @param items all items, in master order
     * @param selected the selected items, in the order shown
     * @param required the items that are always selected
     */
    public void setItems(List items, List selected, List required) {
        allItems = new ArrayList(items);
        requiredItems = new ArrayList(required);
        List newSelection = new ArrayList();
        addMissing(newSelection, selected);
        addMissing(newSelection, required);
        addMissing(allItems, newSelection);
        if (fixedOrder) {
            Collections.sort(newSelection, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return allItems.indexOf(o1) - allItems.indexOf(o2);
                }
            });
        }
        selectedItemsModel.clear();
        selectedItemsModel.addAll(newSelection);
        updateViewableAvailableItems();
        width.reset();
        setListsWidths();
        updateActions();
    }

    public void setAvailableItemsTitle(String title) {
        availableTitle.setText(title);
    }

    public void setSelectedItemsTitle(String title) {
        selectedTitle.setText(title);
    }

    /**
     * Sets which available items are shown; null shows them all. Takes effect on the next
     * {@link #updateViewableAvailableItems()}.
     *
     * @param filter the filter or null
     */
    public void setSelectionFilter(SelectionFilter filter) {
        selectionFilter = filter;
    }

    /**
     * Refills the available list: every item not selected, in master order, through the filter.
     */
    public void updateViewableAvailableItems() {
        List notSelected = new ArrayList();
        for (Iterator it = allItems.iterator(); it.hasNext();) {
            Object item = it.next();
            if (!selectedItemsModel.contains(item)) {
                notSelected.add(item);
            }
        }
        Collection shown = selectionFilter == null ? notSelected : selectionFilter.filterItems(notSelected);
        availableItemsModel.clear();
        availableItemsModel.addAll(shown);
        updateActions();
    }

    /**
     * @param item an item
     * @return the text the available list shows for the item
     */
    public String getAvailableDisplayText(Object item) {
        Component c = availableList.getCellRenderer().getListCellRendererComponent(
                availableList, item, availableItemsModel.indexOf(item), false, false);
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        return String.valueOf(item);
    }

    /**
     * Gives both lists the same fixed cell width: the widest rendered item of either list or list
     * title, at least the width already raised into {@link #width} (which a subclass may raise
     * before calling this).
     */
    protected void setListsWidths() {
        width.raiseWidth(MIN_LIST_WIDTH);
        width.raiseWidth(availableTitle.getPreferredSize().width);
        width.raiseWidth(selectedTitle.getPreferredSize().width);
        for (Iterator it = allItems.iterator(); it.hasNext();) {
            Object item = it.next();
            width.raiseWidth(renderedWidth(availableList, item));
            width.raiseWidth(renderedWidth(selectedList, item));
        }
        availableList.setFixedCellWidth(width.getWidth());
        selectedList.setFixedCellWidth(width.getWidth());
        revalidate();
    }

    // ---------------------------------------------------------------- moving items

    private void addSelectedItems() {
        Object[] items = availableList.getSelectedValues();
        if (items.length == 0) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            selectedItemsModel.add(fixedOrder ? masterOrderPosition(items[i]) : selectedItemsModel.size(), items[i]);
        }
        updateViewableAvailableItems();
        selectInList(selectedList, items);
        fireStateChanged();
    }

    private void removeSelectedItems() {
        Object[] items = selectedList.getSelectedValues();
        if (!canRemove(items)) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            selectedItemsModel.remove(items[i]);
        }
        updateViewableAvailableItems();
        selectInList(availableList, items);
        fireStateChanged();
    }

    private void moveSelectedItems(int step) {
        int[] indices = selectedList.getSelectedIndices();
        if (!canMove(indices, step)) {
            return;
        }
        Object[] items = selectedList.getSelectedValues();
        // move the row next to the block first, so that the block keeps its shape
        if (step < 0) {
            Object displaced = selectedItemsModel.remove(indices[0] - 1);
            selectedItemsModel.add(indices[indices.length - 1], displaced);
        } else {
            Object displaced = selectedItemsModel.remove(indices[indices.length - 1] + 1);
            selectedItemsModel.add(indices[0], displaced);
        }
        selectInList(selectedList, items);
        fireStateChanged();
    }

    private boolean canRemove(Object[] items) {
        if (items.length == 0 || selectedItemsModel.size() - items.length < minRequired) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (requiredItems.contains(items[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean canMove(int[] indices, int step) {
        if (fixedOrder || indices.length == 0 || indices[indices.length - 1] - indices[0] + 1 != indices.length) {
            return false;
        }
        return step < 0 ? indices[0] > 0 : indices[indices.length - 1] < selectedItemsModel.size() - 1;
    }

    private int masterOrderPosition(Object item) {
        int rank = allItems.indexOf(item);
        for (int i = 0; i < selectedItemsModel.size(); i++) {
            if (allItems.indexOf(selectedItemsModel.get(i)) > rank) {
                return i;
            }
        }
        return selectedItemsModel.size();
    }

    private static void selectInList(JList list, Object[] items) {
        list.clearSelection();
        for (int i = 0; i < items.length; i++) {
            int index = ((ListDataModel) list.getModel()).indexOf(items[i]);
            if (index >= 0) {
                list.addSelectionInterval(index, index);
            }
        }
    }

    private static void addMissing(List target, List items) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            Object item = it.next();
            if (!target.contains(item)) {
                target.add(item);
            }
        }
    }

    private static int renderedWidth(JList list, Object item) {
        ListCellRenderer renderer = list.getCellRenderer();
        return renderer.getListCellRendererComponent(list, item, -1, false, false).getPreferredSize().width;
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        Object[] listeners = changeListeners.getListeners(ChangeListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((ChangeListener) listeners[i]).stateChanged(event);
        }
    }

    // ---------------------------------------------------------------- building

    private void createActions() {
        addAction = new AbstractAction(I18n.getInstance().getString("UI.Add")) {
            public void actionPerformed(ActionEvent e) {
                addSelectedItems();
            }
        };
        removeAction = new AbstractAction(I18n.getInstance().getString("UI.Remove")) {
            public void actionPerformed(ActionEvent e) {
                removeSelectedItems();
            }
        };
        moveUpAction = new AbstractAction(I18n.getInstance().getString("UI.MoveUp")) {
            public void actionPerformed(ActionEvent e) {
                moveSelectedItems(-1);
            }
        };
        moveDownAction = new AbstractAction(I18n.getInstance().getString("UI.MoveDown")) {
            public void actionPerformed(ActionEvent e) {
                moveSelectedItems(1);
            }
        };
    }

    private void installListeners() {
        ListSelectionListener updater = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateActions();
            }
        };
        availableList.addListSelectionListener(updater);
        selectedList.addListSelectionListener(updater);
        // a new renderer may draw the items wider or narrower
        PropertyChangeListener rendererListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                width.reset();
                setListsWidths();
            }
        };
        availableList.addPropertyChangeListener("cellRenderer", rendererListener);
        selectedList.addPropertyChangeListener("cellRenderer", rendererListener);
        availableList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEnabled()) {
                    addSelectedItems();
                }
            }
        });
        selectedList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEnabled()) {
                    removeSelectedItems();
                }
            }
        });
    }

    private void updateActions() {
        boolean enabled = isEnabled();
        addAction.setEnabled(enabled && !availableList.isSelectionEmpty());
        removeAction.setEnabled(enabled && canRemove(selectedList.getSelectedValues()));
        int[] indices = selectedList.getSelectedIndices();
        moveUpAction.setEnabled(enabled && canMove(indices, -1));
        moveDownAction.setEnabled(enabled && canMove(indices, 1));
    }

    private void layoutChooser() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        add(availableTitle, c);
        c.gridx = 2;
        add(selectedTitle, c);

        c.gridy = 1;
        c.gridx = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        add(new JScrollPane(availableList), c);
        c.gridx = 2;
        add(new JScrollPane(selectedList), c);

        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 1;
        add(createButtonColumn(new Action[] {addAction, removeAction}), c);
        if (!fixedOrder) {
            c.gridx = 3;
            add(createButtonColumn(new Action[] {moveUpAction, moveDownAction}), c);
        }
    }

    private static JPanel createButtonColumn(Action[] actions) {
        JPanel panel = new JPanel(new GridLayout(actions.length, 1, 0, 5));
        for (int i = 0; i < actions.length; i++) {
            panel.add(new JButton(actions[i]));
        }
        return panel;
    }

    /**
     * Enables or disables the lists and buttons with the chooser.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        availableList.setEnabled(enabled);
        selectedList.setEnabled(enabled);
        updateActions();
    }

    /**
     * Draws required items of the selected list with the required icon.
     */
    private class RequiredItemRenderer extends DefaultListCellRenderer {
        private Icon requiredIcon;

        RequiredItemRenderer(Icon requiredIcon) {
            this.requiredIcon = requiredIcon;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (requiredIcon != null && requiredItems.contains(value)) {
                setIcon(requiredIcon);
            }
            return this;
        }
    }
}
