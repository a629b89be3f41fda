package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.ExceptionHandlingAction;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.ComboTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class ListAttributeChooserTypeComponentComboImpl extends ComboTypeComponent implements IListAttributeChooserTypeComponent, SelectableComponent
{
    /**
     * Registered on the related instance in createComponent and removed again in dispose.
     */
    private PolicyDomListenerAdapter instanceListener;
    /**
     * Set by some constructors; otherwise created in createComponent when it is still null.
     */
    private LinkToBar                linkComponent;
    /**
     * Stays false for constructors that take no allowLink argument, so those create no link bar
     * unless one is passed in.
     */
    private boolean                    allowLink;

    /** Creates a new instance of ListAttributeChooserTypeComponentComboImpl */
    public ListAttributeChooserTypeComponentComboImpl(ListAttributeChooserTypeInstance instance, LinkToBar linkComponent)
    {
        // Starts with an empty value list; the real values come from the model installed by
        // setComboModel.
        super(instance, Collections.EMPTY_LIST);
        this.linkComponent = linkComponent;
    }
    
    public ListAttributeChooserTypeComponentComboImpl(ListAttributeChooserTypeInstance instance, boolean allowLink)
    {
        super(instance, Collections.EMPTY_LIST);
        this.allowLink = allowLink;
    }
    
    /**
     * This constructor accepts any TypeInstance, but createComponent, setComboModel and dispose
     * cast it to ListAttributeChooserTypeInstance.
     */
    public ListAttributeChooserTypeComponentComboImpl(TypeInstance instance, ErrorTracker tracker)
    {
        super(instance, tracker, Collections.EMPTY_LIST);
    }
    
    public ListAttributeChooserTypeComponentComboImpl(ListAttributeChooserTypeInstance instance, ErrorTracker tracker, LinkToBar linkComponent)
    {
        super(instance, tracker, Collections.EMPTY_LIST);
        this.linkComponent = linkComponent;
    }
    
    public ListAttributeChooserTypeComponentComboImpl(ListAttributeChooserTypeInstance instance, ErrorTracker tracker, boolean allowLink)
    {
        super(instance, tracker, Collections.EMPTY_LIST);
        this.allowLink = allowLink;
    }
    
    /**
     * Returns a link bar only when linking is allowed and the source has a controller; on an
     * exception it shows a dialog and returns null.
     */
    protected LinkToBar createLinkComponent(ListAttributeChooserTypeInstance instance, boolean linkAllowed)
    {
        try
        {
            if (true == linkAllowed && sourceListHasController(instance))
            {
                return new LinkToBar(instance, this);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandlingAction.showExceptionDialog(ex, getPanel());
        }

        return null;
    }
    
    private boolean sourceListHasController(ListAttributeChooserTypeInstance instance) throws Exception
    {
        PolicyElement sourceElement = instance.getSourceListElement();
        
        if (false == (sourceElement instanceof ListPolicyElement))
        {
            return false;
        }
        
        return ((ListPolicyElement)sourceElement).getController() != null;
    }
    
    /**
     * The superclass must build valuesCombo before setComboModel replaces its model. The link bar
     * follows a horizontal strut so that it sits to the right of the combo.
     */
    protected void createComponent()
    {
        super.createComponent();
        setComboModel();
        
        if (null == linkComponent)
        {
            linkComponent = createLinkComponent((ListAttributeChooserTypeInstance)relatedInstance, allowLink);
        }
        
        if (null != linkComponent)
        {
            setComboboxMaxSize();
            
            getPanel().add(Box.createHorizontalStrut(5));
            getPanel().add(linkComponent.getComponent());
        }
        
        // Whenever the instance item changes, its current value is pushed into the combo through
        // setValue.
        instanceListener = new PolicyDomListenerAdapter()
        {
            public void itemChanged()
            {
                ListAttributeChooserTypeComponentComboImpl.this.setValue(ListAttributeChooserTypeComponentComboImpl.this.relatedInstance.getValue());
            }
        };
            
        relatedInstance.addListener(instanceListener);
    }
    
    protected void setComboModel()
    {
        ComboBoxModel model = valuesCombo.getModel();
        // Disposes only a model this class installed, not the default model the superclass
        // creates.
        if (model instanceof ListAttributeChooserComboModel)
        {
            ((ListAttributeChooserComboModel)model).dispose();
        }
            
        model = new ListAttributeChooserComboModel((ListAttributeChooserTypeInstance)relatedInstance);
        valuesCombo.setModel(model);
        valuesCombo.setRenderer(new ListAttributeChooserCellRenderer((ListAttributeChooserTypeInstance)relatedInstance));
    }
    
    private void setComboboxMaxSize()
    {
        // Caps the height at the combo's preferred height but leaves the width unbounded, so the
        // box layout stretches it only sideways.
        Dimension maxDim = new Dimension(Integer.MAX_VALUE, (int)(valuesCombo.getPreferredSize().getHeight()));
        valuesCombo.setMaximumSize(maxDim);
    }
    
    /**
     * Reparents the combo and link bar into a new horizontal panel for list-cell editing.
     */
    protected Component createListCellEditComponent()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add( valuesCombo);
        
        if (linkComponent != null)
        {
            panel.add(linkComponent.getComponent());
        }
        
        return panel;
    }
    
    protected void internalSetEnabled(boolean bval)
    {
        revalidateInstance();
        super.internalSetEnabled(bval);
    }

    private void revalidateInstance()
    {
        ((ListAttributeChooserTypeInstance)this.relatedInstance).getType().checkExternalDocument();
    }

    /**
     * Acts only after initialization and only when the instance value differs from the current
     * selection. Clearing to null happens with the item listeners detached, so they do not see the
     * intermediate empty state; they are reattached before the real value is set. For example,
     * with "a" selected and instance value "b", listeners see only the change to "b".
     */
    public void refreshChooser()
    {
        if (this.isInitialized())
        {
            ListAttributeChooserComboModel model = (ListAttributeChooserComboModel)valuesCombo.getModel();
            valuesCombo.invalidate();
            
            Object selectedValue = relatedInstance.getValue();
            if (!selectedValue.equals(model.getSelectedItem()))
            {
                ItemListener[] listeners = disableItemListeners();
                model.setSelectedItem(null);
                enableItemListeners(listeners);
                
                model.setSelectedItem(relatedInstance.getValue());
            }
        }
    }

    private void enableItemListeners(ItemListener[] listeners)
    {
        for (int i = 0; i < listeners.length; i++)
        {
            valuesCombo.addItemListener(listeners[i]);
        }
    }

    /**
     * Removes every item listener and returns them so enableItemListeners can restore them.
     */
    private ItemListener[] disableItemListeners()
    {
        ItemListener[] listeners = valuesCombo.getItemListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            valuesCombo.removeItemListener(listeners[i]);
        }
        
        return listeners;
    }

    /**
     * Detaches the instance listener first, so a late item change cannot call setValue during
     * teardown.
     */
    public void dispose()
    {
        relatedInstance.removeListener(instanceListener);
        
        if (valuesCombo != null)
        {
            ListAttributeChooserComboModel model = (ListAttributeChooserComboModel)valuesCombo.getModel();
            if (model != null)
            {
                model.dispose();
            }
        }
        
        if (linkComponent != null)
        {
            linkComponent.dispose();
            getPanel().remove(linkComponent);
        }
        
        ((ListAttributeChooserTypeInstance)relatedInstance).getType().removeComponent(this);
    }

    public Object getValue()
    {
        return super.getValue();
    }

    /**
     * An empty value string means nothing is selected and yields an empty list; "x" yields the
     * single-element list [x].
     */
    public List getUISelectedValues()
    {
        Object selectedValue = getValue();
        if (selectedValue.toString().length() == 0)
        {
            return Collections.EMPTY_LIST;
        }
        
        return Collections.singletonList(selectedValue);
    }
    
    public void addUISelectedValue(Object value)
    {
        setValue(value);
    }
    
    /**
     * Adapts combo item events into ListSelectionEvents with indexes 0 to 0 and no adjusting flag.
     * A combo selection change fires both a deselect and a select item event, so the listener may
     * run twice per change.
     */
    public void addUISelectionListener(final ListSelectionListener listener)
    {
        valuesCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                listener.valueChanged(new ListSelectionEvent(evt.getSource(), 0, 0, false));
            }
            
        });
    }
}
