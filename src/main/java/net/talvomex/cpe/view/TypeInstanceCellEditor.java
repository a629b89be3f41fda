/*
 * Edits a TypeInstance cell in a table through the list-cell edit panel of a TypeComponent, and
 * copies each change into a matching instance in a dependent list. When editing starts, the editor
 * asks the table model's list element for the row to edit and takes the instance from that row. It
 * attaches a listener to that instance. It also looks for a dependent instance through an
 * ExtendedListChangeListener registered on the parent list. While the listener is attached, each
 * itemChanged on the edited instance copies its value into the dependent instance and fires an
 * item-changed event on that instance's list. Stopping or cancelling detaches the listener and
 * marks the edit committed, so the next edit start skips flushing the previous instance.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import net.talvomex.cpe.ExtendedListChangeListener;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TypeInstanceCellEditor extends AbstractCellEditor implements
        TableCellEditor {

    private DependencyManager dependencyManager;

    private ListPolicyElementTableModel tableModel;

    /**
     * The instance actually being edited: the same-named child of the row that the list element
     * returns for editing, which need not be the object the table passed in.
     */
    private TypeInstance editingInstance;

    /**
     * Stays null when the parent list has no ExtendedListChangeListener or the lookup failed; in
     * that case edits are not copied anywhere.
     */
    private TypeInstance dependentInstance;

    /**
     * Attached to editingInstance only between the start of an edit and commitEdit, and forwards
     * itemChanged to updateDependantInstance.
     */
    private PolicyDomListener instanceListener;

    /**
     * True after stop or cancel, meaning the listener is already detached, so cacheEditingInstance
     * must not sync or detach the previous instance a second time.
     */
    private boolean editComitted = false;

    public TypeInstanceCellEditor(DependencyManager dependencyManager,
            ListPolicyElementTableModel tableModel) {
        this.dependencyManager = dependencyManager;
        this.tableModel = tableModel;
        instanceListener = new PolicyDomListenerAdapter() {
            public void itemChanged() {
                updateDependantInstance();
            }
        };

    }

    /**
     * Always null, so the table receives no value from this editor; the edit is carried by the
     * TypeComponent and its validation listener instead.
     */
    public Object getCellEditorValue() {
        return null;
    }

    /**
     * Order matters: the editing instance must be cached before the dependent lookup, because that
     * lookup reads the editing instance's parent row and name.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        // Precondition: the cell value must be a TypeInstance, otherwise the cast throws
        // ClassCastException.
        cacheEditingInstance((TypeInstance) value);
        cacheDependantInstance(table);

        // Inform table model that editing has started
        tableModel.cellEditingStarted(editingInstance);

        TypeComponent listCellEditTypeComponent = editingInstance
                .getListCellEditTypeComponent(dependencyManager);

        // Loads the current model value into the component before it is shown, and gives it the
        // table's selection colours so the editor matches the selected row.
        listCellEditTypeComponent.refreshFromModel();
        listCellEditTypeComponent
                .setEditColors(table.getSelectionForeground(), table.getSelectionBackground());
        Component listCellEditPanel = listCellEditTypeComponent
                .getListCellEditPanel();

        // Hands this editor to the component's validation listener, so the listener can reach the
        // editor that currently shows it.
        listCellEditTypeComponent.getValidationListener().setCellEditor(this);

        return listCellEditPanel;
    }

    /**
     * If the previous edit was never stopped or cancelled, its GUI state is flushed to the model
     * and its listener removed first, so an unfinished edit is not lost and the old instance no
     * longer copies changes into the dependent instance.
     */
    private void cacheEditingInstance(TypeInstance instanceToEdit) {

        // We will not be editing any other instance - flush out gui editing to
        // model for last edited instance
        if (editingInstance != null && !editComitted) {
            editingInstance
                    .getListCellEditTypeComponent(dependencyManager)
                    .getValidationListener()
                    .syncModelAndGui();
            editingInstance.removeListener(instanceListener);
        }
            
        //find the editing instance
        editingInstance = getEditingInstance(instanceToEdit);
        // Resets the flag so the new instance counts as uncommitted until stop or cancel.
        editComitted = false;
        editingInstance.addListener(instanceListener);

    }

    /**
     * Stop and cancel both go through commitEdit, which only detaches the listener; cancelling
     * does not undo values already copied to the dependent instance.
     */
    public boolean stopCellEditing() {
        commitEdit();
        return super.stopCellEditing();
    }
    
    public void cancelCellEditing () {
        commitEdit();
        super.cancelCellEditing();
    }

    /**
     * Safe to call before any edit has started, because it checks editingInstance for null first.
     */
    private void commitEdit() {
        if (editingInstance != null) {
            editingInstance.removeListener(instanceListener);
            editComitted = true;
        }
    }

    /**
     * Finds the relative name of the instance inside its own parent row, then looks up the child
     * with that name in the row returned by getRowElementToEdit. For example, for child name n in
     * row R, where that call returns R', the result is R'.getChildElement(n).
     */
    private TypeInstance getEditingInstance(TypeInstance instanceToEdit) {

        CompositePolicyElement parentListRowElement = instanceToEdit
                .getParentListRowElement();

        CompositePolicyElement rowElement = tableModel.getLpe()
                .getRowElementToEdit(parentListRowElement);

        return (TypeInstance) rowElement.getChildElement(parentListRowElement
                .getRelativeNameForChild(instanceToEdit));
    }

    /**
     * Checks every list change listener of the parent list; if more than one is an
     * ExtendedListChangeListener, the last one found decides the target list. Any dependent
     * instance from the previous edit is cleared first.
     */
    private void cacheDependantInstance(Component comp) {
        dependentInstance = null;
        ListPolicyElement targetLpe = null;
        CompositePolicyElement parentRow = editingInstance.getParentListRowElement();
        
        // Assumes the parent of a list row is a ListPolicyElement.
        Iterator listeners = ((ListPolicyElement) parentRow.getParent()).getListChangeListeners();
        while(listeners.hasNext()) {
            Object listener = listeners.next();
            
            if (listener instanceof ExtendedListChangeListener) {
                targetLpe = ((ExtendedListChangeListener)listener).getExtendedListPolicyElement();
            }
        }
        
        if (targetLpe != null) {
            // The relative path is the editing instance's full name with the row's full name
            // removed. replaceFirst treats the row name as a regular expression, so regex
            // metacharacters in it affect what gets removed.
            String relativePath = editingInstance.getFullyQualifiedName().replaceFirst(parentRow.getFullyQualifiedName(), "");
            Exception exception = null;
            try {
                Element fullElement =  parentRow.getXmlElement();
                
                // Adjusts the names in the row's XML element for the target list, using the row
                // name, so the element can be matched against the rows of the target list.
                ExtendedListChangeListener.modifyNames(fullElement, parentRow.getName(), targetLpe);
                CompositePolicyElement targetRow = targetLpe.getMatchingCompositePolicyElementFromParent(fullElement);
                dependentInstance = (TypeInstance) targetRow.getChildElement(relativePath);
                
                
            } catch (JDOMException e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            } finally {
                // After an XML or IO failure the dependent instance stays null, so later edits are
                // not copied, and a dialog shows the target path and the source prefix.
                if (exception != null) {
                    ThreeTabbedExceptionDialog.showDialog(comp,
                            I18n.getEx("UI.ExtendedList.CellEdit.UpdateFailed.Title"),
                            I18n.getEx("UI.ExtendedList.CellEdit.UpdateFailed.Message"),
                            I18n.getEx("UI.ExtendedList.CellEdit.UpdateFailed.DetailMessage",
                                targetLpe.getNameMappingPrefix() + relativePath, editingInstance.getNameMappingPrefix()),
                            exception);
                    targetLpe = null;
                }
            }
        }
    }

    /**
     * If the new value fails validation, the dependent instance keeps its old value and no event
     * is fired. The old key is needed because fireItemChanged must locate the row as it was before
     * setValue.
     */
    private void updateDependantInstance() {
    
        if (dependentInstance != null) {
            try {
                CompositePolicyElement parent = dependentInstance.getParentListRowElement();
                
                //remember the row's key before the value changes
                Object key = parent.getKey();
                
                dependentInstance.setValue(editingInstance.getValue());
                
                ((ListPolicyElement)parent.getParent()).fireItemChanged(parent, key);
                
            } catch(ValidationException ignore) {
                // just don't update
            }
        }
        
    }
}
