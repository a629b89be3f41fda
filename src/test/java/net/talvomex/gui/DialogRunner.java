package net.talvomex.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test support: opens modal dialogs from the event thread and answers them, waits for dialogs,
 * and finds windows and components.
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

    /**
     * Runs the opener on the event thread and answers the modal dialogs it opens, one after the
     * other, each on the event thread; returns when the opener has returned and the event thread
     * has run what it queued.
     */
    public static void runAndAnswer(final Runnable opener, Answer... answers) throws Exception {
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
        for (int a = 0; a < answers.length && failure[0] == null; a++) {
            final JDialog dialog = waitForDialog(JDialog.class);
            assertTrue("dialog " + (a + 1) + " opens", dialog != null);
            final Answer answer = answers[a];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        answer.answer(dialog);
                    } catch (Throwable t) {
                        failure[0] = t;
                        dialog.setVisible(false);
                    }
                }
            });
            assertTrue("dialog " + (a + 1) + " closes", !dialog.isShowing());
        }
        boolean ended = done.await(20, TimeUnit.SECONDS);
        rethrow(failure[0]);
        assertTrue("the action ends", ended);
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Waits up to 30 seconds for a modal dialog of the type to show; the newest, or null if none
     * shows. A JOptionPane's dialog is handed back 200 ms after it shows (see settle).
     */
    public static JDialog waitForDialog(Class type) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            Window[] windows = Window.getWindows();
            for (int w = windows.length - 1; w >= 0; w--) {
                if (type.isInstance(windows[w]) && windows[w] instanceof JDialog && windows[w].isShowing()
                        && ((JDialog) windows[w]).isModal()) {
                    settle((JDialog) windows[w]);
                    return (JDialog) windows[w];
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Disposes, on the event thread, every window that is still displayable. */
    public static void disposeWindows() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i].isDisplayable()) {
                        windows[i].dispose();
                    }
                }
            }
        });
    }

    /** The showing dialog with the title; null if none. */
    public static JDialog showingDialog(String title) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof JDialog && windows[i].isShowing()
                    && title.equals(((JDialog) windows[i]).getTitle())) {
                return (JDialog) windows[i];
            }
        }
        return null;
    }

    /**
     * Answers, on the event thread, the next dialog with the title that shows within 30 seconds
     * while the caller runs the code that opens it.
     */
    public static Answerer answerNext(String title, Answer answer) {
        Answerer answerer = new Answerer(title, answer);
        answerer.setDaemon(true);
        answerer.start();
        return answerer;
    }

    /** Waits for a dialog with a title and answers it. */
    public static class Answerer extends Thread {

        private final String title;

        private final Answer answer;

        private volatile boolean answered;

        private volatile Exception failure;

        Answerer(String title, Answer answer) {
            super("answer " + title);
            this.title = title;
            this.answer = answer;
        }

        public void run() {
            long end = System.currentTimeMillis() + 30000;
            while (!answered && System.currentTimeMillis() < end) {
                final JDialog dialog = showingDialog(title);
                if (dialog == null) {
                    pause(20);
                } else {
                    answered = true;
                    settle(dialog);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                answer.answer(dialog);
                            } catch (Exception e) {
                                failure = e;
                                dialog.dispose();
                            }
                        }
                    });
                }
            }
        }

        /** Fails unless the dialog was found and answered. */
        public void assertAnswered() throws Exception {
            join(25000);
            assertTrue("the dialog \"" + title + "\" was answered", answered);
            if (failure != null)
                throw failure;
        }
    }

    /**
     * A JOptionPane's dialog resets the pane's value when its "shown" event arrives; lets that
     * event be queued first, or the answer may be lost.
     */
    private static void settle(JDialog dialog) {
        if (find(dialog, JOptionPane.class, 0) != null) {
            pause(200);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The index-th component of the type inside the container, depth first; null if none. */
    public static Component find(Container c, Class type, int index) {
        List found = new ArrayList();
        collect(c, type, found);
        return index < found.size() ? (Component) found.get(index) : null;
    }

    /** The first showing component of the type inside the container, depth first; null if none. */
    public static Component findShowing(Container c, Class type) {
        List found = new ArrayList();
        collect(c, type, found);
        for (int i = 0; i < found.size(); i++)
            if (((Component) found.get(i)).isShowing())
                return (Component) found.get(i);
        return null;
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

    /** The item with the text in the menus of the frame's menu bar. */
    public static JMenuItem menuItem(JFrame frame, String text) {
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = frame.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && text.equals(item.getText()))
                    return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Clicks the button on the event thread. */
    public static void click(final AbstractButton button) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** The text field after the label inside the container, as forms lay them out; null if none. */
    public static JTextField field(Container c, String label) {
        return field(c, label, false);
    }

    private static JTextField field(Container c, String label, boolean labelSeen) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText())) {
                labelSeen = true;
            } else if (labelSeen && children[i] instanceof JTextField) {
                return (JTextField) children[i];
            } else if (children[i] instanceof Container) {
                JTextField found = field((Container) children[i], label, labelSeen);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Types a value into the field and leaves it, as the user does. */
    public static void type(JTextField field, String text) {
        field.setText(text);
        FocusListener[] listeners = field.getFocusListeners();
        for (int i = 0; i < listeners.length; i++)
            listeners[i].focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }

    /** Adds the components of the type inside the container to the list, depth first. */
    public static void collect(Container c, Class type, List found) {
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
