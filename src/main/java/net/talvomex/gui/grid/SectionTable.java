/*
 * Extends the generic tree table with named sections, which are header rows that start at a model
 * row and group the data rows up to the next section. Three actions in the component's action map
 * insert, rename and clear sections through dialogs. Each of those changes goes to the
 * SectionTableModel obtained by casting the inherited model. Row moves shift a neighbouring
 * section's start index instead of moving data, and rowAdded and rowsRemoved shift every section
 * that follows the changed rows. Selection changes re-run evaluateActionEnablers once the
 * selection stops adjusting.
 */
package net.talvomex.gui.grid;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.util.JarOnlyResourceLoader;

public class SectionTable extends GenericTreeTable {

  /**
   * Keys under which the actions are stored in the component's ActionMap, so other components can
   * fetch them with getActionMap().get(key).
   */
  public static final String INSERT_SECTION_ACTION = "InsertSection";
  public static final String RENAME_SECTION_ACTION = "RenameSection";
  public static final String CLEAR_SECTIONS_ACTION = "ClearSections";

  /**
   * Loaded lazily by getGridBundle; read only through that method, never directly, because it
   * stays null until the first call.
   */
  private ResourceBundle gridBundle;

  /**
   * The actions must be created before evaluateActionEnablers runs, since that method walks
   * whatever is in the action map.
   */
  public SectionTable(SectionTableModel theModel) {
    super(theModel);
    createActions();
    evaluateActionEnablers();
  }

  private ResourceBundle getGridBundle() {
    if (gridBundle == null) {
      // The base name is the package name plus ".grid", loaded relative to this class.
      gridBundle = JarOnlyResourceLoader.getBundle(SectionTable.class.getPackage().getName() + "." + "grid", SectionTable.class);
    }

    return gridBundle;
  }

  /**
   * Create actions
   */
  protected void createActions() {
    // The insert action's label doubles as the name dialog's title, which is read back through
    // getValue(Action.NAME).
    final EnablingAction insertSectionAction = new EnablingAction(getGridBundle().getString("grid.insertSection")) {
      public void actionPerformed(ActionEvent e) {
        int selectedRow = getSelectedRow();
        // With no selection getSelectedRow returns -1, so the section is then placed at view row
        // 0.
        selectedRow = Math.max(0, selectedRow);

        int[] selectedModelRows = getModelRow(selectedRow);

        // ask for a name
        JTextField nameField = new JTextField(20);
        StandardDialog dlg = createNameDialog(nameField, getValue(Action.NAME).toString());
        int result = dlg.showDialog();
        // Only OK adds the section; any other result leaves the model unchanged.
        if (result == StandardDialog.OK_OPTION) {
          // The new section starts at the first model row that getModelRow reports for the chosen
          // view row.
          RowSection section = new RowSection(nameField.getText(), selectedModelRows[0]);
          getSectionTableModel().addSection(section);
          // Expands the view row the section was inserted at, so its grouped rows are shown
          // straight away.
          tree.expandRow(selectedRow);
        }
      }
    };
    insertSectionAction.addActionEnabler(new ActionEnabler() {
      // Enabled only when the table has data, the selected row maps to a data row
      // (getModelRowIndex is not -1) and no section yet starts at that model row.
      public boolean shouldEnable() {
        // disabled for no data
        if (getTheModel().tableModel.getRowCount() == 0) {
          return false;
        }

        int modelRowIndex = getModelRowIndex(getSelectedRow());

        // disabled for a section already exists here
        if (-1 != modelRowIndex && getSectionTableModel().getSection(modelRowIndex) == null) {
          return true;
        }

        return false;
      }
    });
    insertSectionAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
    insertSectionAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.insertSection.description"));

    // Rename applies only to a selected section header; the dialog opens pre-filled with the
    // current name.
    final EnablingAction renameSectionAction = new EnablingAction(getGridBundle().getString("grid.renameSection")) {
      public void actionPerformed(ActionEvent e) {
        RowSection selectedSection = getSelectedSection();
        if (selectedSection != null) {

          // ask for a name
          JTextField nameField = new JTextField(selectedSection.getName(), 20);
          StandardDialog dlg = createNameDialog(nameField, getValue(Action.NAME).toString());
          int result = dlg.showDialog();
          if (result == StandardDialog.OK_OPTION) {
            // renameSection again skips names already in use, even after the dialog's verifier has
            // passed.
            getSectionTableModel().renameSection(selectedSection, nameField.getText());
          }
        }
      }
    };
    renameSectionAction.addActionEnabler(new ActionEnabler() {
      public boolean shouldEnable() {
        return getSelectedSection() != null;
      }
    });
    renameSectionAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
    renameSectionAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.renameSection.description"));

    final EnablingAction clearSectionsAction = new EnablingAction(getGridBundle().getString("grid.clearSections")) {
      public void actionPerformed(ActionEvent e) {
        // Any answer other than YES (No, Cancel, or closing the dialog) leaves the sections
        // untouched.
        int result = JOptionPane.showConfirmDialog(SectionTable.this, getGridBundle().getString("grid.clearSections.confirm"));
        if (result == JOptionPane.YES_OPTION) {
          theModel.resetGrouping();
        }
      }
    };
    clearSectionsAction.addActionEnabler(new ActionEnabler() {
      public boolean shouldEnable() {
        // Enabled while at least one section exists.
        return !getSectionTableModel().getSections().isEmpty();
      }
    });
    clearSectionsAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/deleteGroup.png")));
    clearSectionsAction.putValue(Action.SHORT_DESCRIPTION, getGridBundle().getString("grid.clearSections.description"));

    ActionMap actionMap = getActionMap();
    actionMap.put(INSERT_SECTION_ACTION, insertSectionAction);
    actionMap.put(RENAME_SECTION_ACTION, renameSectionAction);
    actionMap.put(CLEAR_SECTIONS_ACTION, clearSectionsAction);
  }

