package net.talvomex.cml.ESPlugin;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import net.talvomex.cml.ESPlugin.I18n.I18nStringResolver;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * Editor for IP ranges entered one per line or comma separated, with a label above it showing how
 * many addresses the entry covers.
 */
public class IpRangeFreeFormTypeComponent extends TypeComponent implements
		KeyListener, MouseListener, FocusListener {

	private JTextArea inputTextArea;
	/**
	 * This editor's own count label, written when its text is validated.
	 */
	private JLabel ipCountText = new JLabel();

	/**
	 * Passed to JTextArea as rows, then columns.
	 */
	private static final int TEXT_ROWS = 4;
	private static final int TEXT_COLUMNS = 50;
	
	// Prefix of the IP count label, resolved from the resource bundle
	public static String IP_COUNT;

	/**
	 * Creates an input text area for user values
	 * 
	 * @param anInstance
	 *            the relatedInstance to bind to the type component
	 * @param errorTracker
	 *            the error tracked to be notified of errors
	 */

	public IpRangeFreeFormTypeComponent(TypeInstance anInstance,
			ErrorTracker errorTracker) {
		super(anInstance, errorTracker);
		I18nStringResolver resolver = new I18nStringResolver(anInstance);
		// Overwrites the shared static prefix on every construction. Until the first construction,
		// updateIpCountDisplay does nothing.
		IP_COUNT = resolver.getString("IpCount");
	}

	/**
	 * Creates the text input area and label for the item
	 */
	protected void createComponent() {
	   JPanel mainPanel = getPanel();
       mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        
       addContentPanel(mainPanel);
       
       // Must follow addContentPanel, which creates inputTextArea. Setting the value also runs
       // validate, which fills in the count label.
       setValue( relatedInstance.getValue() );
       
       // Hook the validation listener to the text area's focus lost so that
       // the value is sent to the model when TAB moves to the next widget
       inputTextArea.addFocusListener((FocusListener)getValidationListener());
    }
	
    private void addContentPanel(JPanel mainPanel)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        // A text area for inputting values
        inputTextArea = new JTextArea(TEXT_ROWS, TEXT_COLUMNS);
        
        // Binds the typed space to an empty action name. Spaces that still get in are stripped in
        // keyReleased and checkForPastedSpace.
        inputTextArea.getInputMap().put(KeyStroke.getKeyStroke(' '), "");
    	// Null keys make the area inherit its container's traversal keys, so TAB and Shift-TAB
    	// move focus instead of inserting a tab.
    	inputTextArea.setFocusTraversalKeys(
    			KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
    	inputTextArea.setFocusTraversalKeys(
    			KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        inputTextArea.setLineWrap(true);
        JScrollPane inputTextScrollPane = new JScrollPane(inputTextArea,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        // Standard Swing listeners on the text area
        inputTextArea.addKeyListener(this);
        inputTextArea.addMouseListener(this);
        inputTextArea.addFocusListener(this);
        
        // Focus goes straight to the text area, not to its scroll pane.
        inputTextScrollPane.setFocusable(false);
                  
        // Add the label for showing IP count
        panel.add(ipCountText);
        // Add the text area
        panel.add(inputTextScrollPane);
        
        mainPanel.add(panel);        
    }
    
	/**
	 * Silent until a component has resolved the prefix, and without a label. A count of "256"
	 * shows as the prefix followed by 256.
	 */
	static void updateIpCountDisplay(JLabel countLabel, String count)
	{
		if(IP_COUNT == null || countLabel == null)
			return;
		
		countLabel.setText(IP_COUNT+count);
	}
	
    public void keyTyped(KeyEvent e)
    {
    }
    
    public void keyPressed(KeyEvent e)
    {
    }
    
    public void keyReleased(KeyEvent e) {
    	// Captured before the text is rewritten so it can be restored afterwards.
    	int caretPosition = inputTextArea.getCaretPosition();
		
    	// Keys without a character leave both the text and the model untouched.
    	if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
			return;

		String text = inputTextArea.getText();
		// Don't allow spaces or tabs to be entered
		if (text.contains(" ") || text.contains("\t")) {
			text = text.replaceAll("[ \t]", "");
			inputTextArea.setText(text);
		}

		// We must call syncModelAndGui() to sync up; the count shows even when the text is refused
		relatedInstance.getValidationListener().syncModelAndGui();
		validate(inputTextArea.getText(), ipCountText);

		// Clamped because removing characters shortens the text. Caret 10 in a 10-character text
		// with two spaces removed ends at 8.
		inputTextArea.setCaretPosition(Math.min(caretPosition,
				inputTextArea.getDocument().getLength()));
	
    }
    
    public void mouseClicked(MouseEvent e)
    {
        // A paste may have been done with the mouse
        checkForPastedSpace();
    }
        
    public void mousePressed(MouseEvent e)
    {
        
    }
    
    public void mouseReleased(MouseEvent e)
    {
        
    }
    
    public void mouseEntered(MouseEvent e)
    {
        
    }
    
    public void mouseExited(MouseEvent e)
    {
        
    }
    
    public void focusGained(FocusEvent e)
    {
        
    }
    
    public void focusLost(FocusEvent e)
    {
        // Leaving the field catches pasted spaces that no key release saw.
        checkForPastedSpace();
    }
    
    /*
     * We check for pasted spaces. If they're there, we remove them and
     * then push the changes down the validation pipeline 
     */
    private void checkForPastedSpace()
    {
        int caretPosition = inputTextArea.getCaretPosition();
		
		String text = inputTextArea.getText();
		// Unlike keyReleased, only spaces are stripped here; tabs stay.
		if (text.contains(" ")) {
			text = text.replaceAll("[ ]", "");
			inputTextArea.setText(text);
			// We must call syncModelAndGui() to sync up
			relatedInstance.getValidationListener().syncModelAndGui();
			validate(inputTextArea.getText(), ipCountText);

			inputTextArea.setCaretPosition(Math.min(caretPosition,
					inputTextArea.getDocument().getLength()));
		}
    }

	/**
	 * Static method for validating text fields
	 * 
	 * @param value
	 *            the textbox text value
	 * @param countLabel
	 *            the label that shows the count, or null
	 * @return true if text is valid. false otherwise
	 */

	public static boolean validate(String value, JLabel countLabel) {
		// Empty text is valid with count 0. Unparseable text returns false and shows "Invalid
		// Entry". A null value throws NullPointerException at the replace.
		boolean valid = true;

		// input is in free form text format. The delimiters
		// must be replaced by commas for the code that expects
		// comma-delimited IP ranges
		value = value.replace('\n', ',');
		IpRange ipRange = new IpRange();
		String count;
		if (value.equals("")) {
			valid = true;
			count = "0";
		} else if (!ipRange.isValid(value)) {
			valid = false;
			count = "Invalid Entry";
		} else {
			count = ipRange.getCount();
		}
		
		updateIpCountDisplay(countLabel, count);
		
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
		// Validates the area's text, not the argument, so null shows as empty with count 0. The
		// result is used only for its label update.
		validate(inputTextArea.getText(), ipCountText);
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
		// Commas come back as newlines, so "a,b" is stored as "a\nb". validate turns newlines back
		// into commas.
		return value;
	}
}
