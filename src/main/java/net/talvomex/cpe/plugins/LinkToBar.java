/*
 * Builds a small centred toolbar of edit, add, remove and configure buttons that act on a source
 * list element, using the values selected in a SelectableComponent to find matching rows. Edit,
 * add and remove wrap the name and icon of the list controller's own actions but run the local
 * handlers instead. updateButtonState recomputes every action's enablement whenever the selection
 * or the panel's enabled flag changes. Selected values are matched to rows by comparing them with
 * each row's attribute named by the instance's list attribute name, and the edit and add handlers
 * make this panel the controller's opening component for the duration of the call.
 */
package net.talvomex.cpe.plugins;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cpe.ExceptionHandlingAction;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.EditVetoDialogHandlerStrategy;
import net.talvomex.cpe.view.IconManager;
import net.talvomex.cpe.view.KeyStrokeDialog;
import net.talvomex.cpe.view.ListPolicyElementController;
import net.talvomex.cpe.view.MaxWidthPanel;
import net.talvomex.cpe.view.PolicyElementController;
import net.talvomex.cpe.view.PolicyElementControllerViewport;
import net.talvomex.cpe.view.PolicyElementOptionPane;

public class LinkToBar extends JPanel
{
    /**
     * Edit, add and remove stay null when the controller cannot supply the matching source action,
     * so no button is added for them; configure is always created by createToolBar.
     */
    private Action editAction, addAction, removeAction, configureAction;
    private ListAttributeChooserTypeInstance instance;
    private SelectableComponent selectableComp;

