/*
 * Controls a list-valued policy element shown as a table. It ties together the list model, a table
 * model and a view that is created on first use, and turns user actions into add, edit, remove,
 * move, copy, paste and filter operations. After construction, finishInit must supply the table
 * model before the actions are built, because each action factory reads its permissions from it.
 * internalLastChanceInit later initialises the view and the button states. Add, edit, remove and
 * paste go through veto-handler strategies that may show dialogs, and setButtonState recomputes
 * which actions are enabled after each change.
 */
package net.talvomex.cpe.view;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.plugins.tableFilter.FilterDialog;
import net.talvomex.cpe.typecomponent.StateMachine;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.copyandpaste.ListImportHandler;
import net.talvomex.cpe.view.copyandpaste.ListTransferHandler;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.jdom.Element;

/**
 * Holds one Action per list operation; add, remove, up, down, paste and filter are created only
 * when the table model permits them, so those fields stay null otherwise and their getters can
 * return null.
 */
public class ListPolicyElementController extends PolicyElementController {
    /**
     * Set by finishInit; permission checks, action factories and row lookups all read it, so none
     * of them works before that call.
     */
    private ListPolicyElementTableModel tableModel;
    protected Action addAction;
    protected Action removeAction;
    protected Action editAction;
    protected Action upAction;
    protected Action downAction;
    protected Action copyAction;
    protected Action pasteAction;
    protected Action filterAction;
    protected Action gridGroupByAction;
    protected Action gridResetGroupAction;
    protected Action gridSelectColumnsAction;
    protected Action clearSortingAction;
    protected Action insertSectionAction;
    protected Action renameSectionAction;
    protected Action clearSectionsAction;
    /**
     * Backs the filter check box and isFiltered; it starts DISABLED, and the filter action's
     * setEnabled override writes ENABLED or DISABLED into it.
     */
    private StateMachine filterStateMachine;
    private MultiStateCheckBox filterCheckBox;
    private String singleItemTitle;
    private ListTransferHandler transferHandler;
    /**
     * Component that dialogs are parented to while handleRemove runs or after setOpeningComponent;
     * when null, getOpeningComponent falls back to the content panel.
     */
    private JComponent openingComponentProxy;
    private ListImportHandler importHandler;

    public ListPolicyElementController(ListPolicyElement listPE, LinkManager linkManager, DependencyManager manager) {
        super(listPE, linkManager, manager);
        listPE.setController(this);

        // Filtering starts switched off, and the check box built next shows this machine's state.
        filterStateMachine = new StateMachine.TwoStateMachine(TriState.DISABLED);
        filterCheckBox = new MultiStateCheckBox(filterStateMachine);
        // The import handler comes from the list's complex type element and is only exposed
        // through getImportHandler.
        importHandler = listPE.getComplexTypeElement().getListImportHandler();
    }

    /**
     * Must run after construction and before any action getter or setButtonState, because every
     * create...Action method consults the stored table model for its add, edit and delete rules.
     * Last, the view's status panel is registered as a state handler on the base model.
     */
    public void finishInit(ListPolicyElementTableModel model) {
        this.tableModel = model;
        internalSetReadOnly();
        createAddAction();
        createEditAction();
        createRemoveAction();
        createUpDownActions();
        createCopyAction();
        createPasteAction();
        createFilterAction();
        super.model.addStateHandler(getView().getStatusPanel());
    }

    /**
     * The view is initialised before setButtonState because the button rules query the view's
     * selection and sort state; the single-item title is resolved last.
     */
    protected void internalLastChanceInit() {
        getView().init();
        setButtonState();
        setSingleItemTitle();
    }

    /**
     * Each call builds a fresh view; unlike getContentPanel, the result is not stored in panel.
     */
    public MaxWidthPanel createClonePanel() {
        return new ListPolicyElementView(this);
    }

    /**
     * Creates the view on first request and reuses it afterwards; getView and the selection
     * helpers go through here, so calling any of them also creates the panel.
     */
    public MaxWidthPanel getContentPanel() {
        if (panel == null) {
            panel = new ListPolicyElementView(this);
        }
        return panel;
    }

    public ListPolicyElementView getView() {
        return (ListPolicyElementView)getContentPanel();
    }

    public int getFill() {return GridBagConstraints.VERTICAL;}
    /**
     * Child controllers and type components are not collected here; rows live in the table model
     * instead.
     */
    public void add(PolicyElementController pec) {
    }

    public void add(TypeComponent tc) {
    }

    public ListPolicyElementTableModel getTableModel() {
        return tableModel;
    }

    public boolean isGridList() {
        return ((ListPolicyElement)getModel()).isGridList();
    }

