/*
 * Shows a modal progress dialog that stays hidden until a set delay has passed, so short tasks
 * never show it. A worker thread calls setNote and setProgress, and each update is run on the
 * Swing event thread through safelyRunUpdate. The first setProgress call made while the dialog is
 * hidden starts a one-shot timer whose tick, actionPerformed, packs, centres and shows the dialog
 * unless close has run first. The Cancel button and the Escape key set isCanceled under this
 * object's lock and then close the dialog, and the worker polls isCanceled() to stop.
 */
package net.talvomex.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ProgressMeter implements ActionListener {
	JDialog progressDialog;
	JProgressBar progressBar;
	JLabel iconLabel;
	JLabel progressLabel;
	JButton progressButton;
	Timer progressTimer;

	/**
	 * isClosed is set only on the event thread and is never reset, so after close the dialog
	 * cannot be shown again. isCanceled is guarded by this object's lock because a worker thread
	 * polls it.
	 */
	boolean isClosed = false;
	boolean isCanceled = false;

	/**
	 * The owner is the top-level Dialog or Frame above parentComponent. An Applet, another Window
	 * or a null parent gives an ownerless modal dialog.
	 */
	public ProgressMeter(final Component parentComponent, String note, int min,
			int max) {
		if (parentComponent != null) {
			Container temp = getTopLevelAncestor(parentComponent);
			if (temp instanceof Dialog)
				progressDialog = new JDialog((Dialog) temp, true);
			else
				progressDialog = new JDialog(temp instanceof Frame ? (Frame) temp : null, true);
		} else
			progressDialog = new JDialog((Frame) null, true);

		progressDialog.setTitle("Progress...");
		iconLabel = new JLabel("");
		progressLabel = new JLabel(note);
		progressBar = new JProgressBar(SwingConstants.HORIZONTAL, min, max);

		// Cancel disables itself, then closes. close runs at once here, because this handler
		// already runs on the event thread.
		progressButton = new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent ae) {
				synchronized (ProgressMeter.this) {
					isCanceled = true;
				}
				progressButton.setEnabled(false);
				close();
			}
		});

		// Column one stretches to at least 175dlu and column three holds the button. This leaves
		// the 9dlu gap between the bar and the button.
		FormLayout layout = new FormLayout("fill:max(175dlu;pref), 9dlu, pref",
				"");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.appendUnrelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		builder.append(iconLabel);
		builder.nextLine();

		builder.appendRelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		builder.append(progressLabel);
		builder.nextLine();

		builder.appendRelatedComponentsGapRow();
		builder.nextLine();

		builder.appendRow("pref");
		// add places the bar without moving the cursor. nextColumn(2) steps over the gap so the
		// button lands in the last column.
		builder.add(progressBar);
		builder.nextColumn(2);
		builder.append(progressButton);

		JPanel progressPanel = builder.getPanel();
		progressPanel.getActionMap().put("cancel", progressButton.getAction());
		// The binding fires while focus is anywhere inside the panel. It reuses the button's
		// action, so Escape behaves exactly like Cancel.
		progressPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");

		progressDialog.setContentPane(progressPanel);

	}

	/**
	 * Walks up the parents until it reaches a Window or Applet, and returns null for a component
	 * not yet in any.
	 */
	private Container getTopLevelAncestor(Component comp) {
		Component temp = comp;
		while (temp != null) {
			if (temp instanceof Window || temp instanceof Applet) {
				return (Container) temp;
			}
			temp = temp.getParent();
		}
		return null;
	}

	/**
	 * Read only when the timer is created, so it must be set before the first setProgress call.
	 */
	int progressDelay;

	public void setIntialDelay(int timeInMs) {
		progressDelay = timeInMs;
	}

	public int getMaximum() {
		return progressBar.getMaximum();
	}

	public int getMinimum() {
		return progressBar.getMinimum();
	}

	public void setNote(final String note) {
		Runnable update = new Runnable() {
			public void run() {
				progressLabel.setText(note);
			}
		};
		safelyRunUpdate(update);
	}

	public void setProgress(final int progress) {
		Runnable update = new Runnable() {
			public void run() {
				// Each call made while the dialog is still hidden creates and starts a new
				// one-shot timer. close stops only the one stored last.
				if (!progressDialog.isVisible()) {
					progressTimer = new Timer(progressDelay, ProgressMeter.this);
					progressTimer.setRepeats(false);
					progressTimer.setInitialDelay(progressDelay);
					progressTimer.start();
				}

				progressBar.setValue(progress);
			}
		};
		safelyRunUpdate(update);
	}

	public void actionPerformed(final ActionEvent ae) {
		Runnable update = new Runnable() {
			public void run() {
				// Skips the show if close already ran or an earlier tick already showed the
				// dialog.
				if (isClosed || progressDialog.isVisible())
					return;

				progressDialog.pack();
				progressDialog
						.setLocationRelativeTo(progressDialog.getParent());
				progressDialog.setVisible(true);
			}
		};
		safelyRunUpdate(update);
	}

	public synchronized boolean isCanceled() {
		return isCanceled;
	}

	public void close() {
		Runnable update = new Runnable() {
			public void run() {
				isClosed = true;

				if (progressTimer != null)
					progressTimer.stop();

				progressDialog.setVisible(false);
			}
		};
		safelyRunUpdate(update);
	}

	/**
	 * These setters run on the caller's thread, unlike setNote and setProgress.
	 */
	public void setMaximum(int max) {
		progressBar.setMaximum(max);
	}

	public void setMinimum(int min) {
		progressBar.setMinimum(min);
	}

	public void setButtonText(String text) {
		progressButton.setText(text);
	}

	public void setTitle(String title) {
		progressDialog.setTitle(title);
	}

	public void setIcon(Icon iconToDisplay) {
		iconLabel.setIcon(iconToDisplay);
	}

	/**
	 * Runs the update at once on the event thread and queues it from any other thread.
	 */
	private void safelyRunUpdate(Runnable run) {
		if (SwingUtilities.isEventDispatchThread())
			run.run();
		else
			SwingUtilities.invokeLater(run);
	}

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ProgressMeter meter = new ProgressMeter(null, "Foo", 0, 100);
		meter.setIntialDelay(1000);

		// Demo: with a 1000 ms delay and 300 ms steps, the dialog appears around step 4 of 0..99.
		for (int i = meter.getMinimum(); i < meter.getMaximum(); i++) {
			meter.setNote("Doing something.  ( " + i + " of "
					+ meter.getMaximum() + ")");
			meter.setProgress(i);
			if (meter.isCanceled())
				break;
			try {
				Thread.sleep(300);
			} catch (InterruptedException ie) {
			}
		}
		meter.close();
		System.exit(0);
	}
}
