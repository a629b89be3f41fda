/*
 * Presents a list of policy checks as a Swing table: column 0 holds each check's display name, the
 * middle columns hold one column per category gathered from every added check, and the last column
 * holds a brief description when a schema index was supplied. Checks are added through addCheck,
 * and each call can grow the shared category set, so the column count and the column-to-category
 * mapping depend on every check added so far. Failed index lookups fall back to plain text and
 * raise at most one error dialog per model, owned by the dialog given through setParentDialog.
 */
package net.talvomex.cpe.view.export;

import java.awt.Dialog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.schema.Category;
import net.talvomex.cpe.schema.CategoryGroup;
import net.talvomex.util.ThreeTabbedExceptionDialog;

/**
 * Table model listing checks with their names, category groups and descriptions.
 */
public class PrintCheckTableModel extends AbstractTableModel {
    private final ArrayList checks = new ArrayList(0);
    /**
     * A TreeSet keeps categories sorted and merges duplicates, so checks that share a category
     * share one column and column order follows the category ordering.
     */
    private final Set categories = new TreeSet();
    private SchemaIndex index;
    /**
     * Counts the columns that are not categories: 1 for the name, plus 1 for the description when
     * an index exists, so 3 categories with an index give 5 columns.
     */
    private int additionalColumns = 1; // for name column
    private boolean shownSchemaIndexError = false;
    private Dialog parentDialog;

    public PrintCheckTableModel(SchemaIndex index) {
        this.index = index;

        // for the description column.
        if (this.index != null) {
            additionalColumns++;
        }
    }

    /**
     * Add a CPE to the model.
     */
    public void addCheck(CompositePolicyElement cpe) {
        checks.add(cpe);
        // Merging the category keys here can add a column, which moves the description column one
        // place to the right.
        categories.addAll(cpe.getComplexTypeElement().getGroupMap().keySet());
    }

    /**
     * Looks up the appropriate value in the table.
     */
    public Object getValueAt(int row, int col) {
        CompositePolicyElement cpe = (CompositePolicyElement) checks.get(row);
        if (isNameColumn(col)) {
            return getNameValue(cpe);
        } else if (isDescriptionColumn(col)) {
            return getDescriptionValue(cpe);
        } else {
            return getCategoryGroupValue(col, cpe);
        }
    }

    private Object getNameValue(CompositePolicyElement cpe) {
        try {
            if (index != null) {
                // The index maps the check's name to a friendly name; a null result falls through
                // to the check's own toString.
                String friendlyName = index.getCheckName(cpe.getName());
                if (friendlyName != null) {
                    return friendlyName;
                }
            }
            return cpe.toString();
        } catch (IOException e) {
            showSchemaIndexError(e);
            return cpe.toString();
        }
    }

    private Object getDescriptionValue(final CompositePolicyElement cpe) {
        try {
            // Only reached when the index is non-null, because isDescriptionColumn requires an
            // index.
            return index.getBriefDescription(cpe.getName());
        } catch (IOException e) {
            showSchemaIndexError(e);
            return "";
        }
    }

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    private void showSchemaIndexError(final IOException e) {
        if (!shownSchemaIndexError) {
            // The flag is set before the dialog is scheduled, so many failing cells during one
            // repaint queue only one dialog.
            shownSchemaIndexError = true;     // only one dialog for now...
            // Deferring the dialog lets the current event, such as the table paint that called
            // getValueAt, finish first.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ThreeTabbedExceptionDialog.showDialog(parentDialog,
                            I18n.getEx("UI.PrintDialog.SchemaIndexError.Title"),
                            I18n.getEx("UI.PrintDialog.SchemaIndexError.Friendly"),
                            I18n.getEx("UI.PrintDialog.SchemaIndexError.Detail"), e);
                }
            });
        }
    }

    /**
     * Returns the CSL CategoryGroup(s) as a separated list.
     */
    private Object getCategoryGroupValue(int col, CompositePolicyElement cpe) {
        Category category = getCategory(col);

        // if the CPE doesn't have the category, then null is placed in as a value
        List l = cpe.getComplexTypeElement().getGroupMap().get(category);
        if (l == null) {
            // Null marks a check that has no groups in this column's category.
            return null;
        } else {
            String val = "";
            Iterator it = l.iterator();
            boolean addComma = false;
            // Joins the group names with the localized separator; groups A and B give "A", then
            // the separator, then "B".
            while (it.hasNext()) {
                if (addComma) {
                    val += I18n.get("GUI", "UI.SingleAndRange.ListSeparator");
                }
                CategoryGroup grp = (CategoryGroup) it.next();
                val += grp.toString();
                addComma = true;
            }
            return val;
        }
    }

    /**
     * Returns the column count to support arbitrary # of categories.
     */
    public int getColumnCount() {
        return categories.size() + additionalColumns;
    }

    /**
     * Returns the number of rows.
     */
    public int getRowCount() {
        return checks.size();
    }

    /**
     * Returns appropriate name for the column.
     */
    public String getColumnName(int col) {
        if (isNameColumn(col)) {
            return I18n.get("GUI", "UI.PrintTableModel.ChecknameColumn");
        } else if (isDescriptionColumn(col)) {
            return I18n.get("GUI", "UI.PrintTableModel.DescriptionColumn");
        } else {
            return getCategory(col).toString();
        }
    }

    private Category getCategory(int col) {
        // -1 because first column is the name column.
        return (Category) categories.toArray()[col - 1];
    }

    private boolean isNameColumn(int col) {
        return (col == 0);
    }

    private boolean isDescriptionColumn(int col) {
        // Without an index there is no description column, and the last column is a category.
        return (index != null && col == getColumnCount() - 1);
    }
}
