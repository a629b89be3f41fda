package net.talvomex.cpe.view;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.JTextComponent;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.theme.ExperienceBlueSystemFont;
import net.talvomex.util.MaxLengthDocument;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * SwingUtils provides helper methods used by the GUI classes.
 */
public class SwingUtils {
    
    /**
     * Pixels per unit step of a scroll bar. The tab panels use it to make wheel and arrow
     * scrolling faster than the default.
     */
    public static final int FASTER_SCROLLBAR_INCREMENT = 16;	
    
    private static final String TEXT_FIELD_INACTIVE_BACKGROUND_KEY = "TextField.inactiveBackground";
    private static final String TEXT_FIELD_ACTIVE_BACKGROUND_KEY = "TextField.background";
    
    private SwingUtils() {
    	// no op constructor
    }
    
    /**
     * Configures CPE with the Java look and feel.
     * @param startupParameters the CPE startup parameters
     * @throws UnsupportedLookAndFeelException 
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     * @throws ClassNotFoundException 
     */
    public static void setLookAndFeel(StartupParameters startupParameters) throws ClassNotFoundException, 
                                                                                  InstantiationException, 
                                                                                  IllegalAccessException, 
                                                                                  UnsupportedLookAndFeelException {
        String lookAndFeel = startupParameters.getLookAndFeel();
        // With no look and feel given in the startup parameters, the platform's own look and feel
        // is used.
        if (lookAndFeel == null) {
            lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        }
        // The Plastic options and theme are static settings, so they are set before the look and
        // feel is installed. If the chosen look and feel is Plastic, its defaults are then built
        // from them.
        configureJGoodies(startupParameters.getTheme());
        UIManager.setLookAndFeel(lookAndFeel); 
        ThreeTabbedExceptionDialog.setDefaultSize(new Dimension(400,200));
        // The look and feel defaults are given the classloader to use when UI classes are loaded,
        // so they are not loaded again through a different classloader.
        UIManager.getLookAndFeelDefaults().put("ClassLoader", getClassLoader());
    }

