package net.talvomex.cml.ESPlugin;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Editor for address:port lists. It handles input like the free-form IP editor but has no count
 * label.
 */
public class IpRangeWithPortTypeComponent extends TypeComponent implements
		KeyListener, MouseListener, FocusListener {

	private JTextArea inputTextArea;

	/**
	 * Passed to JTextArea as rows, then columns.
	 */
	private static final int TEXT_ROWS = 4;
	private static final int TEXT_COLUMNS = 50;

	/**
	 * Creates an input text area for user values
	 * 
	 * @param anInstance
	 *            the relatedInstance to bind to the type component
	 * @param errorTracker
	 *            the error tracked to be notified of errors
	 */

	public IpRangeWithPortTypeComponent(TypeInstance anInstance,
			ErrorTracker errorTracker) {
		super(anInstance, errorTracker);
	}

	/**
	 * Creates the text input area for the item
	 */
	protected void createComponent() {
		JPanel mainPanel = getPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

		addContentPanel(mainPanel);

		// Must follow addContentPanel, which creates inputTextArea. The validate result is
		// discarded here.
		setValue(relatedInstance.getValue());

		// Hook the validation listener to the text area's focus lost so that
		// the value is sent to the model when TAB moves to the next widget
		inputTextArea.addFocusListener((FocusListener) getValidationListener());
	}

	private void addContentPanel(JPanel mainPanel) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// A text area for inputting values
		inputTextArea = new JTextArea(TEXT_ROWS, TEXT_COLUMNS);

		// Binds the typed space to an empty action name. keyReleased still strips any space or tab
		// that gets in.
		inputTextArea.getInputMap().put(KeyStroke.getKeyStroke(' '), "");
		// Null keys inherit the container's traversal keys, so TAB and Shift-TAB move focus
		// instead of inserting a tab.
		inputTextArea.setFocusTraversalKeys(
				KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		inputTextArea.setFocusTraversalKeys(
				KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		inputTextArea.setLineWrap(true);
		JScrollPane inputTextScrollPane = new JScrollPane(inputTextArea,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Standard Swing key listener on the text area
		inputTextArea.addKeyListener(this);
		inputTextArea.addMouseListener(this);
		inputTextArea.addFocusListener(this);

		// Focus goes straight to the text area, not to its scroll pane.
		inputTextScrollPane.setFocusable(false);

		// Add the text area
		panel.add(inputTextScrollPane);

		mainPanel.add(panel);
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Keys without a character (modifiers, arrows, etc.) are ignored
		int caretPosition = inputTextArea.getCaretPosition();

		if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
			return;

		String text = inputTextArea.getText();
		// Don't allow spaces or tabs to be entered
		if (text.contains(" ") || text.contains("\t")) {
			text = text.replaceAll("[ \t]", "");
			inputTextArea.setText(text);
		}

		// We must call syncModelAndGui() to sync up
		relatedInstance.getValidationListener().syncModelAndGui();

		// Clamped to the shortened text. Caret 10 with two of ten characters removed ends at 8.
		inputTextArea.setCaretPosition(Math.min(caretPosition,
				inputTextArea.getDocument().getLength()));

	}

	public void mouseClicked(MouseEvent e) {
		// A paste may have been done with the mouse
		checkForPastedSpace();
	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {
		checkForPastedSpace();
	}

	/*
	 * We check for pasted spaces. If they're there, we remove them and then
	 * push the changes down the validation pipeline
	 */
	private void checkForPastedSpace() {
		int caretPosition = inputTextArea.getCaretPosition();

		String text = inputTextArea.getText();
		// Only spaces are stripped here; tabs stay.
		if (text.contains(" ")) {
			text = text.replaceAll("[ ]", "");
			inputTextArea.setText(text);
			// We must call syncModelAndGui() to sync up
			relatedInstance.getValidationListener().syncModelAndGui();

			inputTextArea.setCaretPosition(Math.min(caretPosition,
					inputTextArea.getDocument().getLength()));
		}
	}

	/**
	 * Static method for validating text fields
	 * 
	 * @param value
	 *            the textbox text value
	 * @return true if text is valid. false otherwise
	 */

	public static boolean validate(String value) {
		boolean valid = true;

		// Empty text is valid without parsing. A null value throws NullPointerException here.
		if (value.equals(""))
			return true;

		// input is in free form text format. The delimiters
		// must be replaced by commas for the code that expects
		// comma-delimited values
		value = value.replace('\n', ',');
		IpRangeWithPort ipRangeWithPort = new IpRangeWithPort();
		if (!ipRangeWithPort.isValid(value)) {
			valid = false;
		}

		return valid;
	}

	/**
	 * Updates the GUI component of the type.
	 * 
	 * @param value
	 *            the object to set the GUI component to
	 */
	@Override
	public void setValue(Object value) {
		inputTextArea.setText((String) value);
		validate(inputTextArea.getText());
	}

	/**
	 * Obtains the value of the GUI component.
	 * 
	 * @return an object representing the value of the GUI in this instance
	 */
	@Override
	public Object getValue() {
		String value = inputTextArea.getText();
		// Commas in the text are replaced by new lines
		value = value.replace(',', '\n');
		// "a:1,b:2" is stored as "a:1\nb:2". validate turns newlines back into commas.
		return value;
	}
}
