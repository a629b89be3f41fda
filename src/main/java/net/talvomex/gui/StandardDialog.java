/*
 * Builds modal Swing dialogs that show a caller-supplied component above a separator and a row of
 * buttons, and report which button closed them. The static factories pick an owner window, make
 * the dialog, install the display, then hand action lists to setButtons. Each action is also bound
 * to a key in the main panel's window-wide input map, so the shared action map serves both the
 * keys and createButton's naming. Button actions store a result in userSelected and hide the
 * dialog; setVisible(false) then disposes it. The modal setVisible(true) in showDialog returns at
 * that point with the stored result.
 */
package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.talvomex.gui.i18n.I18n;


public class StandardDialog extends AbstractBlockingDialog {

	/**
	 * Bit values: createDefaultActions tests only the OK and CANCEL bits of its type mask, while
	 * CLOSE_OPTION is the result stored by the close actions.
	 */
	public static final int OK_OPTION = 1;

	public static final int CANCEL_OPTION = 2;

	public static final int HELP_OPTION = 4;

	public static final int APPLY_OPTION = 8;

	public static final int CLOSE_OPTION = 9;
	
	public static final int LOCKOUT_OPTION = 12;

	/**
	 * Passed to SwingUtils.adjustWindowSizeToFitScreen in updateLayout.
	 */
	private static final double DIALOG_SIZE_FACTOR = 0.85;

	/**
	 * Value that showDialog returns. It starts as CANCEL_OPTION, so a dialog closed without any
	 * button action reports cancel unless setUserSelection changed it.
	 */
	int userSelected = CANCEL_OPTION;

	/**
	 * Component given to the verifier in isVerified; set only through setDialogDisplay.
	 */
	JComponent dialogDisplay;

	JPanel mainPanel;

	JPanel buttonPanel;

	/**
	 * Starts with a single row and no columns; setButtons appends columns to it.
	 */
	TableLayout buttonLayout;

	/**
	 * Action property read by createButton to name the button component.
	 */
	public static final String BUTTON_NAME_KEY = "nameKey";

	InputVerifier verifier;
	
	/**
	 * Set to true whenever setVisible(false) actually hides the dialog, and never reset here
	 * except through setWindowClosing.
	 */
	private boolean isWindowClosing = false;

	private static String newline;

	/**
	 * Matches the action-map key that createDefaultActions gives the OK action.
	 */
	public static final String OK_ACTION_KEY = "ok";

	static {
		// Falls back to "\n" when the property is absent.
		newline = System.getProperty("line.separator");
		if (newline == null) {
			newline = "\n";
		}
	}

	/**
	 * An empty message yields an empty box with no border. Otherwise each line from breakMessage
	 * becomes its own left-aligned label, stacked vertically.
	 */
	public static JComponent createMessageComponent(String message) {
		Box component = Box.createVerticalBox();
		if (message.length() > 0) {
			component.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			List messageUnits = breakMessage(message);
			for (Iterator it = messageUnits.iterator(); it.hasNext();) {
				String labelString = it.next().toString();
				component.add(new JLabel(labelString, JLabel.LEFT));
			}
		}
		return component;
	}

	/**
	 * Repeatedly peels off one line until nothing is left. For "a\n\nb" this yields "a", "" and
	 * "b". A trailing separator adds no empty line, because the remainder is then "" and the loop
	 * stops.
	 */
	private static List breakMessage(String message) {
		List lines = new ArrayList();
		String remainder = message;
		while (remainder.length() > 0)
			remainder = getRemainder(lines, remainder);
		return lines;
	}

	/**
	 * Tries the platform separator first, then "\r\n", then a lone "\n", and splits at the first
	 * match of the first kind found. It appends the text before it to lines and returns the text
	 * after the separator. With no separator, the whole message becomes the last line and "" is
	 * returned to end the loop.
	 */
	private static String getRemainder(List lines, String message) {
		int newlineIndex = -1;
		int newlineLength = 0;
		if ((newlineIndex = message.indexOf(newline)) >= 0)
			newlineLength = newline.length();
		else if ((newlineIndex = message.indexOf("\r\n")) >= 0)
			newlineLength = 2;
		else if ((newlineIndex = message.indexOf('\n')) >= 0)
			newlineLength = 1;
		if (newlineIndex >= 0) {
			lines.add(message.substring(0, newlineIndex));
			return message.substring(newlineIndex + newlineLength);
		}
		lines.add(message);
		return "";
	}

