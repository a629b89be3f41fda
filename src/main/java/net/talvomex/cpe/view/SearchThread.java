package net.talvomex.cpe.view;

import java.io.IOException;

import javax.swing.JDialog;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.util.ThreeTabbedExceptionDialog;

/**
 * Class for performing the search for keywords.  Allows a dialog to
 * be displayed to the user with an option to cancel the search.
 */
public class SearchThread extends Thread {
    private String searchString;
    private TreePanel panel;
    private JDialog cancelDialog;
    /**
     * Set by cancelSearch and read only once, after performSearch returns.
     */
    private volatile boolean cancelFlag = false;
    
    /**
     * Constructor for a <code>SearchThread</code>
     * @param searchString The string to search for.
     * @param panel The TreePanel that this search is taking place on.
     * @param cancelDialog The monitor dialog that allows the search to
     *  be canceled.
     */
    public SearchThread(String searchString, TreePanel panel, JDialog cancelDialog) {
        this.searchString = searchString;
        this.panel = panel;
        this.cancelDialog = cancelDialog;
    }
    
    /**
     * The cancel dialog is hidden in every outcome, including errors, because the hide is in
     * finally.
     */
    public void run() {
        try {
            // Cancelling does not interrupt the search itself; it only discards the results.
            String[] results = panel.performSearch(searchString);
            
            // Any cancels will set the flag, and the results will
            //  not be updated.
            if (!cancelFlag) {
                // Update the panel with the results
                panel.setSearchResults(results);
            }
        } catch (IOException ioe) {
            // IOException and ResourceLoadingException are both reported as index load failures;
            // the latter also names the resource that failed.
            ThreeTabbedExceptionDialog.showDialog(
                    SwingUtils.getTopLevelAncestorAsFrame(this.panel),
                    I18n.getEx("UI.Search.IndexErrorTitle"),  
                    I18n.getEx("UI.Search.CouldNotLoadIndex"),
                    null,
                    ioe);
        } catch (ResourceLoadingException rle) {
            ThreeTabbedExceptionDialog.showDialog(
                    SwingUtils.getTopLevelAncestorAsFrame(this.panel),
                    I18n.getEx("UI.Search.IndexErrorTitle"),  
                    I18n.getEx("UI.Search.CouldNotLoadIndex", rle.resourceName),
                    null,
                    rle);
        } finally {
            // Setting the monitor dialog's visibility will
            // release the modal blocking so that the search
            // box will be hidden and the selection can go
            // to the tree.
            this.cancelDialog.setVisible(false);
        }
    }
    
    /**
     * Sets a flag to indicate that any results from this
     *  search should be ignored.
     */
    public void cancelSearch() {
        // Has no effect if the results were already applied.
        this.cancelFlag = true;
    }
}
