package net.talvomex.cpe;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.multipanel.MultiCpeFrame;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * The main window of the editor: the frame of MultiCpeFrame, with its menus, tool bar, F1, Ctrl+S
 * and title, around one CpePanel that may show a second policy beside the first (CpeDiff). The
 * title shows the policy from the start. The splash images are found relative to this class.
 */
public class CpeFrame extends MultiCpeFrame {

    /**
     * Loads the policy of the primary loader and shows it. Must not be called on the event thread.
     * @param loader where the policy, schemas and support documents come from.
     * @param secondaryLoader a second policy shown beside the first (CpeDiff), or null.
     * @param showDisposeAction true to add File > Dispose, which closes the policy but not the
     * frame.
     */
    public void initFrame(AbstractResourceLoader loader, AbstractResourceLoader secondaryLoader,
                          boolean showDisposeAction) throws InvalidSchemaException, ResourceLoadingException {
        this.secondaryLoader = secondaryLoader;
        initFrame(loader, showDisposeAction);
    }

    public void finishInitOnSwingThread() throws InterruptedException, InvocationTargetException {
        try {
            super.finishInitOnSwingThread();
        } catch (InvocationTargetException ite) {
            // An error while assembling the frame is handed on to the caller's handlers.
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                policyAttributeChanged((Policy) cpePanel.getPolicyDomPolicy());
            }
        });
    }
}
