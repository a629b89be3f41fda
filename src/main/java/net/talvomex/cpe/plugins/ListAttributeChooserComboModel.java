/*
 * Combo box model listing the instance's sorted available values and holding the selection
 * separately, so the selected item need not appear in the list. A source list change resyncs the
 * validation GUI and fires changed and added events over the whole range. dispose must be called
 * to unregister the source list listener.
 */
package net.talvomex.cpe.plugins;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;

public class ListAttributeChooserComboModel extends AbstractListModel implements ComboBoxModel
{
    private ListAttributeChooserTypeInstance instance;
    private PolicyDomListener sourceListListener;
    private Object selectedItem;
    
    public ListAttributeChooserComboModel(ListAttributeChooserTypeInstance instance)
    {
        this.instance = instance;
        //we're assuming we'll always have a source list
        sourceListListener = new PolicyDomListenerAdapter()
        {
            public void itemChanged()
            {
                ListAttributeChooserComboModel.this.instance.getValidationListener().syncGuiWithModel();
                fireContentsChanged(this,0,getLastIndex());
                fireIntervalAdded( this, 0, getLastIndex());
            }
        };
        this.instance.getType().addListenerToSourceList(sourceListListener);
    }

    public int getSize() {return instance.getSortedAvailableValues().size();}
    private int getLastIndex(){return Math.max(0,getSize()-1);}
    public Object getElementAt(int index) {return instance.getSortedAvailableValues().get(index);}

    /**
     * Fires only on a real change, null-safe: null to null, or to an equal value, fires nothing,
     * while a value to null does fire.
     */
    public void setSelectedItem(Object selection)
    {
        if ((selectedItem != null && !selectedItem.equals(selection)) ||
            (selectedItem == null && selection != null))
        {
            selectedItem = selection;
            fireContentsChanged(this, 0, getLastIndex());
        }
    }

    public Object getSelectedItem() {return selectedItem;}

    public void dispose()
    {
        instance.getType().removeListenerFromSourceList(sourceListListener);
    }
}
