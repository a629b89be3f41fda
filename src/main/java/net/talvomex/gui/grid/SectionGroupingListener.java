package net.talvomex.gui.grid;

/**
 * Told by a {@link SectionTableModel} when a section is added, removed, moved or renamed.
 */
public interface SectionGroupingListener extends GenericGroupingListener {

    public void sectionAdded(RowSection section);

    public void sectionRemoved(RowSection section);

    /**
     * The section's start index changed by one.
     */
    public void sectionMoved(RowSection section);

    public void sectionRenamed(RowSection section);
}
