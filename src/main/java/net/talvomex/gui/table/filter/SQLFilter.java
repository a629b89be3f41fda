package net.talvomex.gui.table.filter;

/**
 * A filter that can also be written as the condition of an SQL where clause, so that a loader can
 * filter the rows in the database instead of the table.
 */
public interface SQLFilter extends Filter
{
    /**
     * @param columnName the name of the database column the filter applies to.
     * @return the condition on that column, or an empty string if the filter lets every row pass.
     */
    public String getWhereClause(String columnName);
}
