package net.talvomex.cpe.plugins;

/**
 *  Imports list items and reports the results to a ListItemImportHandler.
 */
public interface ListItemImporter {
    /**
     *  Load the data but use handler to do something with it
     */
    void loadData(ListItemImportHandler handler);
}
