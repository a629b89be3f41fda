package net.talvomex.gui;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Describes one button of a custom {@link StandardDialog}: the action it runs, whether the dialog
 * closes afterwards and with which return value, and the key that triggers it.
 */
public class DialogActionSpec {

    private Action action;

    private boolean closeDialogAfterAction;

    private String actionKey;

    private KeyStroke keyStroke;

    private int returnValue = StandardDialog.CANCEL_OPTION;

    /**
     * @param action the action the button runs
     * @param closeDialogAfterAction whether the dialog closes after the action has run
     * @param actionKey the key under which the dialog registers the action
     * @param keyStroke the key that triggers the action while the dialog is focused
     */
    public DialogActionSpec(Action action, boolean closeDialogAfterAction, String actionKey, KeyStroke keyStroke) {
        this.action = action;
        this.closeDialogAfterAction = closeDialogAfterAction;
        this.actionKey = actionKey;
        this.keyStroke = keyStroke;
    }

    public Action getAction() {
        return action;
    }

    public boolean closeDialogAfterAction() {
        return closeDialogAfterAction;
    }

    /**
     * @return the value <code>showDialog</code> returns when this action closed the dialog;
     *         CANCEL_OPTION unless set
     */
    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getActionKey() {
        return actionKey;
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }
}