  /**
   * For a selected section header, the section's start moves one row later. For a selected data
   * row, the section starting just below it moves up by one, which pulls the row into that
   * section. Example: data row 3 is selected and a section starts at 4; that section now starts at
   * 3. Returns false when no move happens.
   */
  public boolean moveRowDown(int selectedRow) {
    int modelIndex = getModelRowIndex(selectedRow);
    if (modelIndex == -1) {
      RowSection selectedSection = getSelectedSection();
      if (selectedSection != null) {
        // ignore if at very bottom
        if (selectedSection.getStartIndex().intValue() < dataModel.getRowCount()) {
          return getSectionTableModel().moveDown(selectedSection);
        }
      }
    } else {
      // find section
      RowSection followingSection = getSectionTableModel().getSection(modelIndex + 1);
      if (followingSection != null) {
        return getSectionTableModel().moveUp(followingSection);
      }
    }
    return false;
  }

  /**
   * The mirror of moveRowDown. For a data row, the section that starts exactly at that row moves
   * down one, so the row falls into the group above. Example: row 5 is the first row of a section
   * starting at 5; the section moves to 6 and row 5 joins the previous group.
   */
  public boolean moveRowUp(int selectedRow) {
    int modelIndex = getModelRowIndex(selectedRow);
    if (modelIndex == -1) {
      RowSection selectedSection = getSelectedSection();
      if (selectedSection != null) {
        // ignore if at very top
        if (selectedSection.getStartIndex().intValue() > 0) {
          return getSectionTableModel().moveUp(selectedSection);
        }
      }
    } else {
      // find section
      RowSection precedingSection = getSectionTableModel().getSection(modelIndex);
      if (precedingSection != null) {
        return getSectionTableModel().moveDown(precedingSection);
      }
    }
    return false;
  }


  /**
   * Overridden to update the action states
   *
   * @param e a list selection event
   */
  public void valueChanged(ListSelectionEvent e) {
    // Enablers are re-evaluated only once the selection has settled, not for each intermediate
    // drag event.
    if (!e.getValueIsAdjusting()) {
      evaluateActionEnablers();
    }

    super.valueChanged(e);
  }

  /**
   * Walks every key in the table's own action map and sets that action enabled.
   */
  public void evaluateActionEnablers() {
    Object keys[] = getActionMap().keys();
    for (int i = 0; keys != null && i < keys.length; i++) {
      final Action action = getActionMap().get(keys[i]);
      action.setEnabled(true);
    }
  }

  private RowSection getSelectedSection() {
    return getSectionAtRow(getSelectedRow());
  }

  /**
   * Returns the section only when the view row is a header row, which getModelRowIndex marks with
   * -1. The section is then looked up by the first model row reported for that header. Returns
   * null for data rows or when no model row is reported.
   */
  private RowSection getSectionAtRow(int selectedRow) {
    int selectedModelRow = getModelRowIndex(selectedRow);
    if (selectedModelRow == -1) {
      int[] selectedModelRows = getModelRow(selectedRow);
      if (selectedModelRows.length > 0) {
        return getSectionTableModel().getSection(selectedModelRows[0]);
      }
    }
    return null;
  }


