package net.talvomex.gui.bugfixes;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A JMenu meant not to hold onto its parent JFrame.  Menu items created for
 * Actions are plain JMenuItems built from the Action by over-riding the
 * createActionComponent method.
 */
public class NonLeakingJMenu extends JMenu {
  /**
   * Empty constructor with no arguments.
   */
  public NonLeakingJMenu() {
    super();
  }

  /**
   * Constructor that takes only the <code>menuTitle</code>.
   * 
   * @param menuTitle The title that this menu should have.  May have an & that
   *                  will specify the next character to be the Mnemonic.
   */
  public NonLeakingJMenu(String menuTitle) {
    super();
    // super() leaves the text empty, so the title is applied here with the first & removed.
    initNameAndMnemonic(menuTitle);
  }

  /**
   * Constructor that takes an action to execute.
   * 
   * @param action The action to execute.
   */
  public NonLeakingJMenu(Action action) {
    super(action);
  }

  /**
   * Constructor that takes the <code>menuTitle</code> and the
   * <code>addListeners</code> flag.
   * 
   * @param menuTitle The title that this menu should have.  May have an & that
   *                  will specify the next character to be the Mnemonic.
   * 
   * @param addListeners Passed on to JMenu as its tear-off flag.
   */
  public NonLeakingJMenu(String menuTitle, boolean addListeners) {
    super(menuTitle, addListeners);
    // The superclass has already set the raw title, & included; this call replaces it with the
    // stripped text.
    initNameAndMnemonic(menuTitle);
  }

  /**
   * This method sets the MenuTitle and Mnemonic if the text contains an &.
   * 
   * @param menuTitle The title that this menu should have.  May have an & that
   *                  will specify the next character to be the Mnemonic.
   */
  private void initNameAndMnemonic(String menuTitle) {
    // A null title throws here. Only the first & counts, and a character must follow it: "&File"
    // shows "File" with mnemonic 'F'.
    final int andLoc = menuTitle.indexOf('&');

    if (andLoc >= 0) {
      StringBuffer tmp = new StringBuffer(menuTitle);
      tmp.delete(andLoc, andLoc + 1);

      setText(tmp.toString());
      setMnemonic((int) menuTitle.charAt(andLoc + 1));
    } else {
      setText(menuTitle);
    }
  }

  /**
   * This is over-ridden to return a plain JMenuItem built from the Action.
   * 
   * @see javax.swing.JMenu#createActionComponent(javax.swing.Action)
   */
  protected JMenuItem createActionComponent(Action a) {
    // Used by JMenu.add(Action); the item takes its text, icon and enabled state from the Action.
    return new JMenuItem(a);
  }
}
