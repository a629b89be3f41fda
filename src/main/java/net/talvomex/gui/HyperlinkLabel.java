/*
 * Shows a line of read-only styled text in which one range is underlined and coloured as a link.
 * It runs an Action when that range is clicked, or when Space or Enter is typed while the label
 * has focus. setText(String) strips one pair of <a> and </a> markers and records where the link
 * starts and how long it is; the private setText then tags that range with a custom attribute. The
 * mouse listeners look up that attribute under the pointer to show a hand cursor and, on release,
 * fire a hyperlink event that this label handles itself by calling the Action.
 */
package net.talvomex.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.talvomex.gui.bugfixes.IbmStyledDocument;

/**
 * Display text as a hyperlink.
 */
public class HyperlinkLabel extends JTextPane implements HyperlinkListener, FocusListener, KeyListener {
	private Action hyperLinkAction;

	/**
	 * Single-slot out-parameter that viewToModel fills in mouseMoved to report which side of a
	 * position the pointer is on.
	 */
	private Position.Bias bias[] = new Position.Bias[1];
	private static final String HYPERLINK_ATTRIBUTE = "hyperlink";
	private static final String START_DELIMETER = "<a>";
	private static final String END_DELIMETER = "</a>";
	
	public static Color DEFAULT_FOREGROUND_COLOR = Color.blue;
	
	private static final Border UNFOCUSED_BORDER = BorderFactory.createEmptyBorder(1,1,1,1);
	private static final Border FOCUSED_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");
	
	/**
	 * Link range in the displayed text, kept so setForeground can reapply the link style; -1 until
	 * text is set.
	 */
	private int startLinkIndex = -1;
	private int linkLength = 0;

