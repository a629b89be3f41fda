package net.talvomex.util;

import javax.swing.table.TableModel;

/**
 * A table model that wraps another (a sorter, a filter, ...) and maps its visible rows to the
 * rows of the wrapped model.
 */
public interface TableModelDecorator extends TableModel {

    /**
     * @return the wrapped model, which may itself be a decorator
     */
    TableModel getDelegateModel();

    /**
     * @param row a visible row
     * @return the row of the wrapped model, or -1 where there is none
     */
    int getModelIndex(int row);

    /**
     * @param row a row of the wrapped model
     * @return the visible row showing it
     */
    int getVisibleIndex(int row);

    /**
     * @param row a visible row
     * @return the row of the innermost model, through all nested decorators
     */
    int getInnermostModelIndex(int row);
}