    /**
     * Configures the JGoodies look and feel.
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     * @throws ClassNotFoundException 
     */
    private static void configureJGoodies(String theme) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        Options.setUseNarrowButtons(true);
        PlasticLookAndFeel.setTabStyle( "metal" );
        PlasticLookAndFeel.setHighContrastFocusColorsEnabled(true);
        PlasticLookAndFeel.setPlasticTheme(getTheme(theme));
    }
    
    /**
     * Gets an instance of the customizable theme.
     * @param theme the name of the theme class
     * @return an instance of the theme specified by the theme parameter.
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     * @throws ClassNotFoundException 
     */
    
    private static PlasticTheme getTheme(String theme) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The named class must be a PlasticTheme with a public no-argument constructor. Otherwise
        // the reflection exception or a ClassCastException reaches the caller.
        if (theme != null) {
            return (PlasticTheme) Class.forName(theme).newInstance();
        }
        return new ExperienceBlueSystemFont();
    }
    
    /**
     * Sets tool tip text for all descendant components
     * @param container the container who&#39;s children can be set with the tool tip text
     * @param toolTipText the text to apply
     */
    public static void setToolTipForChildren(JComponent container, String toolTipText) {
        doStrategyForChildren(new SetToolTipStrategy(toolTipText), container);
    }

    /**
     * Gives every visited component the same tool tip text.
     */
    private static class SetToolTipStrategy implements Strategy {
    	
        String toolTip;
        
        public SetToolTipStrategy(String toolTip) {
            this.toolTip = toolTip;
        }
        public void execute(JComponent component) {
            component.setToolTipText(toolTip);
        }
    }

    /**
     * Enables or disables all descendant components
     * @param container the container who&#39;s children can be disabled/enabled
     * @param enabled &lt;code&gt;true&lt;/code&gt; if the children are to be enabled, otherwise disabled
     */
    public static void setEnabledForChildren(JComponent container, boolean enabled) {
        doStrategyForChildren(new SetEnableStrategy(enabled), container);
    }

     /**
      * Turns every visited component on or off, keeping text components' editability and
      * background in step.
      */
     private static class SetEnableStrategy implements Strategy {
        boolean state;
        
        public SetEnableStrategy(boolean state) {
            this.state = state;
        }
        public void execute(JComponent component) {
            // Text components change their editable flag and background as well as their enabled
            // flag.
            if (component instanceof JTextComponent) {
                setTextComponentEnabled((JTextComponent) component, state);
            } else {
                component.setEnabled(state);
            }
        }
     }

    /**
     * Makes all descendant GUI components read-only, e.g, text components become
     * non-editable, other components except labels and scroll bars are disabled.
     * @param container the container who&#39;s children can be disabled/enabled
     */
    public static void setReadOnlyForChildren(JComponent container) {
        doStrategyForChildren(new SetReadOnlyStrategy(), container);
    }
    
    /**
     * Makes this GUI component read-only, e.g, text component becomes
     * non-editable, other components except labels and scroll bars are disabled.
     * @param component the component
     */
    public static void setReadOnly(JComponent component) {
    	// Applies the strategy to this component only, not to its descendants.
    	setReadOnly(new SetReadOnlyStrategy(), component);
    }

    /**
     * Gets the frame managing the parent
     * @param parent the underlying frame
     * @return the frame managing the parent
     */
    public static JFrame getTopLevelAncestorAsFrame(Component parent) {
        // Returns null when the component has no window ancestor. A window that is not a JFrame,
        // such as a dialog, throws ClassCastException.
        return (JFrame) SwingUtilities.windowForComponent(parent);
    }

    /**
     * Labels and scroll bars are left enabled, so text stays readable and content can still be
     * scrolled.
     */
    private static class SetReadOnlyStrategy implements Strategy {
        public void execute(JComponent component) {
            if (component instanceof JTextComponent) {
                setTextComponentReadonly((JTextComponent) component);
            } else if (!(component instanceof JLabel) && !(component instanceof JScrollBar)) {
                component.setEnabled(false);
            }
        }
    }
    
    /**
     * Runs the given strategy on one component. Every strategy in the walk goes through here, not
     * just the read-only one.
     */
    private static void setReadOnly(Strategy strategy, JComponent container) {
        strategy.execute(container);
    }

    /**
     * Depth-first walk over all descendants, parent before children. The container itself is never
     * visited. Children that are not JComponents are skipped together with everything below them.
     */
    private static void doStrategyForChildren(Strategy strategy, JComponent container) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component child = container.getComponent(i);
            if (child instanceof JComponent) {
                setReadOnly(strategy, (JComponent) child);
                doStrategyForChildren(strategy, (JComponent) child);
            }
        }
    }
    
    
    private static interface Strategy {
        public void execute(JComponent component);
    }
    
    /**
     * Makes a text component read-only.
     * @param textComponent the text component to be set to read-only.
     */
    public static void setTextComponentReadonly(JTextComponent textComponent) {
        textComponent.setEditable(false);
        // Text stays selectable and copyable, because only editing is turned off. The background
        // switches to the look and feel's inactive text field colour.
        textComponent.setBackground(UIManager.getDefaults().getColor(TEXT_FIELD_INACTIVE_BACKGROUND_KEY));
    }
    
    /**
     * Sets a text component enabled or disabled
     */
    public static void setTextComponentEnabled(JTextComponent textComponent, boolean enabled) {
        textComponent.setEnabled(enabled);
        textComponent.setEditable(enabled);
        // The background follows the enabled flag, using the current look and feel's active or
        // inactive text field colour.
        Color color = enabled ?  UIManager.getDefaults().getColor(TEXT_FIELD_ACTIVE_BACKGROUND_KEY) :
                                 UIManager.getDefaults().getColor(TEXT_FIELD_INACTIVE_BACKGROUND_KEY);
        textComponent.setBackground(color);          
    }
    
    /**
     * Gets the mnemonic (keycode) for the specified key
     * @param key the key whose mnemonic is to be found.
     * @return the mnemonic (keycode) for the specified key
     */
    public static int getMnemonicKeyCode(String key) {
        String mnemonic = I18n.get("GUI", key); //$NON-NLS-1$
        // The first character of the localized text, upper-cased, is the key code. For example
        // "save" gives 'S' = 83, which equals KeyEvent.VK_S. Empty localized text throws
        // StringIndexOutOfBoundsException.
        return Character.toUpperCase(mnemonic.charAt(0));
    }
    
    /**
     * Sets the mnemonic for the specified action to the mnemonic for the specified key
     * @param action the action to be assigned the mnemonic
     * @param key the key whose mnemonic is to be assigned to the action; the first character
     *   of its localized text is used.
     */
    public static void setMnemonic(Action action, String key) {
        int mnemonic = getMnemonicKeyCode(key);
        action.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
    }
    
    /**
     * Sets the mnemonic for the specified menu to the mnemonic for the specified key
     * @param menu the menu to be assigned the mnemonic
     * @param key the key whose mnemonic is to be assigned to the menu
     * @see SwingUtils#setMnemonic(javax.swing.Action, java.lang.String)
     */
    public static void setMnemonic(JMenu menu, String key) {
        menu.setMnemonic(getMnemonicKeyCode(key));
    }
    
    /**
     * Italicizes the font on a Label
     * @param label the label to be set using an &lt;i&gt;italic&lt;i&gt; font
     */
    public static void italicizeLabel(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.ITALIC));
    }

    public static Applet getAppletParent(Component component) {
        Component ancestor = component;
        Applet applet = null;
        // Climbs the parent chain and stops at the first Applet. Returns null when none is found
        // or when the component is null.
        while (! (ancestor == null)) {
            if (ancestor instanceof Applet) {
                applet = (Applet) ancestor;
                break;
            }
            ancestor = ancestor.getParent();
        }
        return applet;
    }
    
    /**
     * Gets the index of the option that was answered. The return value is interpreted 
     * based on the options that were provided to the option pane.
     * If the pane's options are ...
     * <ul>
     *  <li><pre>null</pre> the return value is one of ...
     *		<ul>
     *			<li><pre>JOptionPane.YES_OPTION</pre></li>
     *			<li><pre>JOptionPane.NO_OPTION</pre></li>
     *			<li><pre>JOptionPane.CANCEL_OPTION</pre></li>
     *			<li><pre>JOptionPane.OK_OPTION</pre></li>
     *			<li><pre>JOptionPane.CLOSED_OPTION</pre></li>
     *		</ul>
     *  </li>
     *	<li><pre>not null</pre> the return value is the index of the selected answer, or -1 if the user closed the window without selecting an answer (the close button, for example)
     *  </li>
     * </ul>
     * @param pane the option pane for which the answer is required
     * @return the index of the option that was answered or -1
     */
    public static int getOptionPaneSelection(JOptionPane pane) {
        Object selectedValue = pane.getValue();
        Object[] optionValues = pane.getOptions();

        // JOptionPane reports null when the window was closed without a choice.
        if (selectedValue == null) {
            return -1;
        }
        if (optionValues == null) {
            // Without custom options the value is one of the JOptionPane result constants. Any
            // other value, including the uninitialized marker, gives -1.
            if(selectedValue instanceof Integer) {
                return ((Integer)selectedValue).intValue();
            }
            return -1;	  
        }
        int counter = optionValues.length;
        for (int index = 0; index < counter; index++) {
            // Options are matched with equals, and the first match wins.
            if (optionValues[index].equals(selectedValue)) {
            	return index;
            }
        }
        return -1;
    }
    
    /**
     * Gets the default width for the supplied component.
     * @param component the component for which the width is required
     * @return &lt;code&gt;-1&lt;code&gt; is returned if no width is specified, otherwise the width is returned
     */
    public static int getWidthInCharacters(GuiComponent component) {
        String widthAsString = component.getGuiProperty("width");
        int width = -1;
        // Only the empty string means "no width". A null or non-numeric property throws
        // NumberFormatException from parseInt.
        if(! ("".equals(widthAsString))) {
            width = Integer.parseInt(widthAsString);
        }
        return width;
    }
    
    /**
     * Converts a width in characters to pixels, based on the width of 'm' in the label font.
     * @param charsInWidth the width in characters
     * @param c the component whose font metrics are used
     * @return the width in pixels
     */
    public static int getWidthInPixels(int charsInWidth, Component c) {
        // The metrics come from the Label.font default, not from the component's own font. For
        // example, 10 characters with an 'm' 8 pixels wide gives 80 pixels.
        return charsInWidth * c.getFontMetrics((UIManager.getFont("Label.font"))).charWidth('m');
    }

    /**
     * Constrains the text fields document to the max number of characters it can contain and sets the number of columns
     * the field can display.
     * @param textField the text field to which the constraint and visual width changes are to be applied
     * @param maxLength the maximum number of characters the field can contain
     */
    public static void setTextFieldToMaxLength(JTextField textField, int maxLength) {
        // Shows two spare characters. For example, maxLength 10 gives visibleLength 12, which
        // becomes 13 columns below.
        setTextFieldToMaxLength(textField, maxLength, maxLength + 2);
    }
    
    /**
     * Constrains the text fields document to the max number of characters it can contain and sets the number of columns
     * the field can display.
     * @param textField the text field to which the constraint and visual width changes are to be applied
     * @param maxLength the maximum number of characters the field can contain
     * @param visibleLength the number of characters that can be viewed
     */
    public static void setTextFieldToMaxLength(JTextField textField, int maxLength, int visibleLength) {
        // A negative maximum keeps the current document and its content. Otherwise the field gets
        // a new empty document, so any text in the old one is gone.
        if (maxLength >= 0) {
            textField.setDocument(new MaxLengthDocument(maxLength));
        }
        if (visibleLength >= 0) {
            // One column beyond the visible length is reserved. A negative visible length falls
            // back to 20 columns.
            textField.setColumns(visibleLength + 1);
        } else {
            textField.setColumns(20);
        }
    }

    /**
     * The cursor will be set to the DEFAULT Cursor type, using a specific type of invocation.
     * @param activeComponent
     */
	public static void setDefaultCursorOnSwingThread(final Component activeComponent) {
		Runnable updateAComponent = new Runnable() {
			public void run() {
				activeComponent.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
			}
		};
		// Queued on the event dispatch thread, so this may be called from any thread. The cursor
		// changes some time after the call returns.
		SwingUtilities.invokeLater(updateAComponent);	
	}

	/**
	 * The cursor will be set to the WAIT Cursor type, using a specific type of invocation.
	 * @param activeComponent
	 */
	public static void setWaitCursorOnSwingThread(final Component activeComponent) {
		Runnable updateAComponent = new Runnable() {
			public void run() {
				activeComponent.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
			}
		};
		// Queued like the default cursor change. Calls on the same thread run in call order, so a
		// later default-cursor call wins.
		SwingUtilities.invokeLater(updateAComponent);	
	}
    
    /**
     * Gets the context classloader if available, otherwise the classloader that loaded
     * DOMImplementationRegistry.
     * @return a classloader
     */
    private static ClassLoader getClassLoader() {
        // The thread's context class loader is preferred. If it is null or its lookup throws, the
        // loader of DOMImplementationRegistry is used.
        try {
            ClassLoader loader = getContextClassLoader();
            if (loader != null) {
                return loader;
            }
        } catch (Exception securityException) {
            return DOMImplementationRegistry.class.getClassLoader();
        }
        return DOMImplementationRegistry.class.getClassLoader();
    }

    private static ClassLoader getContextClassLoader() {
        // AccessController is not available in a 1.1 JRE
        return isJRE11() ? null : (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
            	ClassLoader cl = null;
			    // Without the permission to read the context loader, the result is null and the
			    // fallback loader is used.
			    try {
            		cl = Thread.currentThread().getContextClassLoader();
			    } catch (SecurityException ex) {
			    }
            	return cl;
            }
        }
        );
    }
    
    private static boolean isJRE11() {
        try {
            // The class is looked up by name, so this check also runs on a runtime that lacks it.
            // Any failure counts as a 1.1 JRE.
            Class.forName("java.security.AccessController");
        } catch (Exception ex) {
            return true;
        }
        return false;
    }
    
}
