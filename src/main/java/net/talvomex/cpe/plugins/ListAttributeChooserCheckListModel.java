/*
 * Check-box list model whose entries are the instance's available values in sorted order, kept
 * current by two listeners. A change in the source list resyncs the validation GUI and repaints
 * every row, while a change in the instance's own value reapplies its value list as the checked
 * set. Toggling a single entry notifies the registered ChangeListeners. dispose must be called to
 * unregister both listeners added in the constructor.
 */
package net.talvomex.cpe.plugins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.gui.CheckBoxListDataModel;

public class ListAttributeChooserCheckListModel extends CheckBoxListDataModel
{
    private ListAttributeChooserTypeInstance instance;
    private PolicyDomListener sourceListListener;
    private PolicyDomListenerAdapter instanceListener;
    private List changeListeners = new ArrayList();
    
    public ListAttributeChooserCheckListModel(ListAttributeChooserTypeInstance instance)
    {
        this.instance = instance;
        //we're assuming we'll always have a source list
        sourceListListener = new PolicyDomListenerAdapter()
        {
            public void itemChanged()
            {
                ListAttributeChooserCheckListModel.this.instance.getValidationListener().syncGuiWithModel();
                fireContentsChanged(this,0,getLastIndex()); 
            }
        };
        this.instance.getType().addListenerToSourceList(sourceListListener);
        instanceListener = new PolicyDomListenerAdapter()
        {
            public void itemChanged()
            {
                setSelected(ListAttributeChooserCheckListModel.this.instance.getValueAsList());
            }
        };
        this.instance.addListener(instanceListener);
    }

    public void addChangeListener(ChangeListener listener) {changeListeners.add(listener);}
    public void removeChangeListener(ChangeListener listener) {changeListeners.remove(listener);}
    private void fireChangeEvent()
    {
        ChangeEvent event = new ChangeEvent(this);
        for (Iterator iter = changeListeners.iterator(); iter.hasNext();)
        {
            ChangeListener listener = (ChangeListener)iter.next();
            listener.stateChanged(event);
        }
    }
    
    /**
     * size counts the same available values that get and indexOf read in sorted order.
     */
    public Object get(int index){return instance.getType().getSortedAvailableValues(instance).get(index);}
    public int size() {return instance.getType().getAvailableValues(instance).size();}
    public int indexOf(Object object) {return instance.getType().getSortedAvailableValues(instance).indexOf(object);}

    /**
     * Clamped to 0 so an empty list still fires a valid range of 0 to 0.
     */
    private int getLastIndex(){return Math.max(0,getSize()-1);}

    /**
     * Only per-index toggles notify change listeners; setSelected(List) does not.
     */
    public void setSelected(int index, boolean selected)
    {
        super.setSelected(index, selected);
        fireChangeEvent();
    }

    public void setSelected(List values)
    {
        // Drops values no longer offered before checking the rest; retainAll changes the caller's
        // list in place.
        values.retainAll(instance.getType().getAvailableValues(instance));
        super.setSelected(values);
    }

    public void dispose()
    {
        instance.getType().removeListenerFromSourceList(sourceListListener);
        instance.removeListener(instanceListener);
    }
}
