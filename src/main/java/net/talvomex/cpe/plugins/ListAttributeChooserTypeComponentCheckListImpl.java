/*
 * Shows a list-attribute chooser as a list of check boxes inside a titled panel, with an optional
 * link bar stacked beneath it. createComponent builds the list, installs a check-list model bound
 * to the instance, and adds a link bar only when linking is allowed and the source element is a
 * list element with a controller. Values cross the component boundary as comma-joined strings:
 * getValue joins the model's selected items and setValue splits a string into selections before
 * firing a state change. Each model change calls synchronizeModelAndValidate through a change
 * listener. The title panel is created on first use and shared by the list and the link bar.
 */
package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.ExceptionHandlingAction;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.CheckBoxListCellEditor;
import net.talvomex.gui.CheckBoxListCellRenderer;
import net.talvomex.util.StringUtil;

public class ListAttributeChooserTypeComponentCheckListImpl extends TypeComponent implements IListAttributeChooserTypeComponent, SelectableComponent
{
    private JList                 listBox;
    private LinkToBar             linkComponent;
    private boolean                 allowLink;
    private JPanel                titlePanel;

    public ListAttributeChooserTypeComponentCheckListImpl(ListAttributeChooserTypeInstance instance, boolean allowLink)
    {
        super(instance);
        this.allowLink = allowLink;
    }
    
