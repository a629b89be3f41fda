package net.talvomex.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test support: opens a modal dialog from the event thread and answers it, and finds components.
 */
public class DialogRunner {

    /** What a test does in an open dialog, on the event thread. */
    public interface Answer {
        void answer(JDialog dialog) throws Exception;
    }

    /** Runs something on the event thread, passing on what it throws. */
    public static void onEdt(final Runnable r) throws Exception {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        rethrow(failure[0]);
    }

    /** Runs the opener on the event thread, waits for its dialog and answers it there. */
    public static void runAndAnswer(final Runnable opener, final Answer answer) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    opener.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        JDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++)
                if (windows[w].isShowing() && windows[w] instanceof JDialog)
                    dialog = (JDialog) windows[w];
            if (dialog == null)
                Thread.sleep(20);
        }
        assertTrue("a dialog opens", dialog != null);
        final JDialog shown = dialog;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    answer.answer(shown);
                } catch (Throwable t) {
                    failure[0] = t;
                    shown.setVisible(false);
                }
            }
        });
        assertTrue("the dialog closes", done.await(10, TimeUnit.SECONDS));
        rethrow(failure[0]);
    }

    /** The index-th component of the type inside the container, depth first; null if none. */
    public static Component find(Container c, Class type, int index) {
        List found = new ArrayList();
        collect(c, type, found);
        return index < found.size() ? (Component) found.get(index) : null;
    }

    /** The button (or menu item) with the text inside the container; null if none. */
    public static AbstractButton button(Container c, String text) {
        List found = new ArrayList();
        collect(c, AbstractButton.class, found);
        for (int i = 0; i < found.size(); i++)
            if (text.equals(((AbstractButton) found.get(i)).getText()))
                return (AbstractButton) found.get(i);
        return null;
    }

    private static void collect(Container c, Class type, List found) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                found.add(children[i]);
            if (children[i] instanceof Container)
                collect((Container) children[i], type, found);
        }
    }

    private static void rethrow(Throwable t) throws Exception {
        if (t instanceof Exception)
            throw (Exception) t;
        if (t != null)
            throw (Error) t;
    }
}
