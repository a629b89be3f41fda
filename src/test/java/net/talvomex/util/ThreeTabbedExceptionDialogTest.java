/*
 * Opens ThreeTabbedExceptionDialog through its static showDialog on a separate thread, since a
 * modal dialog holds its calling thread until it closes, while the test thread waits for it with
 * DialogRunner. The test checks the title and the three tabs for message, details and stack trace.
 * It then right-clicks the trace area to reach its popup menu and uses Select All, then Copy,
 * comparing the system clipboard with the trace. Finally it presses OK and expects the calling
 * thread to finish and the dialog to be disposed. Lookups, clicks and the popup run on the event
 * thread through invokeAndWait.
 */
package net.talvomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import net.talvomex.gui.DialogRunner;

import org.junit.Test;

/**
 * The error dialog shows a failure in three tabs, and its text can be selected and copied
 * from the text areas' popup menu. The dialog is modal: it is shown from another thread and
 * closed here with its OK button.
 */
public class ThreeTabbedExceptionDialogTest {

    private ThreeTabbedExceptionDialog dialog;

    private JTabbedPane tabs;

    /**
     * Never thrown; because it is created during the test object's construction, its stack trace
     * holds a frame of this class, which the trace check looks for.
     */
    private Exception failure = new IllegalStateException("disk full");

    @Test
    public void showsMessageDetailsAndStackTraceWithCopyAndSelectAll() throws Exception {
        Thread caller = new Thread() {
            public void run() {
                ThreeTabbedExceptionDialog.showDialog(null, "Save failed", "The policy was not saved.",
                    "Writing Demo.xml", failure);
            }
        };
        caller.start();
        dialog = (ThreeTabbedExceptionDialog) DialogRunner.waitForDialog(ThreeTabbedExceptionDialog.class);
        assertNotNull("no dialog shown", dialog);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The first JTabbedPane in the dialog, looked up on the event thread;
                // invokeAndWait returns only after the field is set.
                tabs = (JTabbedPane) DialogRunner.find(dialog, JTabbedPane.class, 0);
            }
        });
        assertEquals("Save failed", dialog.getTitle());
        assertEquals(3, tabs.getTabCount());
        assertEquals("The policy was not saved.", textOf(0).getText());
        assertEquals("Writing Demo.xml", textOf(1).getText());
        String trace = textOf(2).getText();
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: disk full"));
        // Greater than zero rather than non-negative, because the trace starts with the exception
        // line, so no frame can be at position 0.
        assertTrue(trace, trace.indexOf("at net.talvomex.util.ThreeTabbedExceptionDialogTest") > 0);

        final MenuedTextArea area = textOf(2);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A popup menu is shown relative to its invoker, which must be on screen, so the
                // trace tab is brought to the front first.
                tabs.setSelectedIndex(2);
            }
        });
        JMenuItem selectAll = popupItem(area, 1);
        assertEquals("Select All", selectAll.getText());
        click(selectAll);
        JMenuItem copy = popupItem(area, 0);
        assertEquals("Copy", copy.getText());
        // Copy must be enabled once Select All has run and before it is clicked.
        assertTrue(copy.isEnabled());
        click(copy);
        // The clipboard must hold the whole trace, which proves Select All covered all of the
        // area's text.
        assertEquals(trace, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        click(DialogRunner.button(dialog, "OK"));
        // Waits at most five seconds; isAlive then tells whether showDialog returned after OK.
        caller.join(5000);
        assertFalse(caller.isAlive());
        // Not displayable means the dialog was disposed rather than only hidden.
        assertFalse(dialog.isDisplayable());
    }

    private MenuedTextArea textOf(int tab) {
        // The first MenuedTextArea inside the component of the given tab.
        return (MenuedTextArea) DialogRunner.find((Container) tabs.getComponentAt(tab), MenuedTextArea.class, 0);
    }

    /** Right-clicks the text area and returns the item of its popup menu. */
    private static JMenuItem popupItem(final MenuedTextArea area, final int index) throws Exception {
        // A one-element array lets the anonymous Runnable hand its result out, since it can only
        // read final locals.
        final JMenuItem[] item = new JMenuItem[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A press of button 3 at (5, 5) inside the area, with the popup-trigger argument
                // true so that popup handling reacts to it.
                area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
                // The shown popup is the first element of the menu selection path, read in the
                // same event-thread task as the press.
                JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                item[0] = (JMenuItem) popup.getComponent(index);
            }
        });
        return item[0];
    }

    private static void click(final javax.swing.AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A zero-millisecond press and release, so the button's action fires at once on
                // the event thread.
                button.doClick(0);
            }
        });
    }
}