    /**
     * Returns a link bar only when linkAllowed is true and the source element has a controller.
     * Any exception from the check or the construction is shown in a dialog and null is returned,
     * so callers must cope with having no link bar.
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
    
    /**
     * A null source element also returns false here, because instanceof is false for null.
     */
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
     * Builds a vertical box panel on the first call and adds it to getPanel() once. Later calls
     * return the same panel, so children appear top to bottom in the order they are added.
     */
    protected JPanel getTitlePanel()
    {
        if (null == titlePanel)
        {
            titlePanel = new JPanel();
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.Y_AXIS));
            setBorderTitle(titlePanel);
            getPanel().add(titlePanel);            
        }
        
        return titlePanel;
    }
    
    /**
     * A null or empty label leaves the panel without a border.
     */
    private void setBorderTitle(JPanel container)
    {
        String title = relatedInstance.getLabel();
        if (title != null && title.length() > 0)
        {
            container.setBorder(BorderFactory.createTitledBorder(title));
        }
    }
    
    /**
     * Left empty so that no separate label is created; the instance label is shown as the border
     * title instead.
     */
    protected void createPrimaryLabel()
    {
        //
        // No label
        //
    }

    
    /**
     * Order matters here: the list box must exist before setListModel reads its model, and the
     * link bar is added after the scroll pane so that it appears below the list. A link bar that
     * already exists is reused rather than created again.
     */
    protected void createComponent()
    {
        createListBox();
        setListModel();
        if (null == linkComponent)
        {
            linkComponent = createLinkComponent(getInstance(), allowLink);
        }
        
        if (linkComponent != null)
        {
            // Sizing needs linkComponent, so it runs only in this branch.
            setListMaxSize();
            
            getTitlePanel().add(Box.createVerticalStrut(5));
            getTitlePanel().add(linkComponent.getComponent());
        }
    }
    
    protected void createListBox()
    {
        listBox = new JList();
        listBox.setName("List");
        
        // Registering the editor as a mouse listener lets clicks on a row toggle its check box.
        CheckBoxListCellEditor editor = new CheckBoxListCellEditor(listBox);
        listBox.addMouseListener(editor);
        getTitlePanel().add(new JScrollPane(listBox));
        // The cast requires the validation listener to be a FocusListener, otherwise a
        // ClassCastException is thrown; focus changes on the list then drive validation.
        listBox.addFocusListener((FocusListener)this.getValidationListener());
    }
    
    protected void setListModel()
    {
        //
        // Dispose any previous model
        //
        ListModel model = listBox.getModel();
        // On the first call the list still has the default JList model, so nothing is disposed.
        if (model instanceof ListAttributeChooserCheckListModel)
        {
            ((ListAttributeChooserCheckListModel)model).dispose();
        }
        
        //
        // Set new model
        //
        CheckBoxListCellRenderer renderer = new CheckBoxListCellRenderer();
        // The check box renderer draws the box and delegates the item content to this
        // chooser-specific renderer.
        ListAttributeChooserCellRenderer delegate =  new ListAttributeChooserCellRenderer(getInstance());
        renderer.setDelegate(delegate);
        listBox.setCellRenderer(renderer);
                
        model = new ListAttributeChooserCheckListModel(getInstance());
        listBox.setModel(model);
        // Registers a listener on the new model, so each model change calls
        // synchronizeModelAndValidate.
        getModel().addChangeListener(
            new ChangeListener()
            {
                public void stateChanged(ChangeEvent evt) 
                {
                    synchronizeModelAndValidate();
                }
            });    
    }

    private void setListMaxSize()
    {
        // Keeps the width unbounded but caps the height at the preferred height, so the box layout
        // cannot stretch the list vertically. The minimum width is twice the link bar's preferred
        // width; for example, a link bar 80 pixels wide gives a minimum of 160.
        Dimension maxDim = new Dimension(Integer.MAX_VALUE, (int)listBox.getPreferredSize().getHeight());
        listBox.setMaximumSize(maxDim);
        listBox.setMinimumSize(new Dimension((int)linkComponent.getPreferredSize().getWidth() * 2, (int)listBox.getPreferredSize().getHeight()));
    }

    /**
     * Lays the list and the link bar out side by side. Adding them here reparents them, because an
     * AWT component can have only one parent.
     */
    protected Component createListCellEditComponent()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add( listBox);
        
        if (linkComponent != null)
        {
            panel.add(linkComponent.getComponent());
        }

        return panel;
    }

    /**
     * Runs checkExternalDocument on the type before the enabled state changes.
     */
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
     * Does nothing before initialization. The comparison ignores order: [a,b] against [b,a] counts
     * as unchanged, while [a,a] against [a,b] counts as changed because containsAll fails. The
     * selection is cleared and reapplied only when it changed.
     */
    public void refreshChooser()
    {
        if (this.isInitialized())
        {
            ListAttributeChooserCheckListModel model = (ListAttributeChooserCheckListModel)listBox.getModel();
            listBox.invalidate();
            
            List newSelectedValues = getInstance().getValueAsList();
            List currentSelectedValues = model.getSelected();
            boolean selectionChanged = !(newSelectedValues.size() == currentSelectedValues.size() && newSelectedValues.containsAll(currentSelectedValues));
            if (selectionChanged)
            {
                model.clearSelections();
                model.setSelected(getInstance().getValueAsList());
            }
        }
    }

    /**
     * Disposes the model, then the link bar, and finally unregisters this component from its type.
     */
    public void dispose()
    {
        if (listBox != null)
        {
            ListAttributeChooserCheckListModel model = (ListAttributeChooserCheckListModel)listBox.getModel();
            if (model != null)
            {
                model.dispose();
            }
        }
        
        if (linkComponent != null)
        {
            linkComponent.dispose();
            getTitlePanel().remove(linkComponent);
        }
        
        getInstance().getType().removeComponent(this);
    }

    /**
     * For example, selected items x and y give the string "x,y".
     */
    public Object getValue()
    {
        return StringUtil.listToString(getModel().getSelected(), ",");
    }
    
    public void setValue(Object obj)
    {
        // Listeners are notified after the model changes. obj must be non-null because toString()
        // is called on it.
        getModel().setSelected(StringUtil.split(obj.toString(), ","));
        fireStateChanged();
    }

    /**
     * Reads the JList selection, not the model's getSelected() set that getValue uses.
     */
    public List getUISelectedValues()
    {
        return Arrays.asList(listBox.getSelectedValues());
    }
    
    public void addUISelectedValue(Object value)
    {
        // Looks up the row of the value and marks that row selected in the model.
        int index = getModel().indexOf(value);
        getModel().setSelected(index, true);
    }
    
    public void addUISelectionListener(ListSelectionListener listener)
    {
        listBox.addListSelectionListener(listener);
    }
    
    private ListAttributeChooserTypeInstance getInstance()
    {
        return (ListAttributeChooserTypeInstance)relatedInstance;
    }
    
    private ListAttributeChooserCheckListModel getModel()
    {
        return (ListAttributeChooserCheckListModel)(listBox.getModel());
    }
}
