package net.talvomex.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import net.talvomex.util.BlockingPanel;
import net.talvomex.util.BlockingPanelCancelListener;

/**
 *
 * AbstractBlockingDialog is a ParentModalDialog that uses a BlockingPanel
 * to prevent all input to the AbstractBlockingDialog's components.
 * Using the enableRootPane() and disableRootPane() methods, this class
 * can dynamically respond to user interaction after its visibility 
 * is set to <code>true</code>
 *
 */

public abstract class AbstractBlockingDialog
    extends ParentModalDialog
    implements BlockableWindow
{
	/**
	 * Built in a field initializer, so the panel exists before either constructor body runs, once
	 * the ParentModalDialog constructor has returned.
	 */
	private BlockingPanel blockingPanel =
		new BlockingPanel((javax.swing.RootPaneContainer) this);

	/**
	 * Construct an AbstractBlockingDialog with the given Dialog
	 * as its owner.
	 * 
	 * @param owner the Dialog owner
	 */

	public AbstractBlockingDialog(final Dialog owner)
	{
		super(owner);
	}

	/**
	 * Construct an AbstractBlockingDialog with the given Frame
	 * as its owner.
	 * 
	 * @param owner the Frame owner
	 */

	public AbstractBlockingDialog(final Frame owner)
	{
		super(owner);
	}

	/**
	 * Runs the panel change on the event dispatch thread. It happens at once when called there;
	 * from any other thread it is queued, and this call returns before blocking takes effect.
	 */
	public void enableRootPane(final boolean registerListeners)
	{
		if (SwingUtilities.isEventDispatchThread())
			blockingPanel.enableRootPane(registerListeners);
		else
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							blockingPanel.enableRootPane(registerListeners);
						}
					});
	}

	/**
	 * This method registers the internal blockingPanel
	 * to receive events that would block user input to components
	 * on this AbstractBlockingDialog.
	 * 
	 * This method is thread-safe.
	 */

	public void enableRootPane()
	{
		enableRootPane(true);
	}

	/**
	 * Same threading rule as enableRootPane: off the event dispatch thread the unblock is queued
	 * rather than applied before returning.
	 */
	public void disableRootPane(final boolean unregisterListeners)
	{
		if (SwingUtilities.isEventDispatchThread())
			blockingPanel.disableRootPane(unregisterListeners);
		else
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							blockingPanel.disableRootPane(unregisterListeners);
						}
					});
	}

	/**
	 * This method unregisters the internal blockingPanel
	 * from receiving events that would block user input to components
	 * on this AbstractBlockingDialog.
	 * 
	 * This method is thread-safe.
	 */

	public void disableRootPane()
	{
		disableRootPane(true);
	}

	/**
	 * This method determines whether the internal
	 * blockingPanel is in use and currently blocking input
	 * to components on this AbstractBlockingDialog.
	 * 
	 * @return true if user input to components on
	 * this AbstractBlockingDialog is currently blocked.
	 */

	public boolean isBlocked()
	{
		// Read without switching threads, so right after a queued enable or disable this can still
		// report the earlier state.
		return blockingPanel.isEnabled();	
	}

	/**
	 * This method adds the given BlockingPanelCancelListener
	 * to the internal blockingPanel.
	 * 
	 * @param l the BlockingPanelCancelListener listener
	 */

	public void addCancelListener(
				BlockingPanelCancelListener l)
	{
		blockingPanel.addCancelListener(l);
	}

	/**
	 * This method removes the given BlockingPanelCancelListener
	 * from the internal blockingPanel.
	 * 
	 * @param l the BlockingPanelCancelListener listener
	 */

	public void removeCancelListener(
				BlockingPanelCancelListener l)
	{
		blockingPanel.removeCancelListener(l);
	}
}
