/*
 * Swing table model that mirrors a ListPolicyElement. rowList holds one ListRow per displayed
 * CompositePolicyElement, and add, remove and move change the backing element first, then rowList,
 * then fire the matching table event. refreshFromModel rebuilds rowList from the backing element's
 * displayable elements, and each cell value comes from the ListRow for that row. Column data comes
 * from ColumnHeadings. Permission queries go to the backing element, with the readOnly flag
 * vetoing add, edit and delete. Mutex booleans are cleared through the backing element, using the
 * instance remembered per name.
 */
package net.talvomex.cpe.view;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import net.talvomex.cpe.CollectionsUtil;
import net.talvomex.cpe.RelativeUrlTranslator;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.MultipleCompositePolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.util.RowIdTableModel;

import org.jdom.JDOMException;

public class ListPolicyElementTableModel extends AbstractTableModel implements RowIdTableModel, SelectionTrackable {
    private ListPolicyElement backingPolicyElement;

    /**
     * Table rows in display order: index i is table row i and holds a ListRow wrapping the element
     * shown there, so it must stay in step with the backing element's order.
     */
    private List rowList = new ArrayList();

    private ColumnHeadings columnHeadings;

    private RelativeUrlTranslator translator;

    private LinkManager linkManager;

    private DependencyManager dependencyManager;

    /**
     * Maps a TypeInstance name to the last instance of that name whose cell editing started;
     * clearMutex reads it.
     */
    private Map previousMutexInstances = new HashMap();

    /**
     * Once setReadOnly sets it, it stays true; nothing in this class resets it.
     */
    private boolean readOnly;

    public ListPolicyElementTableModel(ListPolicyElement backingPolicyElement, RelativeUrlTranslator translator,
            LinkManager linkManager, DependencyManager dependencyManager) {
        this.backingPolicyElement = backingPolicyElement;
        this.translator = translator;
        this.linkManager = linkManager;
        this.dependencyManager = dependencyManager;
        // Fills rowList and fires one insert per row. No listener can have registered yet inside
        // the constructor, so these events reach no one.
        refreshFromModel();
        columnHeadings = new ColumnHeadings(this.backingPolicyElement);
    }

    public CompositePolicyElement get(int row) {
        ListRow listRow = (ListRow) rowList.get(row);
        return listRow.getElement();
    }

    public Object getIdentityAt(int row) {
        return get(row);
    }

    /**
     * Compares by reference, so an equal but distinct element is not found. Returns -1 when no row
     * holds the object.
     */
    public int indexOf(Object object) {
        for (int i = 0; i < rowList.size(); i++) {
            ListRow listRow = (ListRow) rowList.get(i);
            if (listRow.getElement() == object)
                return i;
        }
        return -1;
    }

    /**
     * Only cells holding a TypeInstance can be edited. The instance's list-cell component must be
     * writable and inline-editable, the instance enabled, and the row's element not read-only.
     */
    public boolean isCellEditable(int row, int column) {
        Object value = getValueAt(row, column);
        if (value instanceof TypeInstance) {
            TypeInstance instance = (TypeInstance) value;
            TypeComponent component = instance.getListCellEditTypeComponent(this.dependencyManager);
            if (component.isReadOnly() || !component.isEditableInline() || !instance.isEnabled())
                return false;
            CompositePolicyElement element = get(row);
            return !element.isReadOnly();
        }
        return false;
    }

    public int getVisibleRows() {
        // Caps the visible height at 10 rows: a maximum of 3 gives 3, and a maximum of 50 gives
        // 10.
        return Math.min(10, backingPolicyElement.getMaximum());
    }

    public void elementMayHaveChanged(int row) {
        fireTableRowsUpdated(row, row);
    }

    public void updateMutex(CompositePolicyElement element) {
        backingPolicyElement.updateMutexBooleans(element);
    }

    /**
     * Strict comparison: with a maximum of 5 and 5 rows, this returns false.
     */
    public boolean isUnderMaximum() {
        return getRowCount() < backingPolicyElement.getMaximum();
    }

    /**
     * Also strict: 2 rows with a minimum of 2 returns false.
     */
    public boolean isOverMinimum() {
        return getRowCount() > backingPolicyElement.getMinimum();
    }

