/*
 * Runs the save flow for a CpePanel: an optional save-as step, validation, saving on a Foxtrot
 * worker, and an error dialog for invalid policies. Subclasses change the outcome by overriding
 * validatePolicy.
 */
package net.talvomex.cpe;

import foxtrot.Task;
import foxtrot.Worker;

import javax.swing.JOptionPane;

public class SavePolicyStrategy {
    public static final String SAVE_ACTIONMAP_KEY = "SaveAction"; //$NON-NLS-1$
    private CpePanel cpePanel;

	public SavePolicyStrategy(CpePanel jContentPane) {
        this.cpePanel = jContentPane;
    }
    /**
     * Declining the save-as step ends the flow with nothing validated or saved. An invalid policy
     * is saved only when the panel supports saving invalid policies, and the dialog is shown after
     * that save.
     */
    public void savePolicy(boolean saveAs) {
        if (saveAs || cpePanel.shouldForceSaveAs()) {
            if (!cpePanel.setNewPolicyFromSaveAs()) {
                return;
            }
        }
        boolean valid = validatePolicy();
        if (valid || cpePanel.supportsSaveInvalid()) {
            save_Threaded();
        }
    	if (!valid) {
    		reportCpeValidationFalure();
    	}
    }
    
    private void save_Threaded() {
        try {
            // Worker.post runs the task off the event thread while the caller waits, so this
            // returns only after saving ends. Runtime exceptions reach the caller; other
            // exceptions are caught here.
            Worker.post(new Task() {
                public Object run() throws Exception {
                    cpePanel.savePolicy();
                    return new Object();
                }
            });
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
        }
    }
    protected boolean validatePolicy() {
        return cpePanel.isPolicyValid(true);
    }
    private void reportCpeValidationFalure() {
    	String message;
    	if (cpePanel.supportsSaveInvalid()) {
    		message = "UI.InvalidPolicy.Text";
    	} else {
    		message = "UI.InvalidPolicy.CantSave.Text";
    	}
    	JOptionPane.showMessageDialog(
    			cpePanel, 
    			I18n.get("GUI", message),
    			I18n.get("GUI", "UI.InvalidPolicy.Title"),
    			JOptionPane.ERROR_MESSAGE);
    	
    }
}
