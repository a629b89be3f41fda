/*
 * Dialog base that binds Enter, Escape and optionally F1 to actions at root-pane level, so the
 * keys work wherever focus sits in the window. Subclasses call setKeyStrokeActions once their
 * actions exist; the constructors only pass through to JDialog. overrideEnter lets a focused
 * button claim Enter under the same action-map key.
 */
package net.talvomex.cpe.view;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class KeyStrokeDialog extends JDialog {
    /**
     * These strings link input-map entries to action-map entries; overrideEnter reuses the Enter
     * key name.
     */
    private static final String ENTER_ACTIONMAP_KEY = "ENTER";
    private static final String ESCAPE_ACTIONMAP_KEY = "ESCAPE";
    private static final String HELP_ACTIONMAP_KEY = "HELP";

    public KeyStrokeDialog() {
        super();
    }

    public KeyStrokeDialog(Frame owner) {
        super(owner);
    }

    public KeyStrokeDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public KeyStrokeDialog(Frame owner, String title) {
        super(owner, title);
    }

    public KeyStrokeDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public KeyStrokeDialog(java.awt.Dialog owner) {
        super(owner);
    }

    public KeyStrokeDialog(java.awt.Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public KeyStrokeDialog(java.awt.Dialog owner, String title) {
        super(owner, title);
    }

    public KeyStrokeDialog(java.awt.Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public static void main(String[] args) {
    }

    protected void setKeyStrokeActions(Action closeAction, Action escapeAction, Action helpAction) {
        configureKeyToAction(closeAction, KeyEvent.VK_ENTER, ENTER_ACTIONMAP_KEY);
        configureKeyToAction(escapeAction, KeyEvent.VK_ESCAPE, ESCAPE_ACTIONMAP_KEY);
        // Enter and Escape are bound unconditionally; F1 is bound only when a help action is
        // supplied.
        if (helpAction != null) {
            configureKeyToAction(helpAction, KeyEvent.VK_F1, HELP_ACTIONMAP_KEY);
        }
    }

    private void configureKeyToAction(Action action, int keystroke, String mapKey) {
        // WHEN_IN_FOCUSED_WINDOW fires the stroke while any component in the dialog has focus. A
        // modifier mask of 0 means the bare key.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keystroke, 0), mapKey);
        getRootPane().getActionMap().put(mapKey, action);
    }

    public static void overrideEnter(AbstractButton button) {
        // The button's own WHEN_FOCUSED map is consulted before the window-level map, so Enter on
        // a focused button runs that button's action instead of closeAction. The action is
        // captured now; a later setAction on the button is not picked up.
        button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTIONMAP_KEY);
        button.getActionMap().put(ENTER_ACTIONMAP_KEY, button.getAction());

    }
}
