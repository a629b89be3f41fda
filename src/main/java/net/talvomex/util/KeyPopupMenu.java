package net.talvomex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;

/**
 * Popup that takes over keyboard handling from its invoker while it is open. The invoker's input
 * maps are cleared and later restored, letters jump by mnemonic, and Enter, Escape, Up and Down
 * are handled here.
 */
public class KeyPopupMenu extends JPopupMenu implements KeyListener
{
  JComponent thisInvoker;
  InputMap mapWhenInFocusedWindow;
  InputMap mapWhenFocused;
  InputMap mapWhenAncestorOfFocused;

  public KeyPopupMenu(JComponent invoker)
  {
    thisInvoker = invoker;
    addKeyListener(this);
  }

  public void show(Component invoker, int x, int y)
  {
    Dimension sizeScreen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension sizeThis = getPreferredSize();
    // Requires the invoker to be showing on screen, because getLocationOnScreen throws
    // IllegalComponentStateException otherwise.
    Point pointInvoker = invoker.getLocationOnScreen();

    // get furthest the menu can stretch to on screen
    int maxX = sizeScreen.width - pointInvoker.x - sizeThis.width;
    // The limits are relative to the invoker's screen origin, like x and y. Example: a screen 1024
    // high, an invoker at y=900 and a menu 200 tall give maxY = -76, so the menu is moved above
    // the invoker's top edge.
    int maxY = sizeScreen.height - pointInvoker.y - sizeThis.height;

    // ensure requested point does not return a menu to far down
    int showX = (x > maxX)? maxX : x;
    int showY = (y > maxY)? maxY : y;


    super.show(invoker, showX, showY);
  }