    private boolean isNotEmpty() {
        return (getRowCount() != 0);
    }

    public void setReadOnly() {
        readOnly = true;
    }

    public boolean allowEdit() {
        // readOnly overrides the backing element's answer; allowMultiEdit below does not consult
        // it.
        return readOnly ? false : backingPolicyElement.allowEdit();
    }

    public boolean allowMultiEdit() {
        return backingPolicyElement.allowMultiEdit();
    }

    public boolean allowAdd() {
        return readOnly ? false : backingPolicyElement.allowAdd();
    }

    public boolean allowDelete() {
        return readOnly ? false : backingPolicyElement.allowDelete();
    }

    public String[] getPreventEditAttributes() {
        return backingPolicyElement.getPreventEditAttributeNames();
    }

    public String[] getPreventDeleteAttributes() {
        return backingPolicyElement.getPreventDeleteAttributeNames();
    }

    public boolean isOrderedList() {
        return backingPolicyElement.isOrderedList();
    }

    /**
     * Edit and remove need at least one row. canAdd ignores the maximum, which isUnderMaximum
     * reports separately.
     */
    public boolean canEdit() {
        return isNotEmpty();
    }

    public boolean canRemove() {
        return isNotEmpty();
    }

    public boolean canAdd() {
        return true;
    }

    public PolicyElementController createWorkingPolicyElementController() {
        return createWorkingPolicyElementController(backingPolicyElement.createTemplateElement());
    }

    public PolicyElementController createWorkingPolicyElementController(CompositePolicyElement element) {
        ListEditControllerCache controller = createController(element);
        return controller.getEditController();
    }

    /**
     * Each controller gets a new DependencyManager rather than the one this model passes to cell
     * editors. The component from getComponent is discarded; the call is made for its effect on
     * the edit controller before the cache is returned.
     */
    public ListEditControllerCache createController(PolicyElement element) {
        DependencyManager mgr = new DependencyManager();
        ListEditControllerCache controller = new ListGuiBuilderVisitor(element, this.translator, this.linkManager, mgr);
        controller.getEditController().getComponent();
        return controller;
    }

    public CompositePolicyElement createAndAdd() throws PolicyDomVetoException {
        CompositePolicyElement element = create();
        add(element);
        return element;
    }

    public CompositePolicyElement create() {
        return backingPolicyElement.createNewElement();
    }

    public CompositePolicyElement create(int[] rowToCopy) throws JDOMException, IOException {
        return backingPolicyElement.createNewElement(rowToCopy);
    }

    public void add(CompositePolicyElement element) {
        // Appends after the last row.
        add(getRowCount(), element);
    }

    public int add(int row, CompositePolicyElement element) {
        // The backing element is changed first, so an exception there leaves rowList and the table
        // untouched.
        backingPolicyElement.addElement(row, element);
        this.addToTableModelAndNotify(row, element);
        return row;
    }

    /**
     * Same as add but fires no event, so the caller must notify table listeners itself.
     */
    public int addWithoutNotify(int row, CompositePolicyElement element) {
        backingPolicyElement.addElement(row, element);
        addToTableModel(row, element);
        return row;
    }

    private void addToTableModelAndNotify(CompositePolicyElement element) {
        this.addToTableModelAndNotify(rowList.size(), element);
    }

    public void addToTableModelAndNotify(int row, CompositePolicyElement element) {
        addToTableModel(row, element);
        fireTableRowsInserted(row, row);
    }

    private void addToTableModel(int row, CompositePolicyElement element) {
        ListRow rowInstance = new ListRow(element);

        rowList.add(row, rowInstance);
    }

    /**
     * Swaps the ListRow at that index in place and disposes the old one. It neither changes the
     * backing element nor fires an event.
     */
    public void replaceRow(int row, CompositePolicyElement element) {
        removeFromTableModel(row);
        addToTableModel(row, element);
    }

    public void verifyRemoval(int row) throws PolicyDomVetoException {
        backingPolicyElement.verifyRemoval(row);
    }

    public void verifyAddition(CompositePolicyElement newEntry) throws PolicyDomVetoException {
        backingPolicyElement.verifyAddition(newEntry);
    }

