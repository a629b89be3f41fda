package net.talvomex.cpe;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.talvomex.util.ThreeTabbedExceptionDialog;

/**
 * Performs the normal action of doAction, but wraps the performance of the 
 * action in a try/catch block. Any exceptions thrown in the performance of the
 * action is displayed in three-tabbed exception dialog.  
 */

public abstract class ExceptionHandlingAction extends AbstractAction {

	/** The component used as the parent of the exception dialog, if one is thrown. */
	private Component parent;
	
	/**
	 * parent is used only as the owner of the error dialog.
	 */
	public ExceptionHandlingAction(Component parent) {
		super(); 
		this.parent = parent;
	}

	public ExceptionHandlingAction(String name, Component parent) {
		super(name);
		this.parent = parent;
	}

	public ExceptionHandlingAction(String name, Icon icon, Component parent) {
		super(name, icon);
		this.parent = parent;
	}

	/*
	 *  (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent evt) {
		// Only Exception is caught; Errors still propagate. The method is final so subclasses
		// cannot skip this wrapping.
		try {
			doAction(evt);
		} catch (Exception e) {
			// Goes through getParent(), so a subclass overriding it changes the dialog owner.
			showExceptionDialog(e, getParent());
		}
	}

	/**
	 * A convenience method for sublcasses to use to display an exception thrown
	 * in the relm of their code, but not inside the context of an ExceptionHandlingAction. 
	 * @param e The exception thrown.
	 * @param parent the parent of the dialog.
	 */
	public static void showExceptionDialog(Exception e, Component parent) {
		// Always shows the recoverable-error title and text, with no detail message.
		ThreeTabbedExceptionDialog.showDialog(
				parent, 
				I18n.getEx("UI.RecoverableError.title"),
				I18n.getEx("UI.RecoverableError.text"), 
				null, 
				e);
	}

	/**
	 * Performs the action.
	 * @param evt the event which triggered the action.
	 * @exception Any exception may be thrown by anything. These exceptions will be caught and
	 * displayed in a three-tabbed dialog.
	 */
	public abstract void doAction(ActionEvent evt) throws Exception;

	/**
	 * @return Returns the component.
	 */
	protected Component getParent() {
		return this.parent;
	}
}
