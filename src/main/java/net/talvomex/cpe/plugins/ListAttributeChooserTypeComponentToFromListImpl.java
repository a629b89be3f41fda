/*
 * Shows a list-attribute chooser as an ordered selection chooser wrapped in a searchable chooser,
 * placed in a titled border-layout panel with an optional link bar along the bottom. The chooser
 * reports to the validation listener as an ActionListener, which createValidationListener
 * supplies. Values cross the component boundary as comma-joined strings, and refreshChooser
 * reloads the chooser from the instance's value list.
 */
package net.talvomex.cpe.plugins;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.talvomex.cpe.ExceptionHandlingAction;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.typecomponent.ValidationListener;
import net.talvomex.cpe.typecomponent.ValidationListenerActionImpl;
import net.talvomex.gui.SearchableOrderedSelectionChooser;
import net.talvomex.util.StringUtil;

public class ListAttributeChooserTypeComponentToFromListImpl extends TypeComponent implements IListAttributeChooserTypeComponent
{
    private ListAttributeSelectionChooser chooser;
    private LinkToBar                     linkComponent;
    private boolean                         allowLink;
    private JPanel                        titlePanel;
    
    /**
     * Lower bound, in pixels, on the chooser's minimum width.
     */
    private static final int               MIN_WIDTH = 100;

    public ListAttributeChooserTypeComponentToFromListImpl(ListAttributeChooserTypeInstance instance, boolean allowLink)
    {
        super(instance);
        this.allowLink = allowLink;
    }
    
    /**
     * The link bar is bound to the chooser rather than to this component, so it must be created
     * after the chooser; createComponent keeps that order.
     */
    protected LinkToBar createLinkComponent(ListAttributeChooserTypeInstance instance, boolean linkAllowed)
    {
        try
        {
            if (true == linkAllowed && sourceListHasController(instance))
            {
                return new LinkToBar(instance, chooser);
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
     * Created on the first call and added to getPanel() once; the chooser goes in the centre and
     * the link bar goes south.
     */
    protected JPanel getTitlePanel()
    {
        if (null == titlePanel)
        {
            titlePanel = new JPanel(new BorderLayout(5, 5));
            setBorderTitle(titlePanel);
            getPanel().add(titlePanel);            
        }
        
        return titlePanel;
    }
    
    private void setBorderTitle(JPanel container)
    {
        String title = relatedInstance.getLabel();
        if (title != null && title.length() > 0)
        {
            container.setBorder(BorderFactory.createTitledBorder(title));
        }
    }
    
    /**
     * Left empty because the label is shown as the panel's border title.
     */
    protected void createPrimaryLabel()
    {
        //
        // No label
        //
    }
    
    protected void createComponent()
    {
        // The ActionListener cast relies on createValidationListener returning a
        // ValidationListenerActionImpl.
        chooser = new ListAttributeSelectionChooser(getInstance(), (ActionListener)getValidationListener());
        chooser.setName("Chooser");
        
        SearchableOrderedSelectionChooser searchAndOrder = new SearchableOrderedSelectionChooser(chooser);
        
        getTitlePanel().add(searchAndOrder, BorderLayout.CENTER);
        
        if (null == linkComponent)
        {
            linkComponent = createLinkComponent(getInstance(), allowLink);
        }
        
        if (linkComponent != null)
        {
            getTitlePanel().add(linkComponent.getComponent(), BorderLayout.SOUTH);
        }
        
        // The minimum width is the larger of MIN_WIDTH and the link bar's preferred width. For
        // example, a 240-pixel link bar gives 240, and with no link bar the result is 100.
        chooser.setMinWidth((int)Math.max(MIN_WIDTH, (linkComponent != null ? linkComponent.getPreferredSize().getWidth() : 0)));
    }

    /**
     * Reparents the chooser itself, without the search wrapper, into a new panel for list-cell
     * editing.
     */
    protected Component createListCellEditComponent()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(chooser, BorderLayout.CENTER);
        
        if (linkComponent != null)
        {
            panel.add(linkComponent.getComponent(), BorderLayout.SOUTH);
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
        this.getInstance().getType().checkExternalDocument();
    }

    /**
     * Before initialization the chooser does not exist, so nothing is reloaded.
     */
    public void refreshChooser()
    {
        if (this.isInitialized())
        {
            chooser.reloadValues(getInstance().getValueAsList());
        }
    }

    /**
     * Requires createComponent to have run, because chooser is otherwise null.
     */
    public void dispose()
    {
        chooser.dispose();
        
        if (linkComponent != null)
        {
            linkComponent.dispose();
            getTitlePanel().remove(linkComponent);
        }
        
        getInstance().getType().removeComponent(this);
    }
    
    protected ValidationListener createValidationListener(TypeInstance instance)
    {
        return new ValidationListenerActionImpl(this, instance);
    }

    public Object getValue()
    {
        // For example, selected items x and y give "x,y".
        return StringUtil.listToString(chooser.getSelectedItems(), ",");
    }
    
    public void setValue(Object obj)
    {
        // Listeners are notified after the chooser reloads. obj must be non-null because
        // toString() is called on it.
        chooser.reloadValues(StringUtil.split(obj.toString(), ","));
        fireStateChanged();
    }
    
    private ListAttributeChooserTypeInstance getInstance()
    {
        return (ListAttributeChooserTypeInstance)relatedInstance;
    }
}