	public static StandardDialog createOkCancelHelp(Component parent, String message, String title, Action helpAction) {
		
		// The message is wrapped in a label box, so this dialog has no input verifier.
		StandardDialog dialog = createStandardDialog(parent, createMessageComponent(message));
		dialog.setTitle(title);
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, null, helpAction));
		return dialog;
	}

	public static StandardDialog createOkCancel(Component parent, JComponent aDialogDisplay, InputVerifier verifier) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, null, null));
		return dialog;
	}

	public static StandardDialog createOkCancel(Component parent, JComponent aDialogDisplay, InputVerifier verifier,
			Object[] leftSideActions) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		dialog.setButtons(Arrays.asList(leftSideActions), dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, null,
				null));
		return dialog;
	}

	public static StandardDialog createOkCancelHelp(Component parent, JComponent aDialogDisplay,
			InputVerifier verifier, Action helpAction) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, null, helpAction));
		return dialog;
	}

	public static StandardDialog createOkHelp(Component parent, JComponent aDialogDisplay,
			InputVerifier verifier, Action helpAction) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION, null, helpAction));
		return dialog;
	}

	public static StandardDialog createClose(Component parent, JComponent aDialogDisplay, InputVerifier verifier) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		dialog.setButtons(null, dialog.createCloseAction());
		return dialog;
	}

	public static StandardDialog createCloseHelp(Component parent, JComponent aDialogDisplay, InputVerifier verifier,
			Action helpAction) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		// Binds Enter and Escape to a close that only hides the dialog when the verifier passes.
		Action closeAction = dialog.getCloseAction(true);
		// F1 is registered here because this path does not go through createDefaultActions.
		dialog.addDialogHelpAction(helpAction);
		
		List actions = new ArrayList();
		actions.add(closeAction);
		actions.add(helpAction);
		
		dialog.setButtons(null, actions);
		return dialog;
	}

	public static StandardDialog createOkCancelHelp(Component parent, JComponent aDialogDisplay,
			InputVerifier verifier, Action helpAction, Object[] leftSideActions) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		dialog.setButtons(Arrays.asList(leftSideActions), dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, null,
				helpAction));
		return dialog;
	}

	public static StandardDialog createOKCloseHelp(Component parent, JComponent aDialogDisplay, InputVerifier verifier,
			Action helpAction) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		// Arguments are evaluated first, so getCloseAction binds Enter and Escape to "close"
		// before createDefaultActions rebinds Enter to "ok". The close action arrives as
		// applyAction, so its button is a verifying wrapper bound to Alt+A.
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION, dialog.getCloseAction(false), helpAction));
		return dialog;
	}

	public static StandardDialog createOkCancelApplyHelp(Component parent, JComponent aDialogDisplay,
			InputVerifier verifier, Action applyAction, Action helpAction) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		dialog.setButtons(null, dialog.createDefaultActions(OK_OPTION | CANCEL_OPTION, applyAction, helpAction));
		return dialog;
	}

	public static StandardDialog createCloseApplyHelp(Component parent, JComponent aDialogDisplay,
			InputVerifier verifier, Action applyAction, Action helpAction) {

		StandardDialog dialog = createStandardDialog(parent, aDialogDisplay, verifier);
		// A type of 0 gives neither OK nor Cancel, so createDefaultActions adds an unverified
		// close action first.
		dialog.setButtons(null, dialog.createDefaultActions(0, applyAction, helpAction));
		return dialog;
	}

	public static StandardDialog createStandardDialog(Component comp, JComponent dialogDisplay) {
		// Uses the display's own InputVerifier.
		return createStandardDialog(comp, dialogDisplay, dialogDisplay.getInputVerifier());
	}

	private static StandardDialog createStandardDialog(Component comp, JComponent dialogDisplay, InputVerifier verifier) {
		StandardDialog dialog = null;

		// The owner is always a Frame or a Dialog, so one of the two constructors applies.
		Window window = getWindowForComponent(comp);
		if (window instanceof Frame)
			dialog = new StandardDialog((Frame) window, verifier);
		else
			dialog = new StandardDialog((Dialog) window, verifier);

		dialog.setDialogDisplay(dialogDisplay);
		return dialog;
	}

	public static StandardDialog createCustomDialog(Component parent, JComponent display, InputVerifier verifier,
			List left, List right, Action helpAction) {
		StandardDialog dialog = StandardDialog.createStandardDialog(parent, display, verifier);
		// Both lists are built before setButtons, so every custom action is already in the action
		// map when createButton looks for its key.
		ArrayList leftActions = provisionCustomActions(dialog, left);
		ArrayList rightActions = provisionCustomActions(dialog, right);
		// Appended last, so help is the rightmost button.
		if (helpAction != null)
			rightActions.add(helpAction);
		dialog.setButtons(leftActions, rightActions);
		return dialog;
	}

	/**
	 * Wraps each DialogActionSpec action. The wrapper runs the delegate first; only if the spec
	 * asks to close does it store the spec's return value and hide the dialog. Only the NAME
	 * property is copied to the wrapper. A null list gives an empty list.
	 */
	private static ArrayList provisionCustomActions(final StandardDialog dialog, List actionSpecs) {
		ArrayList actionList = new ArrayList();
		if (actionSpecs == null)
			return actionList;

		Iterator actionSpecsIt = actionSpecs.iterator();
		while (actionSpecsIt.hasNext()) {
			final DialogActionSpec dialogActionSpec = (DialogActionSpec) actionSpecsIt.next();
			final Action delegateAction = dialogActionSpec.getAction();
			AbstractAction actionToUse = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					delegateAction.actionPerformed(e);
					if (dialogActionSpec.closeDialogAfterAction()) {
						dialog.userSelected = dialogActionSpec.getReturnValue();
						dialog.setVisible(false);
					}
				}
			};
			actionToUse.putValue(Action.NAME, delegateAction.getValue(Action.NAME));
			dialog.addDialogAction(dialogActionSpec.getKeyStroke(), dialogActionSpec.getActionKey(), actionToUse);
			actionList.add(actionToUse);
		}
		return actionList;
	}

	public static JPanel manufactureMessagePanel(String message) {
		JPanel messagePanel = new JPanel();
		MultiLineLabel messageLabel = new MultiLineLabel(message);
		messagePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		messagePanel.add(messageLabel);
		return messagePanel;
	}

	public static JPanel manufactureLargeMessagePanel(String message) {
		JPanel messagePanel = new JPanel();
		JTextArea messageLabel = new JTextArea(message);
		// The text area is disabled so it cannot take input; the disabled colour and panel
		// background make it read like a label.
		messageLabel.setDisabledTextColor(Color.black);
		messageLabel.setBackground(messagePanel.getBackground());
		messageLabel.setEnabled(false);
		messageLabel.setEditable(false);
		// Uses the option-pane font so the text matches JOptionPane messages.
		messageLabel.setFont(UIManager.getDefaults().getFont("OptionPane.font"));
		messageLabel.setBorder(BorderFactory.createEmptyBorder());
		messagePanel.add(messageLabel);
		messagePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		messagePanel.add(messageLabel);
		return messagePanel;
	}

	/**
	 * Walks up the parent chain to the nearest Frame or Dialog. A null component, or a chain that
	 * ends without one, yields JOptionPane's shared root frame.
	 */
	private static Window getWindowForComponent(Component parentComponent) {
		if (parentComponent == null)
			return JOptionPane.getRootFrame();
		if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
			return (Window) parentComponent;
		return getWindowForComponent(parentComponent.getParent());
	}

	public StandardDialog(Frame owner, InputVerifier verifier) throws HeadlessException {
		super(owner);
		init(verifier);
	}

	public StandardDialog(Dialog owner, InputVerifier verifier) throws HeadlessException {
		super(owner);
		init(verifier);
	}

	private void init(InputVerifier verifier) {
		// Modal, so setVisible(true) in showDialog blocks until the dialog is hidden or disposed.
		setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.verifier = verifier;
		mainPanel = new JPanel(new BorderLayout());

		buildButtonPanel();

		// One filling column. The rows are the main panel (fills), a 5 px gap, the separator, a 5
		// px gap, the button panel, and a 5 px bottom margin, so extra height goes only to the
		// display.
		double[][] sizes = {
				//
				{ TableLayout.FILL },
				//
				{ TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }
				//
		};

		TableLayout layout = new TableLayout(sizes);
		getContentPane().setLayout(layout);
		getContentPane().add(mainPanel, "0,0");
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL), "0,2");
		getContentPane().add(buttonPanel, "0,4");
	}

	private void buildButtonPanel() {
		buttonLayout = new TableLayout();
		buttonLayout.insertRow(0, TableLayout.PREFERRED);
		buttonPanel = new JPanel(buttonLayout);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}

	/**
	 * Inserts a 5 px gap column and then a preferred-width button column, places the button in the
	 * centre of that column, and returns the next free column. Called at col 3, it fills columns 3
	 * and 4 and returns 5.
	 */
	private int addButton(int col, TableLayout layout, Action okAction, boolean isDefault) {
		layout.insertColumn(col++, 5);
		layout.insertColumn(col, TableLayout.PREFERRED);
		JButton button = createButton(okAction);
		if (isDefault)
			this.getRootPane().setDefaultButton(button);
		buttonPanel.add(button, col + " 0 c c");
		return col + 1;
	}

	/**
	 * Appends after any existing columns, so a second call adds more buttons. For an empty layout
	 * with one left and two right actions: left gap 0 and button 1, then a fill column at 2, then
	 * right gaps 3 and 5 with buttons 4 and 6. The fill column pushes the right-side group to the
	 * right edge.
	 */
	public void setButtons(List leftSide, List rightSide) {
		int col = buttonLayout.getNumColumn();
		for (int i = 0; leftSide != null && i < leftSide.size(); i++) {
			col = addButton(col, buttonLayout, (Action) leftSide.get(i), false);
		}

		buttonLayout.insertColumn(col, TableLayout.FILL);
		col++;

		for (int i = 0; rightSide != null && i < rightSide.size(); i++) {
			// Only the first right-side action becomes the root pane's default button.
			col = addButton(col, buttonLayout, (Action) rightSide.get(i), i==0);
		}
	}

	/**
	 * Bindings go into the main panel's WHEN_IN_FOCUSED_WINDOW map, so the key works wherever
	 * focus is in the dialog. A later call with the same keystroke or action key replaces the
	 * earlier binding.
	 */
	public void addDialogAction(KeyStroke keyStroke, String actionKey, Action action) {
		InputMap map = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		map.put(keyStroke, actionKey);
		mainPanel.getActionMap().put(actionKey, action);
	}

	private void addDialogHelpAction(Action helpAction) {
		addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help", helpAction);
	}

	/**
	 * An explicit BUTTON_NAME_KEY value wins. Otherwise the button takes the action-map key bound
	 * to this exact action instance. If several keys match, the last one in keys() order is kept.
	 */
	private JButton createButton(Action action) {
		JButton button = new JButton(action);

		Object nameKey = action.getValue(BUTTON_NAME_KEY);
		if (nameKey != null)
			button.setName(nameKey.toString());
		else {
			ActionMap actionMap = mainPanel.getActionMap();
			for (int i = 0; i < actionMap.keys().length; i++) {
				Object key = actionMap.keys()[i];
				Action actionMapAction = actionMap.get(key);
				if (action == actionMapAction)
					button.setName(key.toString());
			}
		}

		return button;
	}

	public void setUserSelection(int userSelection) {
		this.userSelected = userSelection;
	}

	public List createCloseAction() {
		List actions = new ArrayList(1);
		Action closeAction = getCloseAction(true);
		actions.add(closeAction);
		return actions;
	}
	
	/**
	 * With verify set, the close only takes effect when isVerified passes. Enter and Escape both
	 * map to the single "close" key.
	 */
	private Action getCloseAction(boolean verify) {
		final boolean performVerification = verify;
		Action closeAction = new AbstractAction(I18n.getInstance().getString("CloseButton")) {
			public void actionPerformed(ActionEvent e) {
				if (performVerification) {
					if (isVerified()) {
						userSelected = CLOSE_OPTION;
						setVisible(false);
					}
				} else {
					userSelected = CLOSE_OPTION;
					setVisible(false);
				}
			}
		};
		addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "close", closeAction);
		addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close", closeAction);
		return closeAction;		
	}

	/**
	 * Builds actions in button order: OK, Cancel, or Close when neither OK nor Cancel is
	 * requested, then Apply, then Help. Since setButtons makes the first right-side action the
	 * default button, OK or Close becomes the default. Each action is also key-bound here.
	 */
	public List createDefaultActions(int type, Action applyAction, Action helpAction) {

		List actions = new ArrayList(4);

		if ((type & OK_OPTION) == OK_OPTION) {
			Action okAction = new AbstractAction(I18n.getInstance().getString("iss.ok")) {
				public void actionPerformed(ActionEvent e) {
					if (isVerified()) {
						userSelected = OK_OPTION;
						setVisible(false);
					}
				}
			};
			// Enter triggers OK, replacing any Enter binding made earlier on this dialog.
			addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok", okAction);
			actions.add(okAction);
		}

		if ((type & CANCEL_OPTION) == CANCEL_OPTION) {
			Action cancelAction = new AbstractAction(I18n.getInstance().getString("iss.cancel")) {
				public void actionPerformed(ActionEvent e) {
					userSelected = CANCEL_OPTION;
					setVisible(false);
				}
			};
			// Cancel skips verification so the user can always leave.
			addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel", cancelAction);
			actions.add(cancelAction);
		}
		
		if ((type & (OK_OPTION|CANCEL_OPTION)) == 0)
			actions.add(getCloseAction(false));

		if (applyAction != null) {
			// Apply runs the caller's action only when the verifier passes, and it keeps the
			// dialog open.
			Action delegatingApplyAction = new AbstractAction((String) applyAction.getValue(Action.NAME)) {
				public void actionPerformed(ActionEvent e) {
					if (isVerified())
						applyAction.actionPerformed(e);
				}
			};
			addDialogAction(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK), "apply", delegatingApplyAction);
			actions.add(delegatingApplyAction);
		}

		if (helpAction != null) {
			addDialogHelpAction(helpAction);
			actions.add(helpAction);
		}

		return actions;
	}

	public boolean isVerified() {
		// With no verifier, every check passes. Otherwise the check runs on the whole display
		// component, not the focused field.
		return verifier == null || verifier.verify(dialogDisplay);
	}

	public void setInputVerifier(InputVerifier aVerifier) {
		this.verifier = aVerifier;
	}

	public void setDialogDisplay(JComponent comp) {
		dialogDisplay = comp;
		// Replaces any earlier display; the verifier is not changed here.
		mainPanel.removeAll();
		mainPanel.add(comp, BorderLayout.CENTER);
	}

	public JComponent getDialogDisplay() {
		return dialogDisplay;
	}

	public static Insets getDefaultInsets() {
		// A throwaway close dialog with an empty label. pack makes it displayable so the insets
		// reflect its real decorations, and it is disposed before the insets are returned.
		StandardDialog dialog = StandardDialog.createClose(null, new JLabel(), null);
		dialog.pack();
		Insets insets = dialog.getInsets();
		dialog.dispose();
		return insets;
	}

	public int showDialog() {
		return showDialog(true);
	}

	/**
	 * Blocks in setVisible(true) because the dialog is modal. It returns userSelected as set by
	 * whichever action hid the dialog.
	 */
	public int showDialog(boolean pack) {
		updateLayout(pack);

		setVisible(true);
		return userSelected;
	}

	/**
	 * Passing false keeps the current size. The size is then limited by the screen factor, and the
	 * dialog is centred on its owner.
	 */
	public void updateLayout(boolean pack) {
		if (pack) {
			pack();
		}
		SwingUtils.adjustWindowSizeToFitScreen(this, DIALOG_SIZE_FACTOR);
		setLocationRelativeTo(getParent());
	}

	@Override
	public void setVisible(boolean b) {
		// Ignores calls that would not change visibility, so a repeat hide does not dispose twice.
		if (isVisible() == b)
			return;
		
		if (!b)
			this.isWindowClosing = true;
			
		super.setVisible(b);
		
		// Every hide also disposes, so a shown dialog cannot be shown again after closing.
		if (!b)
			dispose();
	}
	
	public boolean isWindowClosing() {
		return isWindowClosing;
	}

	/**
	 * Lets callers clear the flag that setVisible(false) sets.
	 */
	public void setWindowClosing(boolean windowClosing) {
		this.isWindowClosing = windowClosing;
	}

	public void turnOffOKActionAutoFocus() {
		InputMap map = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Removes only the Enter binding from the window-wide map, whether it pointed to "ok" or
		// "close". The action stays in the action map and its button stays.
		map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}

	public Action getAction(String actionKey) {
		// Keys include "ok", "cancel", "close", "apply", "help" and any custom action keys.
		return mainPanel.getActionMap().get(actionKey);
	}

	/**
	 * Demo that shows custom dialogs with and without left-side actions and help, then a standard
	 * OK/Cancel/Apply/Help dialog. It prints each result.
	 */
	public static void main(String[] args) {
		JLabel label = new JLabel("Enter something: ");
		final JTextField field = new JTextField(20);

		double[][] sizes = {
				//
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
				{ TableLayout.FILL }
				//
		};
		TableLayout layout = new TableLayout(sizes);
		final JPanel dialogDisplay = new JPanel(layout);

		dialogDisplay.add(label, "0,0,c,c");
		dialogDisplay.add(field, "2,0,c,c");

		Action reset = new AbstractAction("Reset") {
			public void actionPerformed(ActionEvent e) {
				field.setText(null);
			}
		};

		DialogActionSpec dlgReset = new DialogActionSpec(reset, false, "reset", KeyStroke.getKeyStroke(KeyEvent.VK_R,
				InputEvent.ALT_DOWN_MASK));

		Action apply = new AbstractAction("Apply") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		DialogActionSpec dlgApply = new DialogActionSpec(apply, false, "apply", KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.ALT_MASK));
		dlgApply.setReturnValue(100);

		Action saveas = new AbstractAction("Save As") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		DialogActionSpec dlgSaveAs = new DialogActionSpec(saveas, true, "saveas", KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.ALT_MASK));

		Action myCancel = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		DialogActionSpec dlgCancel = new DialogActionSpec(myCancel, true, "cancel", KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0));
		dlgCancel.setReturnValue(-100);

		ArrayList left = new ArrayList();
		left.add(dlgReset);

		ArrayList right = new ArrayList();
		right.add(dlgApply);
		right.add(dlgSaveAs);
		right.add(dlgCancel);

		Action help = new AbstractAction("HELP") {
			public void actionPerformed(ActionEvent e) {
				System.out.println("duh");
			}
		};

		// A null parent makes the shared root frame the owner.
		StandardDialog myDlg = createCustomDialog(null, dialogDisplay, null, left, right, help);

		int value = myDlg.showDialog(true);
		System.out.println("value = " + value);

		myDlg = createCustomDialog(null, dialogDisplay, null, null, right, help);

		value = myDlg.showDialog(true);
		System.out.println("value = " + value);

		myDlg = createCustomDialog(null, dialogDisplay, null, null, right, null);

		value = myDlg.showDialog(true);
		System.out.println("value = " + value);

		StandardDialog dialog = createOkCancelApplyHelp(null, dialogDisplay, null, new AbstractAction("Apply") {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(dialogDisplay, "Hey it's help", "Help", JOptionPane.INFORMATION_MESSAGE);
			}
		}, new AbstractAction("Help") {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(dialogDisplay, "Hey it's help", "Help", JOptionPane.INFORMATION_MESSAGE);
			}
		});

		if (dialog.showDialog() == OK_OPTION)
			System.out.println("Field = " + field.getText());
	}

}