    public void verifyEdit(MultipleCompositePolicyElement newEntry) throws PolicyDomVetoException {
        backingPolicyElement.verifyEdit(newEntry);
    }

    /**
     * Sorts the caller's array in place, and the backing element receives it sorted. An empty
     * array reaches backingPolicyElement.remove and then throws ArrayIndexOutOfBoundsException
     * when the delete event is built.
     */
    public void remove(int[] rows) {
        Arrays.sort(rows);
        backingPolicyElement.remove(rows);

        // we have to remove the rows starting from the largest row number.
        // this avoids screwing up the row numbers.
        for (int i = rows.length - 1; i >= 0; i--) {
            // With rows {1, 3}, row 3 goes first; removing 1 first would shift old row 3 to index
            // 2.
            int row = rows[i];
            removeFromTableModel(row);
        }

        // we'll notify that the whole range was deleted - even though there might be holes in it.

        fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
    }

    /**
     * Disposes the removed ListRow but fires no event and leaves the backing element unchanged.
     */
    public void removeFromTableModel(int row) {
        ((ListRow) rowList.remove(row)).dispose();
    }

    public void move(int from, int to) {
        backingPolicyElement.move(from, to);
        CollectionsUtil.moveListItem(rowList, from, to);
        // Marks every row between the two positions as updated: a move from 5 to 2 covers rows 2
        // to 5.
        fireTableRowsUpdated(Math.min(from, to), Math.max(from, to));
    }

    public boolean isSelectionTrackingSupported() {
        return true;
    }

    public Object getPrimaryKey(int row) {
        CompositePolicyElement element = get(row);
        // Keys rows by the element's unique id rather than by the row index.
        return element.getUniqueId();
    }

    public int getRowCount() {
        return rowList.size();
    }

    public int getStatusColumnWidth() {
        int iconsWidth = IconManager.spacerIcon.getIconWidth();
        int margins = 6;

        // update this when modifying the # of spacerIcon/indicator icons
        int indicators = 2;

        // With a 16-pixel spacer icon, this gives 16*2 + 4 + 6 = 42, and then 45 after the next
        // line.
        int width = iconsWidth * indicators + 4 + margins;

        width += 2 + 1;

        // Room for the pin icon is added only when the list has prevent-delete attributes.
        if (getPreventDeleteAttributes().length > 0)
            width += IconManager.pinIcon.getIconWidth();
        return width;
    }

    public Object getValueAt(int row, int column) {
        ListRow instance = (ListRow) rowList.get(row);
        // The ListRow receives the row index as well as the column.
        return instance.getRenderingValue(row, column);
    }

    public int getColumnCount() {
        return columnHeadings.getColumnCount();
    }

    public String getColumnName(int column) {
        return columnHeadings.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return columnHeadings.getColumnClass(column);
    }

    /**
     * Drops every row, disposing each without a delete event, before reading the backing element
     * again. Listeners therefore see only the inserts that follow.
     */
    public void refreshFromModel() {
        // clear out the table model

        while (getRowCount() > 0)
            removeFromTableModel(0);

        Iterator elementIt = backingPolicyElement.getDisplayableElements();
        while (elementIt.hasNext()) {
            CompositePolicyElement element = (CompositePolicyElement) elementIt.next();
            addToTableModelAndNotify(element);
        }
    }

    public void cellEditingStarted(TypeInstance instance) {
        // Instances that are not mutexes are ignored.
        if (instance.isMutex()) {
            // clearMutex runs before the put, so it preserves the instance from the previous edit
            // of this name, not the current one. On the first edit it gets null.
            clearMutex(instance);

            // remember it so the next clearMutex call can preserve it
            previousMutexInstances.put(instance.getName(), instance);
        }
    }

    public void clearMutex(TypeInstance instance) {
        // This is null when no editing of a mutex with this name has started yet.
        TypeInstance preservedInstance = (TypeInstance) previousMutexInstances.get(instance.getName());
        backingPolicyElement.clearMutexBooleans(instance, preservedInstance);
    }

    public ListPolicyElement getLpe() {
        return backingPolicyElement;
    }

    public String getColumnModelName(int column) {
        return columnHeadings.getColumnModelName(column);
    }
}