  public void menuSelectionChanged(boolean isIncluded)
  {
    if (isIncluded)
    {
      // save the keystrokes for the invoker while in popup mode
      mapWhenFocused = thisInvoker.getInputMap(JComponent.WHEN_FOCUSED);
      // Each map is saved before it is cleared, and the false branch puts these saved maps back,
      // so calls with true and false must alternate.
      thisInvoker.setInputMap(JComponent.WHEN_FOCUSED, null);
      mapWhenAncestorOfFocused = thisInvoker.getInputMap
                                          (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      thisInvoker.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
      mapWhenInFocusedWindow = thisInvoker.getInputMap
                                          (JComponent.WHEN_IN_FOCUSED_WINDOW);
      thisInvoker.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, null);

      // scrollpane will scroll the invoker to present it
      JScrollPane scrollPane = new JScrollPane();
      // Walks every ancestor, so nested scroll panes are all disabled. The throwaway JScrollPane
      // only supplies the class for isInstance, so subclasses match too.
      for (Container container = thisInvoker.getParent();
           container != null;
           container = container.getParent())
      {
        // disable scrollpanes to prevent them from scrolling the invoker
        if (scrollPane.getClass().isInstance(container))
        {
          container.setEnabled(false);
        }
      }

      // Menu keyEvents processed as invoker keyEvents
      thisInvoker.addKeyListener(this);

      // The first item is armed on opening, whether or not it is enabled.
      setSelectedIndex(0);
    }
    else
    {
      thisInvoker.removeKeyListener(this);

      JScrollPane scrollPane = new JScrollPane();
      for (Container container = thisInvoker.getParent();
           container != null;
           container = container.getParent())
      {
        // re-enable the scrollpanes disabled while in popup mode
        if (scrollPane.getClass().isInstance(container))
        {
          container.setEnabled(true);
        }
      }

      // restore the keystrokes for the invoker when leaving popup mode
      thisInvoker.setInputMap(JComponent.WHEN_FOCUSED, mapWhenFocused);
      thisInvoker.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                              mapWhenAncestorOfFocused);
      thisInvoker.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW,
                              mapWhenInFocusedWindow);
    }
    // turn on/off selection
    super.menuSelectionChanged(isIncluded);
  }

  /**
   * Pressed and typed events are consumed so the invoker does not act on them; all the work is
   * done on release.
   */
  public void keyPressed(KeyEvent e) { e.consume(); }
  public void keyTyped(KeyEvent e) { e.consume(); }
  public void keyReleased(KeyEvent e)
  {
    // Shift also counts as a modifier, so a shifted letter is ignored here.
    if (e.getModifiers() == 0) // no meta, alt, or control keys
    {
      // key is a letter
      if (Character.isUpperCase(e.getKeyChar()) ||
          Character.isLowerCase(e.getKeyChar()))
      {
        handleMnemonic(e);
      }
      else
      {
        switch(e.getKeyCode())
        {
          case KeyEvent.VK_ENTER:
            handleEnter();
            break;
          case KeyEvent.VK_ESCAPE:
            // Restores the invoker's input maps and listener before the popup closes.
            menuSelectionChanged(false);
            break;
          case KeyEvent.VK_UP:
            handleUp();
            break;
          case KeyEvent.VK_DOWN:
            handleDown();
            break;
        }
      }
    }
    e.consume();
  }

  /**
   * Returns 0 when no item is armed. The casts assume every sub element is a JMenuItem.
   */
  private int getSelectedIndex()
  {
    int selected = 0;
    MenuElement[] menuElements = getSubElements();
    int length = menuElements.length;
    for (int i = 0; i < length; i++)
    {
      JMenuItem menuItem = (JMenuItem)menuElements[i];
      if (menuItem.isArmed())
      {
        selected = i;
        break;
      }
    }

    return selected;
  }

  private void setSelectedIndex(int selected)
  {
    MenuElement[] menuElements = getSubElements();
    int length = menuElements.length;
    for (int i = 0; i < length; i++)
    {
      JMenuItem menuItem = (JMenuItem)menuElements[i];
      menuItem.setArmed(i == selected);
    }
  }


  private void handleMnemonic(KeyEvent e)
  {
    MenuElement[] menuElements = getSubElements();
    int i;

    // Ensure that a mnemonic is unique by keeping track of possible mnemonics
    int index = getSelectedIndex();
    int length = menuElements.length;
    // A newIndex equal to length means no match has been found yet.
    int newIndex = length;
    boolean isDuplicateMnemonic = false;

    // search forward from the index of the item which is currently highlighted
    for (i = index + 1; i <= length + index; i++)
    {
      // wrap search
      JMenuItem menuItem = (JMenuItem)menuElements[i % length];
      if (menuItem.getComponent().isEnabled())
      {
        // if the mnemonic matches, remember the first matching index
        if (e.getKeyCode() == menuItem.getMnemonic()){
          if (newIndex == length){
            newIndex = (i % length);
          }
          else
            isDuplicateMnemonic = true;
        }
      }
    }

    // only jump if there was exactly one mnemonic match
    if (isDuplicateMnemonic)
    {
      setSelectedIndex(newIndex);
    }
    else if (newIndex < length) // only index from unique mnemonic, so do jump immediately
    {
      setSelectedIndex(newIndex);

      JMenuItem menuItem = (JMenuItem)menuElements[newIndex];

      // fake the selection of this menuItem
      menuSelectionChanged(false);
      menuItem.doClick();
    }
  }

  private void handleUp()
  {
    MenuElement[] menuElements = getSubElements();
    // Adding length keeps the value non-negative before the modulo. Example: 3 items with 0
    // selected give 2, so the selection wraps to the last item.
    int newIndex = getSelectedIndex() + menuElements.length - 1;
    int stopIndex = newIndex - menuElements.length;
    while (newIndex > stopIndex &&
           !menuElements[newIndex % menuElements.length].getComponent().isEnabled())
      newIndex--;
    if (newIndex > stopIndex)
      setSelectedIndex(newIndex % menuElements.length);
  }

  private void handleDown()
  {
    MenuElement[] menuElements = getSubElements();
    // Example: 3 items with 2 selected give 6 % 3 = 0, so the selection wraps to the top.
    int newIndex = getSelectedIndex() + menuElements.length + 1;
    int stopIndex = newIndex + menuElements.length;
    while (newIndex < stopIndex &&
           !menuElements[newIndex % menuElements.length].getComponent().isEnabled())
      newIndex++;
    if (newIndex < stopIndex)
      setSelectedIndex(newIndex % menuElements.length);
  }

  private void handleEnter()
  {
    MenuElement[] menuElements = getSubElements();
    // With nothing armed, getSelectedIndex returns 0, so Enter activates the first item.
    JMenuItem menuItem = (JMenuItem)menuElements[getSelectedIndex()];
    menuSelectionChanged(false);
    menuItem.doClick();
  }

}