    public boolean isOrderedList() {
        return ((ListPolicyElement)getModel()).isOrderedList();
    }

    /**
     * Returns name of list inside which this ordered list has to be grouped
     */
    public String getOrdinalSectionListParent() {
        return ((ListPolicyElement)getModel()).getOrdinalSectionListParent();
    }

    public boolean isListEditable() {
        return ((ListPolicyElement)getModel()).allowEdit();
    }

    /**
     * True only when the model defines at least one table filter; createFilterAction and
     * setButtonStateHelper use it to decide whether the filter action is built and updated.
     */
    public boolean isFilterable() {
        return this.getTableFilters().size() > 0;
    }

    public boolean isFiltered() {
        return filterStateMachine.getState() == TriState.ENABLED;
    }

    public List getTableFilters() {
        return ((ListPolicyElement)getModel()).getTableFilters();
    }

    public void setReadOnly() {
        tableModel.setReadOnly();
        super.setReadOnly();
    }

    /**
     * Looks up an optional schema text under the model's name-mapping prefix plus
     * ".singleItemTitle" and otherwise falls back to the general title; the result labels the add
     * and edit dialogs.
     */
    private void setSingleItemTitle() {
        PolicyElement model = getModel();
        String prefix = model.getNameMappingPrefix();
        String configuredTitle = I18n.getSchOptional(prefix + ".singleItemTitle");
        singleItemTitle = configuredTitle != "" ? configuredTitle : getTitle();
    }

    public String getSingleItemTitle(){
        return singleItemTitle;
    }

    public String getTitleForAdd() {
        return I18n.get("GUI", "UI.OpenAddDialog", singleItemTitle);
    }

    /**
     * Uses the edit wording when editing is allowed and the display wording otherwise, with the
     * given row title filled in.
     */
    public String getTitleForEdit(String title) {
        if (shouldAllowEdit()) {
            return I18n.get("GUI", "UI.OpenEditDialog", title);
        } else {
            return I18n.get("GUI", "UI.OpenDisplayDialog", title);
        }
    }

    public String getTitleForEdit() {
        return getTitleForEdit(singleItemTitle);
    }

    public String getSplitPaneComponent() {
        return ((ListPolicyElement)getModel()).getSplitPaneComponent();
    }

    public String getSplitPaneComponentAlign() {
        return ((ListPolicyElement)getModel()).getSplitPaneComponentAlign();
    }

    public List handleAdd() throws Exception {
        return this.handleAdd(getContentPanel());
    }

    public List handleAdd(JComponent openingComponent) throws Exception {
        return this.handleAdd(openingComponent, new AddVetoDialogHandlerStrategy(this));
    }

    /**
     * The strategy performs the add, including any dialog, and its list is returned; the overloads
     * above default to the content panel and an AddVetoDialogHandlerStrategy.
     */
    public List handleAdd(JComponent openingComponent, AddVetoDialogHandlerStrategy strategy) throws Exception {
        return strategy.add(openingComponent);
    }

    /**
     * The view reports which row holds the new element, and that row is then selected.
     */
    public void addSuccess(CompositePolicyElement cpe) {
        int row = getView().addSuccess(cpe);
        selectRows(new int[] {row});
    }

    /**
     * Wraps a single controller in a one-element list so it goes through the same veto handling as
     * a batch.
     */
    public List handleVetoStrategy(VetoDialogHandlerStrategy strategy,
                                   PolicyElementController pec) throws Exception {
        List newList = Arrays.asList(new Object[] {pec});
        return handleVetoStrategy(strategy, newList);
    }

    private List handleVetoStrategy(VetoDialogHandlerStrategy strategy,
                                 List listToCheck) throws Exception {
        // A new handler is built for every call, so no handler state carries over between
        // operations.
        VetoDialogHandler vdh = new VetoDialogHandler();
        vdh.setStrategy(strategy);
        return vdh.handle(listToCheck);
    }

    /**
     * Ordered lists with a selection insert at the first entry of getSelectedRows(); otherwise new
     * elements go after the last row. Example: an ordered list of 5 rows with {2, 4} selected
     * gives 2, while an unordered list or an empty selection gives 5.
     */
    public int getAddPosition() {
        if (shouldInsert()) {
            return getSelectedRows()[0];
        } else {
            return tableModel.getRowCount();
        }
    }

    private boolean shouldInsert() {
        return isOrderedList() && isOneOrMoreItemsSelected();
    }

    /**
     * The buttons are refreshed once the edit returns normally, and the strategy's list is passed
     * back to the caller.
     */
    protected List handleEdit(String dialogTitle) throws Exception {
        List failList = editSelection(dialogTitle);
        setButtonState();
        return failList;
    }

