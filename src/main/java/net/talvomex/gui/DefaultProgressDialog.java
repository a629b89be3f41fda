package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.talvomex.gui.i18n.I18n;

/**
 * 
 * DefaultProgressDialog traps the user into waiting
 * on a particular task to complete.  DefaultProgressDialogs
 * do not provide any callback hooks into the current thread
 * of work, and require polling for completion.  One possible
 * solution is to run this component from a modal dialog
 * waiting in a separate thread.
 *
 */

public class DefaultProgressDialog
	extends AbstractBlockingDialog
{
	JLabel progressLabel;
	JProgressBar progressBar;
	JButton cancelButton;
	
	//marks if the cancel button was pressed
	boolean isCanceled =
		false;

	//the visibility last asked for, read by a deferred show
	boolean visibleRequested;

	/**
	 * Construct a DefaultProgressDialog.
	 */
	
	public DefaultProgressDialog(final Dialog owner)
	{
		super(owner);
		init();
	}
	
	public DefaultProgressDialog(final Frame owner)
	{
		super(owner);
		init();
	}

	private void init()
	{
		// Modal, so the deferred show in setVisible does not return until the dialog is hidden.
		setModal(true);
		progressLabel =
			new JLabel(I18n.getInstance().getString("ProgressLabel"));

		// Horizontal bar ranging from 0 to 100, starting at 0.
		progressBar =
			new JProgressBar(SwingConstants.HORIZONTAL,0,100);
		progressBar.setStringPainted(true);

		Dimension dim =
			progressBar.getPreferredSize();

		// Keeps the bar at least 300 by 20 pixels, whatever its own preferred size.
		Dimension min =
			new Dimension(Math.max(dim.width,300),Math.max(dim.height,20));
		
		progressBar.setPreferredSize(min);
		
		//cancel button
		cancelButton =
			new JButton(
					new AbstractAction(
							I18n.getInstance().getString("CancelButton")
					) {
						public void actionPerformed(ActionEvent e)
						{
							// The flag is set before hiding, so code that resumes after the modal
							// show already sees the cancellation.
							isCanceled = true;
							setVisible(false);
						}
					}
			);
		
		JPanel progressPanel =
			new JPanel();
		progressPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// Label, bar and button sit in columns 0, 2 and 4 with 5-pixel spacers between them; the
		// bar takes the remaining width.
		double [][] sizes =
		{
			{TableLayout.PREFERRED,5,TableLayout.FILL,5,TableLayout.PREFERRED},
			{TableLayout.PREFERRED}
			
		};

		progressPanel.setLayout(new TableLayout(sizes));
		progressPanel.add(progressLabel,"0 0");
		progressPanel.add(progressBar,"2 0");
		progressPanel.add(cancelButton,"4 0");
		
		setContentPane(progressPanel);
	}

	/**
	 * Set the maximum value in the progress bar.
	 * 
	 * @param max
	 */
	
	public void setMaximum(int max)
	{
		progressBar.setMaximum(max);
	}

	/**
	 * Set the minimum value in the progress bar.
	 * 
	 * @param min
	 */
	
	public void setMinimum(int min)
	{
		progressBar.setMinimum(min);
	}

	/**
	 * Set the status text.
	 * 
	 * @param text
	 */
	
	public void setProgressText(String text)
	{
		progressBar.setString(text);
	}
	
	/**
	 * Set the label to the given text
	 * 
	 * @param text
	 */

	public void setProgressLabel(String text)
	{
		progressLabel.setText(text);
	}
	
	/**
	 * Set the dialog's visible status.
	 * 
	 * @param b
	 */
	
	public void setVisible(final boolean b)
	{
		visibleRequested = b;
		// Runs on every call, including hiding, on the calling thread.
		setLocationRelativeTo(getParent());
		// Showing is always deferred with invokeLater, even on the event dispatch thread, so the
		// modal show does not hold the caller. Only hiding from the event dispatch thread happens
		// at once, and a deferred show that such a hide has overtaken does not run.
		if (b && SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					if (visibleRequested)
						DefaultProgressDialog.super.setVisible(b);
				}
			});
		}
		
		else if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					DefaultProgressDialog.super.setVisible(b);
				}
			});
		}
		else
			super.setVisible(b);
		
	}
	
	/**
	 * Returns true if this dialog was cancelled, false
	 * if execution of the task completed normally.
	 * 
	 * @return
	 */
	
	public boolean isCanceled()
	{
		// Stays true once Cancel has been pressed. Hiding through setVisible(false) leaves it
		// false.
		return isCanceled;
	}
	
	/**
	 * Set the progress bar's progress explicitly.
	 * 
	 * @param progress
	 */
	
	public void setProgress(int progress)
	{
		progressBar.setValue(progress);
	}
	
	/**
	 * Set the progress bar's indeterminate state.
	 * 
	 * @param bool
	 */
	
	public void setIndeterminate(boolean bool)
	{
		progressBar.setIndeterminate(bool);
	}

}
