package net.talvomex.gui;

import javax.swing.ComboBoxModel;

/**
 * A ListDataModel that a JComboBox can show. Like a DefaultComboBoxModel, it shows its first item
 * while no item, or an item no longer in the list, is selected.
 */
public class ComboDataModel extends ListDataModel implements ComboBoxModel
{
    Object selectedItem;

    /**
     * Creates an empty model.
     */
    public ComboDataModel()
    {
        super();
    }

    /**
     * @param anItem - the item to select.
     */
    public void setSelectedItem(Object anItem)
    {
        selectedItem = anItem;
        fireContentsChanged(this, -1, -1);
    }

    /**
     * @return the selected item; the first item if none in the list is selected; <b>null</b> if
     *         the list is empty.
     */
    public Object getSelectedItem()
    {
        if ((selectedItem == null || indexOf(selectedItem) < 0) && size() > 0)
            return get(0);
        return selectedItem;
    }
}
