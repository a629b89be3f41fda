/*
 * Runs the editor panel alone in a plain JFrame, built from command-line parameters with no
 * support documents and a progress tracker of type NullCpePanelProgressTracker. Closing the window
 * calls handleDispose, which disposes everything and nulls both static references. The custom
 * focus manager lets that teardown also clear the global focus fields.
 */
package net.talvomex.cpe;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class CpeMainLeakTester {

    private static CpePanel cpePanel;
    private static JFrame   cpeFrame;
    
    
    public static void main(final String[] args) throws Exception {
        // This must be installed before handleDispose runs, because handleDispose casts the
        // current manager to this type.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new FocusClearableKeyboardFocusManager());
        cpeFrame = new JFrame();
        CommandLineStartupParameters p = new CommandLineStartupParameters(args);
        FilePolicyDataStore pds =
            new FilePolicyDataStore(cpeFrame, p);
        FileSchemaDataStore sds =
            new FileSchemaDataStore(p);
        ResourceLoader resource =
            new ResourceLoader(pds, sds, new NullSupportDocumentDataStore(), p);
        cpePanel = new CpePanel(resource, new NullCpePanelProgressTracker());
        // With DO_NOTHING_ON_CLOSE, closing the window does nothing on its own; all cleanup comes
        // from the listener below.
        cpeFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        cpeFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent we) {
                handleDispose();
            }
        });
        cpeFrame.getContentPane().add(cpePanel);
        cpeFrame.setSize(800, 600);
        cpeFrame.setVisible(true);
    }
    
    /**
     * Order: clear focus, dispose the panel, dispose the frame, then remove the panel and drop
     * both static references.
     */
    private static void handleDispose() {
        ((FocusClearableKeyboardFocusManager) KeyboardFocusManager
            .getCurrentKeyboardFocusManager()).clearFocus();
        cpePanel.dispose();
        cpeFrame.dispose();
        cpeFrame.remove(cpePanel);
        cpePanel = null;
        cpeFrame = null;
    }
    

    private static class FocusClearableKeyboardFocusManager extends
                                                            DefaultKeyboardFocusManager {

        /**
         * These setters are protected in KeyboardFocusManager, so a subclass is needed to call
         * them with null.
         */
        public void clearFocus() {
            setGlobalFocusedWindow(null);
            setGlobalFocusOwner(null);
            setGlobalPermanentFocusOwner(null);
        }
    }
}