    public LinkToBar(final ListAttributeChooserTypeInstance instance, SelectableComponent selectableComp)
    {
        this.instance = instance;
        this.selectableComp = selectableComp;
        // Selection changes re-run updateButtonState, because edit and remove depend on how many
        // values are selected.
        selectableComp.addUISelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                LinkToBar.this.updateButtonState();
            }
        });
        // createToolBar must run before updateButtonState, which sets configureAction's state
        // without a null check.
        createToolBar();
        updateButtonState();
    }

    private void createToolBar()
    {
        createEditAction();
        createAddAction();
        createRemoveAction();
        createConfigureAction();
        // Glue on both sides of the toolbar keeps it centred horizontally within the panel.
        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        this.add(Box.createHorizontalGlue());
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setRollover(true);
        bar.setBorderPainted(false);
        createButton(bar,editAction);
        createButton(bar,addAction);
        createButton(bar,removeAction);
        createButton(bar,configureAction);
        this.add(bar);
        this.add(Box.createHorizontalGlue());        
    }

    private void createButton(JToolBar bar, final Action action)
    {
        if (action == null) return; //don't know why we'd get null actions, but just in case...              
        // The override lets setEnabled(true) enable the button only while its action is enabled,
        // so enabling the surrounding UI cannot switch on a button whose action is disabled.
        JButton button = new JButton()
        {
            public void setEnabled(boolean b)
            {
                super.setEnabled(b && action.isEnabled());
            }
        };
        // Shows only the icon; the action name still appears through the tooltip and
        // accessibility.
        button.putClientProperty("hideActionText",Boolean.TRUE); 
        button.setAction(action);
        KeyStrokeDialog.overrideEnter(button);
        bar.add(button);
    }

    private void createEditAction()
    {
        Action action = null;
        try
        {
            // A null controller makes this call throw; like any other failure it is shown in a
            // dialog and leaves editAction null.
            action = getListPolicyElementController().getEditAction();
        }
        catch (Exception ex)
        {
            ExceptionHandlingAction.showExceptionDialog(ex,this.getParent());
        }
        if (action == null) return; //don't know why we'd get null actions, but just in case...
        // Reuses the controller's edit label and icon but routes to handleEdit, so the edit runs
        // on the row matching this component's selection.
        editAction = new ExceptionHandlingAction(
          action.getValue(Action.NAME).toString(),
                        (Icon)action.getValue(Action.SMALL_ICON),this)
        {
            public void doAction(ActionEvent e) throws Exception
            {
                handleEdit();
            }
        };
        // The tooltip is replaced with one worded for the list being chosen from.
        editAction.putValue(Action.SHORT_DESCRIPTION,
                            I18n.get("GUI","UI.Exlac.ViewEditList.ToolTip"));
    }

    private void createAddAction()
    {
        Action action = null;
        try
        {
            action = getListPolicyElementController().getAddAction();
        }
        catch (Exception ex)
        {
            ExceptionHandlingAction.showExceptionDialog(ex,this.getParent());
        }
        if (action == null) return; //don't know why we'd get null actions, but just in case...
        // Same pattern as the edit action: label and icon from the controller, behaviour from
        // handleAdd.
        addAction = new ExceptionHandlingAction(
          action.getValue(Action.NAME).toString(),
                        (Icon)action.getValue(Action.SMALL_ICON),this)
        {
            public void doAction(ActionEvent e) throws Exception
            {
                handleAdd();
            }
        };
        addAction.putValue(Action.SHORT_DESCRIPTION,
                           I18n.get("GUI","UI.Exlac.AddToList.ToolTip"));
    }

    private void createRemoveAction()
    {
        Action action = null;
        try
        {
            action = getListPolicyElementController().getRemoveAction();
        }
        catch (Exception ex)
        {
            ExceptionHandlingAction.showExceptionDialog(ex,this.getParent());
        }
        if (action == null) return; //don't know why we'd get null actions, but just in case...
        // Same pattern as the edit action, routed to handleRemove for all selected values.
        removeAction = new ExceptionHandlingAction(
          action.getValue(Action.NAME).toString(),
                        (Icon)action.getValue(Action.SMALL_ICON),this)
        {
            public void doAction(ActionEvent e) throws Exception
            {
                handleRemove();
            }
        };
        removeAction.putValue(Action.SHORT_DESCRIPTION,
                              I18n.get("GUI","UI.Exlac.RemoveFromList.ToolTip"));
    }

    private void createConfigureAction()
    {
        // Not derived from the controller, so it exists even when the controller cannot be
        // obtained; the ellipsis label marks that it opens a dialog.
        configureAction = new ExceptionHandlingAction(
          I18n.getWithEllipse("GUI","UI.Exlac.ConfigureList"),
          IconManager.configureListIcon, this)
        {
            public void doAction(ActionEvent e) throws Exception
            {
                handleConfigure();
            }
        };
        configureAction.putValue(Action.SHORT_DESCRIPTION,
                                 I18n.get("GUI","UI.Exlac.ConfigureList.ToolTip"));
    }
    
    /**
     * Edit needs exactly one selected value and an enabled controller whose table model can edit;
     * remove needs at least one selected value and a controller allowing removal; add ignores the
     * selection; configure only needs the source element to be a list. Example: with two values
     * selected, remove can be enabled while edit stays disabled.
     */
    public void updateButtonState()
    {
        ListPolicyElementController controller = null;
        try
        {
            controller = getListPolicyElementController();
        }
        catch (Exception ex)
        {
            ExceptionHandlingAction.showExceptionDialog(ex,this.getParent());
        }
        List selected = selectableComp.getUISelectedValues();
        if (editAction != null)
        {
            editAction.setEnabled(selected.size() == 1 && controller != null &&
                                  controller.isEnabled() &&
                                  controller.getTableModel().canEdit());
        }
        if (removeAction != null)
        {
            removeAction.setEnabled(!selected.isEmpty() && controller != null &&
                                    controller.isEnabled() && 
                                    controller.shouldAllowRemove());
        }
        if (addAction != null)
        {
            addAction.setEnabled(controller != null && controller.isEnabled() &&
                                 controller.shouldAllowAdd());
        }
        configureAction.setEnabled(controller != null);
    }

    public void setEnabled(boolean b)
    {
        // The action rules depend on the controller, not on this panel's flag, so this only
        // re-evaluates them after the flag changes.
        super.setEnabled(b);
        updateButtonState();
    }
    
    /**
     * Edits only the first selected value's row, in a dialog titled from the controller's
     * single-item title.
     */
    private void handleEdit() throws Exception
    {
        ListPolicyElementController listPolicyElementController = getListPolicyElementController();
        String title = I18n.get("GUI", "UI.OpenEditDialog", listPolicyElementController.getSingleItemTitle());
        List selected = selectableComp.getUISelectedValues();
        if (selected.isEmpty()) return;
        int rowIndex = getMatchingRowIndex(selected.get(0),listPolicyElementController);
        // A value that no longer matches any row gives -1; the buttons are refreshed instead of
        // editing.
        if (rowIndex == -1){updateButtonState();return;}
        JComponent owner = listPolicyElementController.getOpeningComponent();
        // This panel stands in as the opening component for the dialog, and the previous owner is
        // put back afterwards.
        listPolicyElementController.setOpeningComponent(this);
        listPolicyElementController.editElements(
            new EditVetoDialogHandlerStrategy(listPolicyElementController,title), new int[]{rowIndex});
        listPolicyElementController.setOpeningComponent(owner);            
    }

    private void handleAdd() throws Exception
    {
        ListPolicyElementController listPolicyElementController = getListPolicyElementController();
        JComponent owner = listPolicyElementController.getOpeningComponent();
        listPolicyElementController.setOpeningComponent(this);
        // Runs the controller's own add flow, then selects the first added element's value if the
        // instance accepts it.
        List added = listPolicyElementController.handleAdd(this);
        Object value = getValue(added);
        if (value != null) selectableComp.addUISelectedValue(value);
        listPolicyElementController.setOpeningComponent(owner);                      
    }

    /**
     * Reads the list attribute from the first added element's DOM element and returns its value
     * when instance.shouldInclude accepts it. A rejected element clears the passed list in place
     * and returns null; an empty list also returns null.
     */
    private Object getValue(List added)
    {
        if (added.size() > 0)
        {
            PolicyElementController controller = (PolicyElementController)added.get(0);
            PolicyDomAttribute attribute =
            ((CompositePolicyElement)controller.getModel()).getPolicyDomElement().
                getAttribute(instance.getListAttributeName());
            if (instance.shouldInclude(attribute)) return attribute.getValue();
            else added.clear(); 
        }
        return null; 
    }

    /**
     * Maps every selected value to its table row and removes all of them in one controller call.
     * Example: values matching rows 0 and 3 pass {0, 3}. If any value has no matching element, the
     * buttons are refreshed and nothing is removed.
     */
    private void handleRemove() throws Exception
    {
        List rowIndices = new ArrayList();
        ListPolicyElementController listPolicyElementController = getListPolicyElementController();
        List selected = selectableComp.getUISelectedValues();
        if (selected.isEmpty()) return;
        for (Iterator iter = selected.iterator(); iter.hasNext();)
        {
            Object value = iter.next();
            PolicyElement el = getMatchingCompositePolicyElement(value,listPolicyElementController);
            if (el == null){updateButtonState();return;}
            int rowIndex = listPolicyElementController.getTableModel().indexOf(el);
            rowIndices.add(new Integer(rowIndex));
        }
        listPolicyElementController.handleRemove(this, toIntArray(rowIndices), new int[]{});
    }

    /**
     * Unboxes the Integer list into an int array in the same order.
     */
    private int[] toIntArray(List rowIndices)
    {
        int[] indices = new int[rowIndices.size()];
        for (int i=0;i<rowIndices.size();i++)
        {
            indices[i] = ((Integer)rowIndices.get(i)).intValue();
        }
        return indices;
    }

    /**
     * Shows the controller's option dialog, reattaches its content panel to the editor, then
     * forces a check of the external document's policy descriptor. The cast requires the instance
     * to be an ExternalDocumentInstance.
     */
    private void handleConfigure() throws Exception
    {
        ExternalDocumentListener docListener =
        ((ExternalDocumentInstance)instance).getExternalDocumentListener();
        ListPolicyElementController listPolicyElementController = getListPolicyElementController();
        // The parent is captured before the dialog opens, since the dialog can move the content
        // panel out of the editor.
        Container component = listPolicyElementController.getContentPanel().getParent();
        new PolicyElementOptionPane(listPolicyElementController).
        showDialog(this,listPolicyElementController,listPolicyElementController.getTitle());
        resetPanelParent(component,listPolicyElementController);
        instance.getContext().forceCheck(docListener.getPolicyDescriptor());        
    }

    private void resetPanelParent(Container component, ListPolicyElementController listPolicyElementController)
    {
        MaxWidthPanel panel = listPolicyElementController.getContentPanel();
        // With no previous parent there is nowhere to reattach the panel, so nothing is done.
        if (component != null)
        {
            //reparent the panel back to the editor
            component.add(panel,PolicyElementControllerViewport.getControllerConstraints(
                listPolicyElementController));
            //relayout the editor
            component.validate();
        }
    }
    
    /**
     * Returns null when the source element is not a ListPolicyElement; otherwise lastChanceInit is
     * called on the controller before each use.
     */
    private ListPolicyElementController getListPolicyElementController() throws Exception
    {
        PolicyElement parent = instance.getSourceListElement();
        if (!(parent instanceof ListPolicyElement)) return null;
        ListPolicyElementController controller = ((ListPolicyElement)parent).getController(); 
        controller.lastChanceInit();
        return controller; 
    }

    /**
     * Walks the list element's children, all cast to CompositePolicyElement, and returns the
     * element owning the row of the first child whose list attribute equals the selected value, or
     * null. The local variable shadows the field, hence this.instance.
     */
    private PolicyElement getMatchingCompositePolicyElement(Object selectedValue,
                                                            ListPolicyElementController listPolicyElementController)
    {
        Iterator iter = listPolicyElementController.getPolicyElement().getElements();
        while (iter.hasNext())
        {
            CompositePolicyElement element = (CompositePolicyElement)iter.next();
            TypeInstance instance = element.getTypeInstance(this.instance.getListAttributeName());
            if (selectedValue.equals(instance.getValue()))
            {
                return ((CompositePolicyElementDomAdapter)instance.getPolicyDomAttribute().
                        getParentListRowElement()).getElement();
            }
        }
        return null;
    }

    /**
     * Same match over the table model's rows; with duplicate values the first row wins, and -1
     * means no match.
     */
    private int getMatchingRowIndex(Object value, ListPolicyElementController listPolicyElementController)
    {
        for (int i=0;i<listPolicyElementController.getTableModel().getRowCount();i++)
        {
            CompositePolicyElement element = listPolicyElementController.getTableModel().get(i);
            TypeInstance instance = element.getTypeInstance(this.instance.getListAttributeName());
            if (value.equals(instance.getValue())) return i;
        }
        return -1;
    }
    
    public JComponent getComponent(){return this;}

    public void dispose()
    {
        editAction = null;
        addAction = null;
        removeAction = null;
        configureAction = null;
    }
}