    /**
     * Edits only the row that owns the given inner element, with the dialog titled after that
     * element; any exception is shown in a recoverable-error dialog instead of propagating.
     */
    protected void editInnerElement(PolicyElement pe) {
        try {
            int row = tableModel.indexOf(pe.getParentListRowElement());
            editElements(new InnerElementEditVetoStrategy(this, getTitleForEdit(pe.toString()),pe),
                         new int[] {row});
        } catch (Exception x) {
            ThreeTabbedExceptionDialog.showDialog(getComponent().getTopLevelAncestor(),
                                                  I18n.getEx("UI.RecoverableError.title"),
                                                  I18n.getEx("UI.RecoverableError.text"), null, x);
        }
    }

    /**
     * Returns an empty list without opening a dialog when the selection count breaks the rule in
     * isLegalEditNumberSelected or no row is selected.
     */
    private List editSelection(String title) throws Exception {
        if (! isLegalEditNumberSelected()) return new ArrayList();

        int[] rows = getSelectedRows();
        if (rows.length == 0) return new ArrayList();

        return editElements(new EditVetoDialogHandlerStrategy(this, title),
                            rows);
    }

    public List editElements(EditVetoDialogHandlerStrategy strategy, int[]rows) throws Exception {
        return strategy.edit(rows);
    }

    /**
     * Passes the view's removable model rows and its selected view rows, with the content panel as
     * the dialog parent.
     */
    public void handleRemove() throws Exception {
        handleRemove(getContentPanel(),
                     getRemovableModelRows(),
                     getView().getSelectedViewRows());
    }

    /**
     * Vetoes are resolved first, then view rows and model rows are removed. didRemove is true if
     * either step removed anything, and only then are the buttons refreshed and the selection
     * cleared. The proxy is set so that veto dialogs open over the caller's component, and it is
     * reset to null before returning.
     */
    public boolean handleRemove(JComponent openingComponent, int[] rows, int[] viewRows) throws Exception {
        openingComponentProxy = openingComponent;
        boolean didRemove = false;
        int[] newRows = getRowsToRemove(rows);
        didRemove |= removeViewRows(viewRows);
        didRemove |= removeRows(newRows);

        if (didRemove) {
            setButtonState();
            getView().clearSelection();
        }
        openingComponentProxy = null;
        return didRemove;
    }

    /**
     * Moves each selected view row up by one and keeps the selection on the moved rows. If the
     * first selected row is already row 0, nothing moves. Example: selected view rows {2, 3} move
     * to {1, 2}; the table is told its data changed, and rows 1 and 2 are reselected.
     */
    protected void handleMoveUp() {
        int[] viewRows = getView().getSelectedViewRows();
        if (viewRows[0] == 0) return;
        int [] newRows = new int [viewRows.length];
        for (int i = 0; i < viewRows.length; i++) {
            int row = viewRows[i];
            newRows[i] = Math.max(0, row - 1);
            moveRow(row, newRows[i]);
        }
        getTableModel().fireTableDataChanged();
        selectViewRows(newRows);
    }

    private void moveRow(int row, int newRow) {
        getView().moveRow(row, newRow);
    }

    /**
     * Mirrors handleMoveUp, walking the selection from its last entry backwards; nothing moves
     * when the last selected row is already the bottom visual row. Example: with 6 visual rows,
     * {3, 4} becomes {4, 5}, while {4, 5} returns at once.
     */
    protected void handleMoveDown() {
        int[] viewRows = getView().getSelectedViewRows();
        int max = getView().getVisualRowCount();
        if (viewRows[viewRows.length - 1] == max - 1) return;
        int[] newRows = new int [viewRows.length];
        for (int i = viewRows.length - 1; i >= 0; i--) {
            int row = viewRows[i];
            newRows[i] = Math.min(max - 1, row + 1);
            moveRow(row, newRows[i]);
        }

        getTableModel().fireTableDataChanged();
        selectViewRows(newRows);
    }

