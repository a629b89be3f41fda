package net.talvomex.gui;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.talvomex.util.BlockingPanel;
import net.talvomex.util.BlockingPanelCancelListener;

/**
 *
 * AbstractBlockingFrame is a JFrame that uses a BlockingPanel
 * to prevent all input to the AbstractBlockingFrame's components.
 * Using the enableRootPane() and disableRootPane() methods, this class
 * can dynamically respond to user interaction after its visibility 
 * is set to <code>true</code>
 *
 */

public abstract class AbstractBlockingFrame
	extends JFrame
	implements BlockableWindow
{
	/**
	 * Created in a field initializer, so it is ready before any subclass constructor body runs.
	 */
	private BlockingPanel blockingPanel = new BlockingPanel((javax.swing.RootPaneContainer) this);


	/**
	 * Construct an AbstractBlockingFrame.
	 */

	public AbstractBlockingFrame()
	{
		super();
	}

	/**
	 * Applies the change at once on the event dispatch thread. From any other thread it is queued
	 * with invokeLater and happens after this call returns.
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
	 * on this AbstractBlockingFrame.
	 * 
	 * This method is thread-safe.
	 */

	public void enableRootPane()
	{
		enableRootPane(true);
	}

	/**
	 * Follows enableRootPane's rule: off the event dispatch thread the unblock is queued rather
	 * than done before returning.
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
	 * on this AbstractBlockingFrame.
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
	 * to components on this AbstractBlockingFrame.
	 * 
	 * @return true if user input to components on
	 * this AbstractBlockingFrame is currently blocked.
	 */

	public boolean isBlocked()
	{
		// Not routed through the event dispatch thread, so it may lag behind a queued enable or
		// disable.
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
