package net.talvomex.cpe.plugins;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base class for Clause editors.
 * 
 */
public abstract class TrClauseEditor extends JPanel {

	/**
	 * One bundle shared by all clause editors. A key missing from it throws
	 * MissingResourceException when the text is looked up.
	 */
	protected static final ResourceBundle resources = ResourceBundle
			.getBundle("net.talvomex.cpe.plugins.TrafficRuleEditor");

	protected String clauseText;
	protected String clauseType;
	protected String srcType;
	protected String destType;
	protected String srcPanelLabel;
	protected String destPanelLabel;
	protected JOptionPane optionPane;
	protected String editorTitle;

	/**
	 * Written by the option pane listener while the modal dialog is open, and read once the dialog
	 * closes.
	 */
	private int dialogSelection;

	/**
	 * @return String - the expression from which this editor is constructed.
	 */
	public String getText() {
		return clauseText;
	}

	/**
	 * Set the expression to be used when creating the editor.
	 */
	public void setText(String text) {
		// Every setText rebuilds the editor's GUI from the text through clauseTextUpdated.
		// Subclasses must build their components with create() before the first setText.
		this.clauseText = text;

		clauseTextUpdated();
	}

	/**
	 * Show the Editor in it`s own Dialog, with OK and Cancel buttons. In the
	 * event of the use selecting OK, the new clauseText is validated.
	 * Selecting Cancel, simply exist the dialog with a result of Cancel,
	 * and does not perform any validation on the existing clauseText. This
	 * version permits another component to request that this Frame be centered
	 * over.
	 * 
	 * @return The users selection, as a JOptionPane option value.
	 */
	public int showEditorValidate(Frame f, Component cmp) {

		// This local shadows the protected optionPane field, so the field is never set here.
		final JOptionPane optionPane = new JOptionPane(this, 
				JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
				null);

		// The owner frame comes from cmp only when no frame is given. With both null the dialog
		// has no owner.
		if (f == null && cmp != null)
			f = JOptionPane.getFrameForComponent(cmp);

		final JDialog dialog = new JDialog(f, editorTitle, true);
		dialog.setContentPane(optionPane);
		dialog.setResizable(false);

		if (cmp != null)
			dialog.setLocationRelativeTo(cmp);

		// Closing the window is routed through the option pane value as CLOSED_OPTION. The
		// listener then records dialogSelection and hides the dialog, just as for the buttons.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
            public void windowClosing(WindowEvent we) {
				/*
				 * Instead of directly closing the window, we're going to change
				 * the JOptionPane's value property.
				 */
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				// Only value changes made while the dialog is shown count. This also skips the
				// reset to UNINITIALIZED_VALUE made below.
				if (dialog.isVisible() && (e.getSource() == optionPane)
						&& (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
								.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
					Object value = optionPane.getValue();

					if (value == JOptionPane.UNINITIALIZED_VALUE) {
						// ignore reset
						return;
					}

					// Reset the JOptionPane's value.
					// If you don't do this, then if the user
					// presses the same button next time, no
					// property change event will be fired.
					optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

					// Every non-reset value here is an Integer option: OK, CANCEL or CLOSED.
					dialogSelection = ((Integer) value).intValue();
					if (dialogSelection == JOptionPane.OK_OPTION) {
						// While validateContents returns false, OK leaves the dialog open for
						// further editing.
						if (validateContents()) {
							dialog.setVisible(false); // we're done
						}
					} else {
						dialog.setVisible(false); // we're done
					}
				}
			}
		});

		dialog.pack();
		// This is a modal dialog, so this call blocks until the listener hides it.
		dialog.setVisible(true);
		dialog.dispose();

		// Only OK writes the editor state back into clauseText. Cancel and window close leave it
		// unchanged.
		if (dialogSelection == JOptionPane.OK_OPTION) {
			updateClauseText();
		} else if (dialogSelection == JOptionPane.CANCEL_OPTION) {
			;
		}

		return dialogSelection;
	}

	/**
	 * If the contents of this editor are invalid, the dialog stays open when
	 * the OK button is pressed.
	 * 
	 * @return true if the contents of this clause editor are valid.
	 */
	protected boolean validateContents() {
		// Accepts everything by default. Subclasses override this to keep the dialog open on bad
		// input.
		return true;
	}

	/**
	 * Simply shows the editor in it's own dialog, with OK and Cancel buttons.
	 * No validation on the clauseText takes place.
	 * This version permits another component to request that this Frame be
	 * centered over.
	 * 
	 * @return The users selection, as a JOptionPane option value.
	 */
	public int showEditor(Component cmp) {

		// No validation takes place, and closing the window returns CLOSED_OPTION.
		dialogSelection = JOptionPane.showConfirmDialog(JOptionPane
				.getFrameForComponent(cmp), this, editorTitle,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);

		if (dialogSelection == JOptionPane.OK_OPTION) {
			updateClauseText();
		}

		return dialogSelection;
	}

	public String getDestType() {
		return destType;
	}

	public String getSrcType() {
		return srcType;
	}

	public void setDestType(String destType) {
		this.destType = destType;
	}

	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}

	public String getDestPanelLabel() {
		return destPanelLabel;
	}

	public String getSrcPanelLabel() {
		return srcPanelLabel;
	}

	public void setDestPanelLabel(String destPanelLabel) {
		this.destPanelLabel = destPanelLabel;
	}

	public void setSrcPanelLabel(String srcPanelLabel) {
		this.srcPanelLabel = srcPanelLabel;
	}

	/**
	 * Called when it's time to update clause text.
	 * 
	 */
	protected abstract void updateClauseText();

	/**
	 * Called when clause text has been updated.
	 * 
	 */
	protected abstract void clauseTextUpdated();

	/**
	 * Create the editor's GUI.
	 */
	protected abstract void create();

	/**
	 * Return the title of the Editor, shown on the dialog if created as a
	 * dialog box.
	 */
	public String getEditorTitle() {
		return this.editorTitle;
	}

	/**
	 * Set the title of the Editor, shown on the dialog if created as a
	 * dialog box.
	 */
	public void setEditorTitle(String editorTitle) {
		this.editorTitle = editorTitle;
	}

}