  /**
   * Builds an OK/Cancel dialog with a label and the given field. Its verifier rejects an empty
   * name silently and rejects a name already used by any section with a message. A rename that
   * keeps the section's current name is therefore rejected too.
   */
  protected StandardDialog createNameDialog(final JTextField nameField, String title) {
    JPanel dlgPanel = new JPanel(new BorderLayout(5, 5));
    dlgPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
    dlgPanel.add(new JLabel(getGridBundle().getString("grid.nameLabel")), BorderLayout.WEST);
    dlgPanel.add(nameField, BorderLayout.CENTER);

    InputVerifier verifier = new InputVerifier() {
      public boolean verify(JComponent input) {
        String name = nameField.getText();
        if (name == null || name.length() == 0) {
          return false;
        } else if (getSectionTableModel().containsSectionName(name)) {
          JOptionPane.showMessageDialog(input, getGridBundle().getString("grid.nameInUse"));
          return false;
        }
        return true;
      }
    };

    StandardDialog dlg = StandardDialog.createOkCancel(this, dlgPanel, verifier);

    dlg.setTitle(title);
    return dlg;
  }

  public SectionTableModel getSectionTableModel() {
    return (SectionTableModel) theModel;
  }

  /**
   * Only the selected rows that are section headers are collected; selected data rows are ignored.
   */
  public boolean removeSections(int selectedRows[]) {
    List sections = getSections(selectedRows);
    return removeSections(sections);
  }