	public HyperlinkLabel() {
		super(IbmStyledDocument.createStyledDocument());
		setEditable(false);
		setOpaque(false);
		setFocusable(true);
		addFocusListener(this);
		addKeyListener(this);
		setHighlighter(null);
		setBorder(UNFOCUSED_BORDER);

		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// A click only counts when mouseMoved has already shown the hand cursor, which it
				// does only over link characters.
				if (getCursor().getType() == Cursor.HAND_CURSOR) {
					Point p = e.getPoint();
					if (p != null && SwingUtilities.isLeftMouseButton(e)) {
						int index = viewToModel(p);
						if (index >= 0) {
							Element elem = getStyledDocument().getCharacterElement(index);
							AttributeSet as = elem.getAttributes();
							if (as.getAttribute(HYPERLINK_ATTRIBUTE) != null) {
								fireHyperlinkUpdate(new HyperlinkEvent(this,
										HyperlinkEvent.EventType.ACTIVATED,
										null, ""));
							}
						}
					}
				}
			}
		});

		addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				// Links react only while the parent shows the default cursor. Any other parent
				// cursor, or a pointer off the link, falls through to setCursor(null), so the
				// label inherits its parent's cursor.
				if (getParent().getCursor().getType() == Cursor.DEFAULT_CURSOR) {
					Point pt = e.getPoint();

					int pos = getUI().viewToModel(HyperlinkLabel.this, pt, bias);
					// With a backward bias the pointer is over the character before the returned
					// position, so step back one: position 5 becomes character 4.
					if (bias[0] == Position.Bias.Backward && pos > 0) {
						pos--;
					}
					if (pos >= 0) {
						Element elem = getStyledDocument().getCharacterElement(pos);
						// We could cache the Elements here.
						AttributeSet as = elem.getAttributes();
						if (as.getAttribute(HYPERLINK_ATTRIBUTE) != null) {
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
							return;
						}
					}
				}
				setCursor(null);
			}
		});

		addHyperlinkListener(this);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		setBorder(FOCUSED_BORDER);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		setBorder(UNFOCUSED_BORDER);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
		// The key char is compared with key codes; VK_SPACE and VK_ENTER equal the space and
		// newline characters, so typing either activates the link wherever the pointer is.
		switch (e.getKeyChar()) {
		case KeyEvent.VK_SPACE:
		case KeyEvent.VK_ENTER:
			fireHyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, "")); 
		}
	}
	
	public HyperlinkLabel(String text) {
		this();
		setText(text);
	}

	public HyperlinkLabel(String label, Action action) {
		this();
		setText(label);
		setAction(action);
	}
	
	public HyperlinkLabel(String label, int startLink, int length) {
		this();
		setText(label, startLink, length);
	}

	private void setText(String label, int startLink, int length) {
		setText(label, startLink, length, DEFAULT_FOREGROUND_COLOR);
	}
	
	/**
	 * Replaces the text first and then styles the range, so earlier link styling does not carry
	 * over; startLink and length are offsets into the new text.
	 */
	private void setText(String label, int startLink, int length, Color _foregroundColor) {
		startLinkIndex = startLink;
		linkLength = length;
		
		SimpleAttributeSet as = new SimpleAttributeSet();
		as.addAttribute(HYPERLINK_ATTRIBUTE, HYPERLINK_ATTRIBUTE);
		StyleConstants.setUnderline(as, true);
		StyleConstants.setForeground(as, _foregroundColor);

		StyledDocument doc = getStyledDocument();
		super.setText(label);

		doc.setCharacterAttributes(startLink, length, as, false);
	}

	/**
	 * Leaves the component's own foreground property unchanged and instead re-renders the current
	 * text with the link range in the new colour. Does nothing while no document is set.
	 */
	public void setForeground(Color fg) {
		if (getDocument() != null) {
			setText(getText(), startLinkIndex, linkLength, fg);
		}
	}

	/**
	 * The Action gets an ActionEvent with id 0 whose command is the event type's name, such as
	 * ACTIVATED.
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (hyperLinkAction != null) {
			hyperLinkAction.actionPerformed(new ActionEvent(
					this,
					0,
					e.getEventType().toString()));
		}
	}

	/** Sets the Action to be fired when the user clicks on the link. */
	public void setAction(Action action) {
		hyperLinkAction = action;
	}

	/** Sets the text for the hyperlink. It should be <quote>&lta&gt:Link Content&lt/a&gt</quote>. */
	public void setText(String label) {
		// For "Click <a>here</a> now", <a> is at 6 and </a> at 13, so the label shows "Click here
		// now" and links 13 - 3 - 6 = 4 characters from index 6. Without <a> the whole label is
		// the link; without </a> everything after <a> is. label must not be null.
		String newLabel = label;
		int startLinkIndex = 0;
		int linkLength = newLabel.length();
		int startLinkTokenIndex = label.indexOf(START_DELIMETER);
		int endLinkTokenIndex;
		if (startLinkTokenIndex >= 0) {
			endLinkTokenIndex = label.indexOf(END_DELIMETER);
			if (endLinkTokenIndex < 0)
				endLinkTokenIndex = label.length();
			newLabel = label.substring(0, startLinkTokenIndex)
					+ label.substring(startLinkTokenIndex + START_DELIMETER.length(),
							endLinkTokenIndex)
					+ label.substring(Math.min(endLinkTokenIndex + END_DELIMETER.length(),
							label.length()));
			startLinkIndex = startLinkTokenIndex;
			// In "<a></a>Tell A Joke" the end marker sits right after a leading <a>, giving start
			// 0 and length 0. No character then carries the link attribute, so only the keyboard
			// activates it.
			if (endLinkTokenIndex == START_DELIMETER.length())
				linkLength = startLinkTokenIndex;
			else
				linkLength = endLinkTokenIndex
						- START_DELIMETER.length() - startLinkTokenIndex;
		}
		setText(newLabel, startLinkIndex, linkLength);
	}
	
	protected void paintBorder(Graphics g) {
		// Measures the text with the graphics context's current font, so the focus border hugs the
		// text plus insets instead of spanning the component's full width.
		int width = g.getFontMetrics().stringWidth(getText()); 
		width += getInsets().left + getInsets().right;
		
		Border border = getBorder();
		if(border != null) {
			 border.paintBorder(this, g, 0, 0, width, getHeight());
		}
	}

	/**
	 * Test the class.
	 * 
	 * @param argv
	 *            test arguments
	 */
	public static void main(String[] argv) throws Exception {
		final JFrame frame = new JFrame("Hyperlink label test");

		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		
		// Simple hyperlink label
		HyperlinkLabel funnySayingLabel = new HyperlinkLabel("<a></a>Tell A Joke",
			new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					JOptionPane.showMessageDialog(frame, "Byte Me!");
				}
			});

		// Basic link can be made using the constructor
		HyperlinkLabel hyperlinkLabel = new HyperlinkLabel("Show greeting",
			new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					JOptionPane.showMessageDialog(frame, "Hello World!");
				}
			});

		// Add the hyperlinks to the example frame
		JPanel panel = new JPanel(new FlowLayout());
		panel.add(hyperlinkLabel);
		panel.add(funnySayingLabel);
		panel.add(new JTextField(15));

		// Finish setting up the frame, and show it.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(panel);
		frame.pack();
		frame.setVisible(true);
	}
}