    /**
     * Uses the transferHandler field directly, so getTransferHandler must already have created it.
     */
    protected void handleCopy() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        transferHandler.exportToClipboard(null, clipboard, TransferHandler.COPY);
    }

    /**
     * Also relies on the handler built by getTransferHandler and imports into the content panel.
     */
    protected void handlePaste() {
        transferHandler.importData(getContentPanel());
    }

    protected void toggleFilteringState() {
        getView().getFilterTableModel().toggleFilteringState();
    }

    /**
     * After the filter dialog closes, the filter table model re-applies its filters and notifies
     * listeners so the table redraws with the new set of rows.
     */
    protected void handleFilter() {
        FilterDialog.showDialog(getView(), (ListPolicyElement)getModel());
        getView().getFilterTableModel().filterData();
        getView().getFilterTableModel().fireTableDataChanged();
    }

    /**
     * Does nothing when adding is not allowed. Otherwise each child of the fragment root becomes a
     * new element, the paste strategy handles the vetoes, and the table is told its whole data
     * changed.
     */
    public void paste(org.jdom.Element fragmentRoot) throws Exception {
        if (shouldAllowAdd()) {
            List listToCheck = createCpeListFromPolicyFragment(fragmentRoot);
            handleVetoStrategy(new PasteVetoDialogHandlerStrategy(this), listToCheck);
            getTableModel().fireTableDataChanged();
        }
    }

    /**
     * Builds one new, enabled element per child of the fragment root, filled from that child. When
     * inserting into an ordered list with a selection, each element goes to the front, so children
     * A, B, C give the list C, B, A; otherwise document order is kept.
     */
    private List createCpeListFromPolicyFragment(org.jdom.Element fragmentRoot) {
        List list = new ArrayList();
        for( Iterator i = fragmentRoot.getChildren().iterator(); i.hasNext(); ) {
            CompositePolicyElement cpe =
                    ((ListPolicyElement)getModel()).createNewElement();
            cpe.setValues((org.jdom.Element)i.next());
            cpe.setEnabled(true);
            if (shouldInsert()) list.add(0, cpe);
            else list.add(cpe);
        }
        return list;
    }

    /**
     * Drops the rows the edit strategy forbids without any warning dialog; a cancel yields an
     * empty array.
     */
    public int[] filterNonEditable(int[] rows) {
        int[] result;
        try {
            result = filterList(rows, new EditVetoDialogHandlerStrategy(this), false);
        } catch (FilterListCancelException e) {
            result = new int[0];
        }
        return result;
    }

    /**
     * Works like filterNonEditable but uses the remove strategy's prevent attributes.
     */
    private int[] filterNonDeletable(int[] rows) {
        int[] result;
        try {
            result = filterList(rows, new RemoveVetoDialogHandlerStrategy(this), false);
        } catch (FilterListCancelException e) {
            result = new int[0];
        }
        return result;
    }

    public int[] filterList(int[] rows, VetoDialogHandlerStrategy strategy) throws FilterListCancelException {
        return filterList(rows, strategy, true);
    }

    /**
     * Splits the rows into allowed ones, returned in input order, and blocked ones whose
     * shouldPrevent matches the strategy's prevent attributes. Blocked rows are named by their
     * display-column value, joined with the localised list separator, for the warning text. A
     * blocked row with no display column is dropped without a name. When the strategy has no
     * prevent attributes, the input array itself is returned.
     */
    public int[] filterList(int[] rows, VetoDialogHandlerStrategy strategy, boolean doWarn) throws FilterListCancelException {
        List<Integer> indexes = new ArrayList<Integer>();
        String disabledNames = "";
        String[] disabledAttributes = strategy.getPreventAttributeNames();
        if (disabledAttributes.length ==0)
            return rows;

        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            CompositePolicyElement cpe = tableModel.get(row);
            if (cpe.shouldPrevent(disabledAttributes)) {
                String column = cpe.getComplexTypeElement().getDisplayColumn();
                if (column == null)
                    continue;
                if (disabledNames.length() > 0)
                    disabledNames += I18n.get("GUI", "UI.SingleAndRange.ListSeparator");
                String disabledName = cpe.getTypeInstance(column).getValue().toString();
                disabledNames += disabledName;
            } else {
                indexes.add(new Integer(row));
            }
        }
        // With 5 rows and 2 blocked, 3 rows remain and the dialog appears. With 1 blocked, or all
        // blocked, it does not. Any answer other than the first option cancels the
        // whole operation.
        if (doWarn &&
            shouldShowVeto(rows.length, indexes.size()) && showOneVetoMessage(strategy, disabledNames) != JOptionPane.OK_OPTION) {
            throw new FilterListCancelException();
        }
        return toIntArray(indexes);
    }
    
    /**
     * Every element must be an Integer; any other type fails with a ClassCastException.
     */
    public static int[] toIntArray(List values) {
        int[] rc = new int[values.size()];
        for(int i = 0; i < rc.length; i++){
            rc[i] = ((Integer) values.get(i)).intValue();
        }
        return rc;
    }

    /**
     * True only when more than one row was given, at least two were blocked and at least one
     * remains.
     */
    private boolean shouldShowVeto(int rowSize, int indexSize) {
        return rowSize - indexSize > 1 && indexSize > 0 && rowSize > 1;
    }

    /**
     * Uses the strategy's general message when no blocked row could be named, and its detailed
     * message with the joined names otherwise.
     */
    private int showOneVetoMessage(VetoDialogHandlerStrategy strategy, String disabledNames) {
        String message;
        if (disabledNames.equals(""))
            message = I18n.getEx(strategy.getGeneralPreventMessageKey());
        else
            message = I18n.getEx(strategy.getDetailedPreventMessageKey(), disabledNames);
        PolicyDomVetoException vetoException = new PolicyDomVetoException(message, false);
        return showVetoDialog(strategy.getTitlePrefix(), vetoException);
    }

    /**
     * Places the element at the position that getAddPosition derives from the ordering and the
     * current selection.
     */
    public void addAndUpdateTableModelAtAddPosition(CompositePolicyElement cpe) {
        tableModel.addWithoutNotify(getAddPosition(), cpe);
    }


    /**
     * Uses the same "UI.OpenAddDialog" title as getTitleForAdd and returns true only when the user
     * chose OK.
     */
    public boolean showAddDialog(PolicyElementController pec) {
        return showSingleItemDialog(I18n.get("GUI", "UI.OpenAddDialog", singleItemTitle), pec);
    }

    /**
     * Dialogs open over the proxy while it is set, and over the content panel otherwise.
     */
    public JComponent getOpeningComponent() {
        if (openingComponentProxy == null)
            return this.getContentPanel();
        return openingComponentProxy;
    }

    public void setOpeningComponent(JComponent component) {
        openingComponentProxy = component;
    }

    /**
     * The pane is disposed whether or not the user confirmed.
     */
    protected boolean showSingleItemDialog(String title, PolicyElementController pec) {
        PolicyElementOptionPane oPane = new PolicyElementOptionPane(pec);
        int result = oPane.showDialog(getOpeningComponent(), pec, title);
        boolean isOk = result == JOptionPane.OK_OPTION;
        oPane.dispose();
        return isOk;
    }

    /**
     * Overridable vetoes get a yes/no/cancel dialog with the ".Vetoed.Override.Title" suffix, and
     * all others get an OK/cancel dialog. The title key is the strategy prefix plus that suffix.
     * The chosen JOptionPane option is returned; OK_OPTION and YES_OPTION share the same value, so
     * a comparison with OK_OPTION accepts either answer.
     */
    protected int showVetoDialog(String titlePrefix, PolicyDomVetoException ex) {
        String suffix;
        int dialogType;
        if (ex.canUserOverride()) {
            suffix = ".Vetoed.Override.Title";
            dialogType = JOptionPane.YES_NO_CANCEL_OPTION;
        } else {
            suffix = ".Vetoed.NoOverride.Title";
            dialogType = JOptionPane.OK_CANCEL_OPTION;
        }
        return JOptionPane.showConfirmDialog(getOpeningComponent().getTopLevelAncestor(),
                        ex.getMessage(),
                        I18n.getEx(new StringBuffer().append(titlePrefix).append(suffix).toString()),
                        dialogType);
    }

    /**
     * An empty array reports that nothing was removed. Otherwise the view stops table editing
     * before the model changes and is then told which model rows went.
     */
    private boolean removeRows(int[] rows) {
        if (rows.length == 0) return false;
        getView().tableEditingStopped();
        tableModel.remove(rows);
        getView().removeSuccess(rows);
        return true;
    }

    /**
     * Rows the remove strategy forbids are dropped silently first, and the rest go through the
     * veto handler as Integers. prepareRemove runs on the strategy before handling, and the
     * strategy's getRowsToRemove result decides what is finally removed.
     */
    private int[] getRowsToRemove(int[] rows) throws Exception {
        int[] listToCheck = filterNonDeletable(rows);
        List newList = new ArrayList();
        for (int i = 0; i < listToCheck.length; i++) newList.add(new Integer(listToCheck[i]));
        RemoveVetoDialogHandlerStrategy strategy = new RemoveVetoDialogHandlerStrategy(this);
        strategy.prepareRemove();
        handleVetoStrategy(strategy, newList);
        return strategy.getRowsToRemove();
    }

    private boolean removeViewRows(int[] rows) {
        return getView().removeViewRows(rows);
    }

    /**
     * The edit action always exists. When editing is not allowed it is labelled as a display
     * action but runs the same path, and getTitleForEdit switches to the display wording. The
     * returned list is cleared and discarded.
     */
    private void createEditAction() {
        if (shouldAllowEdit()) {
            editAction = new GuiComponentExceptionHandlingAction(
                            I18n.getWithEllipse("GUI", "UI.EditList"),
                            IconManager.listEditIcon, this) {
                public void doAction(ActionEvent ae) throws Exception {
                    handleEdit(getTitleForEdit()).clear();
                }
            };
            editAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.EditList.ToolTip"));
        } else {
            editAction = new GuiComponentExceptionHandlingAction(
                            I18n.getWithEllipse("GUI", "UI.DisplayList"),
                            IconManager.listEditIcon, this) {
                public void doAction(ActionEvent ae) throws Exception {
                    handleEdit(getTitleForEdit()).clear();
                }
            };
            editAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.DisplayList.ToolTip"));
        }
    }

    /**
     * Built only when the table model allows adding; otherwise addAction stays null, and
     * setButtonStateHelper never touches it because shouldEnableAdd throws first.
     */
    private void createAddAction() {
        if (shouldAllowAdd()) {
            addAction = new GuiComponentExceptionHandlingAction(
                            I18n.get("GUI", "UI.AddToList"),
                            IconManager.listNewIcon, this) {
                public void doAction(ActionEvent ae) throws Exception {
                    handleAdd().clear();
                }
            };
            addAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.AddToList.ToolTip"));
        }
    }

    /**
     * Stays null when deleting is not allowed; shouldEnableRemove then throws before removeAction
     * is used.
     */
    private void createRemoveAction() {
        if (shouldAllowRemove()) {
            removeAction = new GuiComponentExceptionHandlingAction(
                            I18n.get("GUI", "UI.RemoveFromList"),
                            IconManager.listRemoveIcon, this) {
                public void doAction(ActionEvent ae) throws Exception {
                    handleRemove();
                }
            };
            removeAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.RemoveFromList.ToolTip"));
        }
    }

    /**
     * Both move actions exist only for editable lists; setButtonStateHelper updates them only for
     * lists that are both ordered and editable.
     */
    private void createUpDownActions() {
        if (shouldAllowEdit()) {
            upAction = new GuiComponentExceptionHandlingAction(
                            I18n.get("GUI", "UI.MoveUpInList"),
                            IconManager.moveUpIcon, this) {
                public void doAction(ActionEvent ae) {
                    handleMoveUp();
                }
            };
            upAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.MoveUpInList.ToolTip"));

            downAction = new GuiComponentExceptionHandlingAction(
                            I18n.get("GUI", "UI.MoveDownInList"),
                            IconManager.moveDownIcon, this) {
                public void doAction(ActionEvent ae) {
                    handleMoveDown();
                }
            };
            downAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.MoveDownInList.ToolTip"));
        }
    }

    /**
     * Copy is always created, while paste additionally needs add permission.
     */
    private void createCopyAction() {
        copyAction = new GuiComponentExceptionHandlingAction(
                        I18n.get("GUI", "UI.CopyInList"),
                        IconManager.copyIcon, this) {
            public void doAction(ActionEvent ae) {
                handleCopy();
            }
        };
        copyAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.CopyInList.ToolTip"));
    }

    private void createPasteAction() {
        if (shouldAllowAdd()) {
            pasteAction = new GuiComponentExceptionHandlingAction(
                            I18n.get("GUI", "UI.PasteInList"),
                            IconManager.pasteIcon, this) {
                public void doAction(ActionEvent ae) {
                    handlePaste();
                }
            };
            pasteAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.PasteInList.ToolTip"));
        }
    }

    /**
     * Only filterable lists get the check box listener and the filter action. Clicking the box
     * refreshes the buttons and then toggles filtering in the filter table model. The setEnabled
     * override keeps filterStateMachine in step, so enabling the action also makes isFiltered
     * true.
     */
    private void createFilterAction() {
        if (isFilterable()) {
            filterCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    setButtonState();
                    toggleFilteringState();
                }
            });
            filterAction = new GuiComponentExceptionHandlingAction(
                            I18n.getWithEllipse("GUI", "UI.FilterList"),
                            null, this) {
                public void doAction(ActionEvent ae) {
                    handleFilter();
                }

                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                    if (enabled)
                        filterStateMachine.setState(TriState.ENABLED);
                    else
                        filterStateMachine.setState(TriState.DISABLED);
                }
            };
            filterAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.FilterList.ToolTip"));
        }
    }

    /**
     * Grid actions are taken from the view's table action map by key; the getters below call these
     * on first use.
     */
    private void createGridGroupByAction() {
        gridGroupByAction = ((getView()).getTableActionMap()).get("GroupByAction");
    }

    private void createGridResetGroupsAction(){
        gridResetGroupAction = ((getView()).getTableActionMap()).get("ResetGroupsAction");
    }

    private void createGridSelectColumnsAction(){
        gridSelectColumnsAction = ((getView()).getTableActionMap()).get("addRemoveColumn");
    }

    /**
     * The action reads panel directly, so the view must exist by the time it fires; the icon is
     * loaded from the classpath.
     */
    private void createClearSortingAction() {
        clearSortingAction = new AbstractAction(I18n.get("GUI", "UI.ListPolicyElementView.UnsortAction")) {
            public void actionPerformed(ActionEvent e) {
                ((ListPolicyElementView)panel).getSelectedRowStrategy().removeSorting();
            }
        };
        clearSortingAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/unsort.png")));
        clearSortingAction.putValue(Action.SHORT_DESCRIPTION, I18n.get("GUI", "UI.ListPolicyElementView.UnsortAction.tooltip"));
    }

    private void createInsertSectionAction(){
        insertSectionAction = ((getView()).getTableActionMap()).get("InsertSection");
    }

    private void createRenameSectionAction(){
        renameSectionAction = ((getView()).getTableActionMap()).get("RenameSection");
    }

    private void createClearSectionsAction(){
        clearSectionsAction = ((getView()).getTableActionMap()).get("ClearSections");
    }

    /**
     * Created on first request, which also forces the view to exist. If the map has no such entry,
     * the field stays null and the next call looks again.
     */
    public Action getGridGroupByAction() {
        if (gridGroupByAction == null)
            createGridGroupByAction();
        return gridGroupByAction;
    }


    public Action getGridResetGroupsAction() {
        if (gridResetGroupAction == null)
            createGridResetGroupsAction();
        return gridResetGroupAction;
    }

    public Action getGridSelectColumnsAction() {
        if (gridSelectColumnsAction == null)
            createGridSelectColumnsAction();
        return gridSelectColumnsAction;
    }

    public Action getClearSortingAction() {
        if (clearSortingAction == null)
            createClearSortingAction();
        return clearSortingAction;
    }

    public Action getInsertSectionAction() {
        if (insertSectionAction == null)
            createInsertSectionAction();
        return insertSectionAction;
    }

    public Action getRenameSectionAction() {
        if (renameSectionAction == null)
            createRenameSectionAction();
        return renameSectionAction;
    }

    public Action getClearSectionsAction() {
        if (clearSectionsAction == null)
            createClearSectionsAction();
        return clearSectionsAction;
    }

    public Action getAddAction() {return addAction;}
    public Action getDownAction() {return downAction;}
    public Action getEditAction() {return editAction;}
    public Action getRemoveAction() {return removeAction;}
    public Action getUpAction() {return upAction;}
    public Action getCopyAction() {return copyAction;}
    public Action getPasteAction() {return pasteAction;}
    public Action getFilterAction() { return filterAction; }
    public JCheckBox getFilterCheckBox() { return filterCheckBox; }

    /**
     * Created on the first call and reused afterwards; handleCopy and handlePaste read the field,
     * so this must run before them.
     */
    public TransferHandler getTransferHandler() {
        if (transferHandler == null)
            transferHandler = new ListTransferHandler(this);
        return transferHandler;
    }

    /**
     * Thrown by filterList when the user does not confirm the veto warning; the private filters
     * turn it into an empty row array.
     */
    class FilterListCancelException extends Exception {}

    /**
     * Paste depends only on the enabled state, not on the selection.
     */
    public void setButtonState() {
        setButtonStateHelper();
        if (shouldAllowAdd())
            pasteAction.setEnabled(isEnabled());
    }

    /**
     * Recomputes the enabled state of every action. The try blocks swallow the
     * UnsupportedOperationException that shouldEnableAdd and shouldEnableRemove throw when the
     * operation is not permitted, so the null add and remove actions are never touched. The filter
     * action is updated only while the controller is enabled.
     */
    private void setButtonStateHelper() {
        editAction.setEnabled(tableModel.canEdit() && isEnabled() && isLegalEditNumberSelected());

        try {
            addAction.setEnabled(shouldEnableAdd());
        } catch (UnsupportedOperationException e) {

        }

        try {
            removeAction.setEnabled(shouldEnableRemove() && getView().shouldEnableRemove());
        } catch (UnsupportedOperationException e) {

        }

        // This guard covers the condition under which createUpDownActions built both actions, so
        // neither is null here.
        if (isOrderedList() && shouldAllowEdit()) {
            upAction.setEnabled(isEnabled() && isOneOrMoreItemsSelected() && getView().shouldEnableMoveUp());
            downAction.setEnabled(isEnabled() && isOneOrMoreItemsSelected() && getView().shouldEnableMoveDown());
        }
        if (isFilterable() && isEnabled())
            filterAction.setEnabled(isFiltered() && isEnabled());
        copyAction.setEnabled(isEnabled() && isOneOrMoreItemsSelected());
        
        // Grid actions are looked up lazily here, so the first button refresh on a grid list
        // creates them.
        if (isGridList()) {
            getGridGroupByAction().setEnabled(isEnabled());
            getGridResetGroupsAction().setEnabled(isEnabled());
            getGridSelectColumnsAction().setEnabled(isEnabled());
        }

        if (isOrderedList()) {
            getClearSortingAction().setEnabled(isEnabled() && getView().isDataSorted());
        }
    }

    /**
     * Throws, rather than returning false, when adding is not permitted at all; otherwise adding
     * also needs the table model's canAdd and the controller to be enabled.
     */
    public boolean shouldEnableAdd() throws UnsupportedOperationException {
        if (shouldAllowAdd())
            return tableModel.canAdd() && isEnabled();
        else
            throw new UnsupportedOperationException();
    }

    public boolean shouldAllowAdd() {
        return tableModel.allowAdd();
    }

    /**
     * Follows the same contract as shouldEnableAdd, and removal additionally needs at least one
     * selected row.
     */
    public boolean shouldEnableRemove() throws UnsupportedOperationException {
        if (shouldAllowRemove())
            return tableModel.canRemove() && isEnabled() && isOneOrMoreItemsSelected();
        else
            throw new UnsupportedOperationException();
    }

    public boolean shouldAllowRemove() {
        return tableModel.allowDelete();
    }

    public boolean shouldAllowEdit() {
        return tableModel.allowEdit();
    }

    public int[] getSelectedColumns() {
        return getView().getSelectedColumns();
    }

    public int[] getColumnsForPoint(Point p) {
        return getView().getColumnsForPoint(p);
    }

    public int[] getSelectedRows() {
        return getView().getSelectedRows();
    }

    public int[] getRowsForPoint(Point p) {
        return getView().getRowsForPoint(p);
    }

    public int[] getAllRows() {
        return getView().getVisibleRowsInDisplayOrder();
    }

    public int[] getAllViewRows() {
        return getView().getAllViewRows();
    }

    public void selectRows(int[] rows) {
        getView().selectRows(rows);
    }

    public void selectViewRows(int[] viewRows) {
        getView().selectViewRows(viewRows);
    }

    public List getSelectedElements() {
        return getElements(getSelectedRows());
    }

    private int[] getRemovableModelRows() {
        return getView().getRemovableModelRows();
    }

    public List getElementsForPoint(Point p) {
        return getElements(getRowsForPoint(p));
    }

    /**
     * The rows are model indexes, and the result keeps their order.
     */
    private List getElements(int[] rows) {
        List list = new ArrayList(rows.length);
        for (int i = 0; i < rows.length; i++) {
            int modelIndex = rows[i];
            Object row = tableModel.get(modelIndex);
            list.add(row);
        }
        return list;
    }

    private boolean isOneOrMoreItemsSelected() {
        return getView().getSelectedRowCount() > 0;
    }

    /**
     * Exactly one selected row is required when multi-edit is off or the model is read-only;
     * otherwise any non-empty selection is accepted.
     */
    private boolean isLegalEditNumberSelected() {
        if (!tableModel.allowMultiEdit() || model.isReadOnly())
            return getView().getSelectedRowCount() == 1;
        else
            return getView().getSelectedRowCount() > 0;
    }

    protected void internalSetEnabled(boolean enabled) {
        // an empty list that cannot be added to stays disabled
        if (enabled && ! ((ListPolicyElement)model).canBeAddedTo() && tableModel.getRowCount() <= 0) {
            // The request is turned into false and passed to setEnabled, and the rest of the
            // method then runs with that same false value.
            enabled = ! enabled;
            setEnabled(enabled);
        }

        super.internalSetEnabled(enabled);
        // The buttons are refreshed before the view and the model receive the new state.
        setButtonState();
        getView().setEnabled(enabled);
        getModel().setEnabled(enabled);
    }

    /**
     * Returns null, so lists offer no trackable component to the navigation pane.
     */
    public TriStateTrackableComponent getTrackableComponentForNavPane() {
        return null;
    }

    public void refreshFromModel() {
        tableModel.refreshFromModel();
    }

    public boolean hasVisibleComponents() {
        return true;
    }

    public void sortAscending(int modelIndex) {
        getView().sortAscending(modelIndex);
    }

    public ListImportHandler getImportHandler() {
        return importHandler;
    }
}