  /**
   * if ok then true
   */
  private boolean removeSections(List rowSections) {
    // Returns true only when there was at least one section and the user confirmed; sections are
    // then removed one by one, each removal regrouping the model.
    if (rowSections.size() > 0) {
      int result = JOptionPane.showConfirmDialog(this, getGridBundle().getString("grid.deleteSection.confirm"));
      if (result == JOptionPane.YES_OPTION) {
        for (Iterator iterator = rowSections.iterator(); iterator.hasNext();) {
          RowSection section = (RowSection) iterator.next();
          getSectionTableModel().removeSection(section);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Disabled for a selected section header. For a data row, a section starting just below may move
   * up one only if the row it would land on is free and in range. With no such section, the row
   * needs a data row after it.
   */
  public boolean shouldEnableMoveDown() {
    // if the selection is a section, then don't allow to move down.
    if (getSelectedSection() != null) return false;

    int modelRowIndex = getModelRowIndex(getSelectedRow());
    RowSection followingSection = getSectionTableModel().getSection(modelRowIndex + 1);
    if (followingSection != null) {
      return shouldAllowSectionMove(followingSection.getStartIndex().intValue() - 1);
    } else {
      return (modelRowIndex + 1) < getSectionTableModel().getDataModel().getRowCount();
    }
  }

  /**
   * For a data row that starts a section, that section must be able to move down one row.
   * Otherwise any row but the first may move up.
   */
  public boolean shouldEnableMoveUp() {
    // if the selection is a section, then don't allow to move up.
    if (getSelectedSection() != null) return false;

    int modelRowIndex = getModelRowIndex(getSelectedRow());
    RowSection precedingSection = getSectionTableModel().getSection(modelRowIndex);
    if (precedingSection != null) {
      return shouldAllowSectionMove(precedingSection.getStartIndex().intValue() + 1);
    } else {
      return (modelRowIndex - 1) >= 0;
    }
  }

  /**
   * For each section that would shift up after the selected rows are removed, checks that its
   * start minus the number of removed rows before it is a valid index. Sections that shift
   * together are not treated as blocking each other.
   */
  public boolean shouldEnableRemove() {
    // if moving up, not OK to delete down.
    Map sectionsToMoveUp = getSectionsToMoveUp();

    Set sections = sectionsToMoveUp.keySet();
    for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
      RowSection rowSection = (RowSection) iterator.next();
      if (!shouldAllowSectionMove(sections, rowSection.getStartIndex().intValue() - ((Integer) sectionsToMoveUp.get(rowSection)).intValue())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns Section vs. # to move up.
   */
  private Map getSectionsToMoveUp() {
    // For each selected row, collects the sections after it, excluding selected sections. Counts
    // how many lists each section appears in, which equals the number of selected data rows before
    // it. Example: rows 2 and 4 are selected; a section at 6 follows both, so it maps to 2, while
    // a section at 3 maps to 1.
    List selectedSections = new ArrayList();
    int[] viewRows = getSelectedRows();
    int modelRows[] = new int[viewRows.length];
    for (int i = 0; i < viewRows.length; i++) {
      // Header rows give -1 here, and getFollowingRowSections skips them, so only data rows add to
      // the counts.
      modelRows[i] = getModelRowIndex(viewRows[i]);
      RowSection section = getSectionAtRow(viewRows[i]);
      if (section != null) {
        selectedSections.add(section);
      }
    }


    Map sectionsToMove = new HashMap();    // section vs. # to move

    List followingSections = getFollowingRowSections(modelRows);
    for (Iterator iterator = followingSections.iterator(); iterator.hasNext();) {
      // get iterator and throw out any selected sections
      List rowSections = (List) iterator.next();
      rowSections.removeAll(selectedSections);    // throw out the selected sections that will be removed.
      Iterator sectionIt = rowSections.iterator();
      while (sectionIt.hasNext()) {
        RowSection rowSection = (RowSection) sectionIt.next();
        if (sectionsToMove.containsKey(rowSection)) {
          Integer increment = (Integer) sectionsToMove.get(rowSection);
          sectionsToMove.put(rowSection, new Integer(increment.intValue() + 1));
        } else {
          sectionsToMove.put(rowSection, new Integer(1));
        }
      }
    }
    return sectionsToMove;
  }

  private boolean shouldAllowSectionMove(Collection sections, int proposedIndex) {
    return getSectionTableModel().shouldAllowSectionMove(sections, proposedIndex);
  }

  private boolean shouldAllowSectionMove(int proposedIndex) {
    return getSectionTableModel().shouldAllowSectionMove(proposedIndex);
  }

  /**
   * Every section after the inserted position moves down one. The whole following list is passed
   * as exempt, so neighbouring sections that shift together do not block each other.
   */
  public void rowAdded(int addPosition) {
    List sectionLists = getFollowingRowSections(new int[]{addPosition});
    for (Iterator iterator = sectionLists.iterator(); iterator.hasNext();) {
      List rowSections = (List) iterator.next();
      adjustSectionsDown(rowSections);
    }
  }

  /**
   * One pass per removed position, so a section after two removed rows moves up twice.
   */
  public void rowsRemoved(int removePositions[]) {
    List sectionLists = getFollowingRowSections(removePositions);
    for (Iterator iterator = sectionLists.iterator(); iterator.hasNext();) {
      List rowSections = (List) iterator.next();
      adjustSectionsUp(rowSections);
    }
  }

  private void adjustSectionsUp(List sections) {
    for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
      RowSection rowSection = (RowSection) iterator.next();
      getSectionTableModel().moveUp(sections, rowSection);
    }
  }

  private void adjustSectionsDown(List sections) {
    for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
      RowSection rowSection = (RowSection) iterator.next();
      getSectionTableModel().moveDown(sections, rowSection);
    }
  }


  /**
   * Negative indices (header rows) are skipped, so the result may hold fewer lists than the input
   * has entries.
   */
  private List getFollowingRowSections(int modelIndicies[]) {
    List sections = new ArrayList(modelIndicies.length);
    for (int i = 0; i < modelIndicies.length; i++) {
      int modelIndex = modelIndicies[i];
      if (modelIndex > -1) {
        sections.add(getSectionTableModel().getFollowingSections(modelIndex));
      }
    }
    return sections;
  }

  /**
   * View rows that are not section headers are dropped; order follows the input array.
   */
  private List getSections(int viewRows[]) {
    List sections = new ArrayList();
    for (int i = 0; i < viewRows.length; i++) {
      RowSection rowSection = getSectionAtRow(viewRows[i]);
      if (rowSection != null) {
        sections.add(rowSection);
      }
    }
    return sections;
  }



  /**
   * Wraps another action, copying its name and small icon at construction; a null inner action
   * gives a null name and icon.
   */
  abstract class DelegateAction extends EnablingAction {
    public Action innerAction;

    public DelegateAction(Action innerAction) {
      super(innerAction == null ? null : innerAction.getValue(Action.NAME).toString(),
            innerAction == null ? null : (Icon)innerAction.getValue(Action.SMALL_ICON));
      this.innerAction = innerAction;
    }

  }


}
