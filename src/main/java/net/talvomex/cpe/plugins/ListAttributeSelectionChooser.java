/*
 * Swing two-list chooser for a ListAttributeChooserTypeInstance, where both the available and
 * selected lists use a SortedListDataModel built on the instance and share one cell renderer. Two
 * listeners keep it in step with the model. A source list change syncs the GUI with the model and
 * reloads while keeping the current selection, and a change to the instance reloads from its
 * stored value. reloadValues fetches the sorted available values and drops any selected entry that
 * is no longer among them, and dispose detaches both listeners.
 */
package net.talvomex.cpe.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.OrderedSelectionChooser;
import net.talvomex.gui.SortedListDataModel;

public class ListAttributeSelectionChooser extends OrderedSelectionChooser
    implements SelectableComponent {
    private ListAttributeChooserTypeInstance typeInstance;

    /**
     *  The minimum width of the view component
     */
    private int minWidth;
    private PolicyDomListener sourceListListener;
    private PolicyDomListenerAdapter instanceListener;

    public ListAttributeSelectionChooser(final ListAttributeChooserTypeInstance tip,
        final ActionListener actionListener) {
        super(Collections.EMPTY_LIST, Collections.EMPTY_LIST,
            Collections.EMPTY_LIST, true, 0, null,
            new ListDataModelFactory() {
                protected ListDataModel createAvailableListDataModel() {
                    return new SortedListDataModel(tip);
                }

                protected ListDataModel createSelectedListDataModel() {
                    return new SortedListDataModel(tip);
                }
            });
        // When a listener is given, each chooser change event is forwarded to it as an ActionEvent
        // with id 0 and the event's toString as the command.
        if (actionListener != null) {
            addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent event) {
                        actionListener.actionPerformed(new ActionEvent(event.getSource(),
                                0, event.toString()));
                    }
                });
        }

        this.typeInstance = tip;
        this.minWidth = minWidth;
        // Listeners are installed only after typeInstance is assigned, because both of them read
        // it.
        installListeners();

        ListAttributeChooserCellRenderer cellRenderer = new ListAttributeChooserCellRenderer(tip);
        availableList.setCellRenderer(cellRenderer);
        selectedList.setCellRenderer(cellRenderer);
        setSelectedItemsTitle(I18n.get("GUI", "UI.Selected"));
    }

    public void setMinWidth(int w) {
        minWidth = w;
    }

    protected void setListsWidths() {
        // The shared width is raised to at least minWidth before the base class sets the list
        // widths.
        width.raiseWidth(minWidth);
        super.setListsWidths();
    }

    private void installListeners() {
        this.sourceListListener = new PolicyDomListenerAdapter() {
            public void itemChanged() {
                typeInstance.getValidationListener().syncGuiWithModel();
                // A copy is passed because reloadValues calls retainAll on its argument and would
                // otherwise change the live selected model.
                reloadValues(new ArrayList(selectedItemsModel));
            }
        };
        typeInstance.getType().addListenerToSourceList(sourceListListener);

        instanceListener = new PolicyDomListenerAdapter() {
            public void itemChanged() {
                reloadValues(typeInstance.getValueAsList());
            }
        };

        typeInstance.addListener(instanceListener);
    }

    public List getSelectedItems() {
        // Returns the live selected model rather than a copy.
        return selectedItemsModel;
    }

    // Implement SelectableComponent..!!
    public List getUISelectedValues() {
        // Highlighted rows of both lists are merged, with those of the available list first.
        List aux = new ArrayList(Arrays.asList(availableList.getSelectedValues()));
        aux.addAll(Arrays.asList(selectedList.getSelectedValues()));
        return aux;
    }

    public void addUISelectedValue(Object value) {
        List list = new ArrayList(getSelectedItems());
        list.add(value);
        // The value is added to a copy and then reloaded, so it is dropped again if it is not
        // among the available values.
        reloadValues(list);
    }

    public void addUISelectionListener(ListSelectionListener listSelectionListener) {
        availableList.addListSelectionListener(listSelectionListener);
        selectedList.addListSelectionListener(listSelectionListener);
    }
    // ends Implement SelectableComponent..!!

    protected void reloadValues(List selectedValues) {
        List newValues = typeInstance.getType().getSortedAvailableValues(typeInstance);
        // retainAll changes the caller's list in place: selected [a, x] with available [a, b]
        // becomes [a].
        selectedValues.retainAll(newValues);
        setItems(newValues, selectedValues, Collections.EMPTY_LIST);
    }

    public void dispose() {
        typeInstance.getType().removeListenerFromSourceList(sourceListListener);
        typeInstance.removeListener(instanceListener);
    }
}
