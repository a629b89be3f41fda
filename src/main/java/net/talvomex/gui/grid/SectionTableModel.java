/*
 * Keeps the set of row sections and rebuilds the grouping tree from it. Under the root sit leaves
 * for the rows before the first section, then one node per section holding the data rows up to the
 * next section's start. Adding, removing and renaming sections regroup or fire tree changes. Moves
 * only update the section's start index and notify SectionGroupingListeners registered under the
 * GenericGroupingListener key.
 */
package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class SectionTableModel extends GenericTreeTableModel {

  /**
   * Iterated in the set's own order; regroup builds contiguous leaf ranges only when that order is
   * by ascending start index.
   */
  private Set sections = new TreeSet();

  public SectionTableModel(AbstractTableModel model, boolean shouldRegisterWithTableModel) {
    super(model, shouldRegisterWithTableModel);
  }
  public SectionTableModel(AbstractTableModel model) {
    super(model, true);
  }
  protected GroupingNode createRootNode(String rootName) {
    // The root is itself a section starting at row 0, so rows before the first real section become
    // its direct leaves.
    return new SectionNode(new RowSection(rootName.toString(), 0));
  }

  public void setSections(Collection theSections) {
    sections.clear();
    sections.addAll(theSections);
    regroupAndFire();
  }

  public boolean doGroupsExist() {
    return !sections.isEmpty();
  }

  public void addSection(RowSection section) {
    sections.add(section);
    regroupAndFire();
    fireSectionAdded(section);
  }

  public void removeSection(RowSection section) {
    sections.remove(section);
    // Removing the last section resets grouping instead of regrouping, and in that case no
    // sectionRemoved event is fired.
    if (!doGroupsExist()) {
      resetGrouping();
    } else {
      regroupAndFire();
      fireSectionRemoved(section);
    }
  }

  public boolean moveDown(RowSection section) {
    return moveDown(Collections.EMPTY_LIST, section);
  }
  public boolean moveDown(List sections, RowSection section) {
    // Changes the section's start index in place and fires sectionMoved; the tree is not rebuilt
    // here.
    if (shouldAllowSectionMove(sections, section.getStartIndex().intValue() + 1)) {
      section.moveDown();
      fireSectionMoved(section);
      return true;
    }
    return false;
  }
  public boolean moveUp(RowSection section) {
    return moveUp(Collections.EMPTY_LIST, section);
  }
  public boolean moveUp(List sections, RowSection section) {
    if (shouldAllowSectionMove(sections, section.getStartIndex().intValue() - 1)) {
      section.moveUp();
      fireSectionMoved(section);
      return true;
    }
    return false;
  }

  protected boolean shouldAllowSectionMove(int proposedIndex) {
    return shouldAllowSectionMove(Collections.EMPTY_SET, proposedIndex);
  }
  protected boolean shouldAllowSectionMove(Collection sections, int proposedIndex) {
    // The target is refused when another section already starts there (unless that section is in
    // the given collection) or when it lies outside 0 to row count minus 1. Example: 10 rows with
    // sections at 3 and 4; moving 3 to 4 fails unless 4's section is exempt, and any move to 10
    // fails.
    RowSection existingSectionAtProposedIndex = getSection(proposedIndex);
    if ((existingSectionAtProposedIndex != null && !sections.contains(existingSectionAtProposedIndex)) ||
        proposedIndex < 0 ||
        proposedIndex >= getDataModel().getRowCount()) {
      return false;
    } else {
      return true;
    }
  }

  public void renameSection(RowSection section, String newName) {
    // A name already held by any section, including this one, is ignored without an event.
    if (!containsSectionName(newName)) {
      section.setName(newName);
      fireSectionRenamed(section);

      // fire a change, keep group in place
      SectionNode sectionNode = getNodeForSection(section);
      // Reports only the renamed section node as changed, at its index under the root, so the tree
      // keeps its structure and expansion.
      fireTreeNodesChanged(this, getRootNode().getPath(), new int[] {getRootNode().getIndex(sectionNode)}, new Object[]{sectionNode});
    }
  }

  public Collection getSections() {
    return sections;
  }

  protected void internalResetGrouping() {
    sections.clear();
  }

  public void regroup() {
    // Example: 10 rows with sections at 3 and 7 give the root leaves 0 to 2, then a node for 3
    // with leaves 3 to 6 and a node for 7 with leaves 7 to 9.
    getRootNode().removeAllChildren();

    // setup the first initial group
    SectionNode currentNode = getRootNode();

    // add important sections
    for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
      RowSection nextSection = (RowSection) iterator.next();
      addChildNodes(currentNode, nextSection.getStartIndex());

      // now work on next node.
      currentNode = new SectionNode(nextSection);
      getRootNode().add(currentNode);
    }

    // add children to last section
    addChildNodes(currentNode, tableModel.getRowCount());
  }

  private SectionNode getRootNode() {
    return (SectionNode) root;
  }

  private void addChildNodes(SectionNode parentNode, int nextSectionStartIndex) {
    // Stops at the next section's start or the row count, whichever comes first; a start index
    // past that limit yields no leaves.
    for (int i = parentNode.getSection().getStartIndex().intValue();
         i < nextSectionStartIndex && i < tableModel.getRowCount();
         i++) {
      parentNode.add(new LeafNode(i));
    }
  }

  public void addSectionGroupingListener(SectionGroupingListener listener) {
    // The fire methods cast every listener stored under this key to SectionGroupingListener, so
    // only such listeners may be registered under it.
    listenerList.add(GenericGroupingListener.class, listener);
  }

  public void removeSectionGroupingListener(SectionGroupingListener listener) {
    listenerList.remove(GenericGroupingListener.class, listener);
  }

  private void fireSectionAdded(RowSection section) {
    EventListener[] listeners = listenerList.getListeners(GenericGroupingListener.class);
    for (int i = 0; i < listeners.length; i++) {
      ((SectionGroupingListener) listeners[i]).sectionAdded(section);
    }
  }

  private void fireSectionRemoved(RowSection section) {
    EventListener[] listeners = listenerList.getListeners(GenericGroupingListener.class);
    for (int i = 0; i < listeners.length; i++) {
      ((SectionGroupingListener) listeners[i]).sectionRemoved(section);
    }
  }

  private void fireSectionMoved(RowSection section) {
    EventListener[] listeners = listenerList.getListeners(GenericGroupingListener.class);
    for (int i = 0; i < listeners.length; i++) {
      ((SectionGroupingListener) listeners[i]).sectionMoved(section);
    }
  }
  private void fireSectionRenamed(RowSection section) {
    EventListener[] listeners = listenerList.getListeners(GenericGroupingListener.class);
    for (int i = 0; i < listeners.length; i++) {
      ((SectionGroupingListener) listeners[i]).sectionRenamed(section);
    }
  }

  public boolean containsSectionName(String name) {
    for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
      RowSection rowSection = (RowSection) iterator.next();
      if (rowSection.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Find the section that starts with this index
   */
  public RowSection getSection(int startIndex) {
    // Linear scan that returns the first section whose start equals the index, or null if none
    // does.
    for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
      RowSection rowSection = (RowSection) iterator.next();
      if (rowSection.getStartIndex().intValue() == startIndex) {
        return rowSection;
      }
    }
    return null;
  }

  /**
   * Get sections following this row
   */
  public List getFollowingSections(int modelIndex) {
    // Picks sections starting strictly after the row. An end marker starting at the row count is
    // always appended, so the list is never empty.
    List sectionRows = new ArrayList();

    for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
      RowSection rowSection = (RowSection) iterator.next();
      if (rowSection.getStartIndex().intValue() > modelIndex) {
        sectionRows.add(rowSection);
      }
    }
    // use a dummy record for the end
    sectionRows.add(new RowSection("", getDataModel().getRowCount()));

    return sectionRows;
  }


  /**
   * An extended group node.
   */
  public class SectionNode extends GroupingNode {
    /**
     * Nodes compare and hash by section name alone, so two nodes whose sections share a name are
     * equal regardless of start index.
     */
    public SectionNode(RowSection section) {
      super(section);
    }

    public RowSection getSection() {
      return (RowSection) getUserObject();
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final SectionNode that = (SectionNode) o;

      if (getSection().getName() != null ? !getSection().getName().equals(that.getSection().getName()) : that.getSection().getName() != null)
        return false;

      return true;
    }

    public int hashCode() {
      return (getSection().getName() != null ? getSection().getName().hashCode() : 0);
    }
  }

  public SectionNode getNodeForSection(RowSection section) {
    // Depth-first search over the whole tree, leaves included, for the node whose user object
    // equals the section; returns null when none matches.
    for (Enumeration en = getRootNode().depthFirstEnumeration(); en.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
      if (node.getUserObject().equals(section)) {
        return (SectionNode) node;
      }
    }
    return null;
  }

}
