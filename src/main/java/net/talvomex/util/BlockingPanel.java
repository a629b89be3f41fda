/*
 * Blocks user input to a window or internal frame by installing itself as the glass pane of its
 * RootPaneContainer. disableRootPane saves the current glass pane and close operation and sets
 * closing to do nothing. It also removes the window listeners when the container is a Window, and
 * stops keys through a listener on the focused component plus a toolkit-wide key listener.
 * enableRootPane puts all of this back. The saved glass pane serves as the blocked flag, so
 * repeated disable or enable calls are ignored, and a ctrl-C press on the focused component calls
 * abort on each registered cancel listener.
 */
package net.talvomex.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * BlockingPanel acts like a glasspane but instead of being a component placed on the content pane it
 * is actually designed to be set as the glasspane on a rootpane.
 * It prevents any event from being passed to the underlying component including keyboard events.
 * Any key events received by the underlying other than ctrl-c thus are consumed. A ctrl-c
 * notifies its registered cancellation listeners.
 * While blocking, the mouse listeners of the focused component and the window listeners of the
 * blocked window are removed, and restored when the root pane is enabled again.
 */
public class BlockingPanel extends JComponent
   implements AWTEventListener {

   /**
    * Container whose glass pane is swapped; it is set once in init and never changed.
    */
   private RootPaneContainer thingtoblock;
   private Window            parentWindow;
   private Component         focusedComponent;
   private KeyAdapter        noKeys;
   private MouseAdapter      noMouseEnters;
   /**
    * Holds the replaced glass pane during blocking and is reset to null on enable. Disable and
    * enable both test it, so a second disable before an enable, or an enable with no disable, does
    * nothing.
    */
   private Component         originalGlasspane;
   /**
    * Mouse listeners taken off the focused component; while this is non-null, a later disable does
    * not remove them again.
    */
   private EventListener[]   mouseListeners;
   /**
    * Window listeners taken off the blocked window; this is null when the container is not a
    * Window.
    */
   private EventListener[]   windowListeners;
   private boolean           unregisterMouseListeners;
   /**
    * Close operation saved by disableCloseOperation and put back by restoreCloseOperation.
    */
   private int               defaultCloseOperation = JInternalFrame.DISPOSE_ON_CLOSE;

   private ArrayList cancelListeners = new ArrayList();

   public BlockingPanel(Component comp) {
      Component root = SwingUtilities.getRoot(comp);

      if (root instanceof RootPaneContainer) {
         init((RootPaneContainer)root);
      } else {
         // A null root also fails the instanceof test and ends up here.
         throw new IllegalArgumentException();
      }
   }

   public BlockingPanel(RootPaneContainer thingtoblock) {
      init(thingtoblock);
   }

   private void init(RootPaneContainer thingtoblock) {
      this.thingtoblock = thingtoblock;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      setOpaque(false);

      // An empty mouse listener makes the glass pane take mouse events, so clicks do not reach the
      // components beneath it.
      addMouseListener(new MouseAdapter() {});

      noKeys = new KeyAdapter() {
                  public void keyPressed(KeyEvent e) {
                     if (isCancelOperation(e)) {
                        notifyCancelListeners();
                     }

                     // Every key press is consumed, including ctrl-C after it has notified the
                     // listeners.
                     e.consume();
                  }

                  public void keyTyped(KeyEvent e) {
                     e.consume();
                  }

                  public void keyReleased(KeyEvent e) {
                     e.consume();
                  }
               };

      noMouseEnters = new MouseAdapter() {
                  public void mouseEntered(MouseEvent e) {
                     e.consume();
                  }
               };
   }

   /**
    * Listeners are called in the order they were added. A listener added twice is called twice,
    * and an exception from one listener stops the rest.
    */
   private void notifyCancelListeners() {
      for (int i = 0; i < cancelListeners.size(); i++) {
         BlockingPanelCancelListener listener = (BlockingPanelCancelListener)cancelListeners.get(i);
         listener.abort();
      }
   }

   public void addCancelListener(BlockingPanelCancelListener l) {
       cancelListeners.add(l);
   }

   public void removeCancelListener(BlockingPanelCancelListener l) {
       cancelListeners.remove(l);
   }

   private boolean isCancelOperation(KeyEvent e) {
      // Modifiers must equal CTRL_MASK exactly, so ctrl+shift+C or ctrl+alt+C does not count as
      // cancel.
      return ((e.getKeyCode() == KeyEvent.VK_C) && (e.getModifiers() == KeyEvent.CTRL_MASK));
   }

   /**
    * Called by the toolkit for each key event while blocking, because disableKeyboard registers it
    * with KEY_EVENT_MASK. Events whose source lies in another window pass untouched.
    */
   public void eventDispatched(AWTEvent event) {
      if (event instanceof KeyEvent) {
         if ((event.getSource() instanceof Component) &&
                 // If the event source has a parent window that is the parent window of my component then kill the event
                 SwingUtilities.windowForComponent((Component)event.getSource()) == parentWindow) {
            // ctrl-C is left unconsumed, and every other key event from the blocked window is
            // consumed.
            if (!isCancelOperation((KeyEvent)event)) {
               ((KeyEvent)event).consume();
            }
         }
      }
   }

   /**
    * Depth-first search that returns the first JComponent having focus. Children that are not
    * JComponents are neither tested nor searched, and null means nothing in the tree has focus.
    */
   private static Component getFocusedComponent(Component comp) {
      if (comp instanceof JComponent) {
         if (comp.hasFocus()) {
            return comp;
         } else {
            Component[] comps = ((JComponent)comp).getComponents();

            for (int i = 0; i < comps.length; i++) {
               Component found = getFocusedComponent(comps[i]);

               if (found != null) {
                  return found;
               }
            }
         }
      }

      return null;
   }

   public void enableRootPane() {
      enableRootPane(true);
   }

   public void enableRootPane(boolean aRegisterMouseListenersFlag) {
      if (originalGlasspane != null) {
         restoreCloseOperation();
         reregisterBlockedWindowListeners(windowListeners);

         // This flag decides whether enableKeyboard puts the saved mouse listeners back on the
         // focused component.
         unregisterMouseListeners = aRegisterMouseListenersFlag;
         // enableKeyboard removes noKeys from focusedComponent and restores its mouse listeners
         // before clearing the field, so it must run while the field still holds the component
         // found at disable.
         enableKeyboard();
         setVisible(false);

         // Paranoia check which prevents me from screwing myself when
         // disable/enable calls are run randomly and out of order
         if (originalGlasspane != null) {
            thingtoblock.setGlassPane(originalGlasspane);
         }

         originalGlasspane = null;
      }
   }

   public void disableRootPane() {
      disableRootPane(true);
   }

   public void disableRootPane(boolean aUnregisterMouseListenersFlag) {
      if (originalGlasspane == null) {
         disableCloseOperation();

         windowListeners = unregisterBlockedWindowListeners();

         unregisterMouseListeners = aUnregisterMouseListenersFlag;

         originalGlasspane = thingtoblock.getGlassPane();
         // The panel must be the glass pane before disableKeyboard runs, because disableKeyboard
         // finds parentWindow through this panel's own window.
         thingtoblock.setGlassPane(this);
         disableKeyboard(thingtoblock.getRootPane());
         setVisible(true);
      }
   }

   /**
    * Only JDialog, JFrame and JInternalFrame are handled. For any other container the close
    * operation is left as it is, and restoreCloseOperation likewise does nothing.
    */
   private void disableCloseOperation() {
      if (thingtoblock instanceof JDialog) {
         JDialog dialog = (JDialog)thingtoblock;

         defaultCloseOperation = dialog.getDefaultCloseOperation();
         dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      } else if (thingtoblock instanceof JFrame) {
         JFrame frame = (JFrame)thingtoblock;

         defaultCloseOperation = frame.getDefaultCloseOperation();
         frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      } else if (thingtoblock instanceof JInternalFrame) {
         JInternalFrame frame = (JInternalFrame)thingtoblock;

         defaultCloseOperation = frame.getDefaultCloseOperation();
         frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      }
   }

   private void restoreCloseOperation() {
      if (thingtoblock instanceof JDialog) {
         JDialog dialog = (JDialog)thingtoblock;
         dialog.setDefaultCloseOperation(defaultCloseOperation);
      } else if (thingtoblock instanceof JFrame) {
         JFrame frame = (JFrame)thingtoblock;
         frame.setDefaultCloseOperation(defaultCloseOperation);
      } else if (thingtoblock instanceof JInternalFrame) {
         JInternalFrame frame = (JInternalFrame)thingtoblock;
         frame.setDefaultCloseOperation(defaultCloseOperation);
      }
   }

   /**
    * True while this panel is installed as the glass pane, that is, while blocking is in effect.
    */
   public boolean isEnabled() {
      return (thingtoblock.getGlassPane() == this);
   }

   private EventListener[] unregisterMouseListeners() {
      // Removes every mouse listener of the focused component and returns them so that
      // reregisterMouseListeners can add them back.
      EventListener[] listeners = focusedComponent.getListeners(MouseListener.class);

      for (int i = 0; i < listeners.length; i++) {
         focusedComponent.removeMouseListener((MouseListener)listeners[i]);
      }

      return listeners;
   }

   private void reregisterMouseListeners(EventListener[] listeners) {
      if (listeners != null) {
         for (int i = 0; i < listeners.length; i++) {
            focusedComponent.addMouseListener((MouseListener)listeners[i]);
         }

         listeners = null;
      }
   }

   private EventListener[] unregisterBlockedWindowListeners() {
      // A container that is not a Window, such as a JInternalFrame, has no window listeners to
      // remove, so null is returned and stored in windowListeners.
      if (!(thingtoblock instanceof Window)) {
         return null;
      }

      EventListener[] listeners = ((Window)thingtoblock).getListeners(WindowListener.class);

      for (int i = 0; i < listeners.length; i++) {
         ((Window)thingtoblock).removeWindowListener((WindowListener)listeners[i]);
      }

      return listeners;
   }

   private void reregisterBlockedWindowListeners(EventListener[] listeners) {
      if (!(thingtoblock instanceof Window)) {
         return;
      }

      if (listeners != null) {
         for (int i = 0; i < listeners.length; i++) {
            ((Window)thingtoblock).addWindowListener((WindowListener)listeners[i]);
         }

         listeners = null;
      }
   }

   private void disableKeyboard(Component comp) {
      if (parentWindow == null) {
         // Computed on the first disable and kept afterwards; eventDispatched compares each key
         // event's window against it.
         parentWindow = SwingUtilities.windowForComponent(this);
      }

      if (comp == null) {
         focusedComponent = null;
      } else {
         focusedComponent = getFocusedComponent(comp);
      }

      if (focusedComponent != null) {
         focusedComponent.addKeyListener(noKeys);

         // Listeners are taken off only when the flag is set and none are already held, so a
         // second capture cannot overwrite the saved set.
         if (unregisterMouseListeners && (mouseListeners == null)) {
            mouseListeners = unregisterMouseListeners();
         }
      }

      Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
      addMouseListener(noMouseEnters);
   }

   private void enableKeyboard() {
      if (focusedComponent != null) {
         focusedComponent.removeKeyListener(noKeys);

         if (unregisterMouseListeners) {
            reregisterMouseListeners(mouseListeners);
            mouseListeners = null;
         }

         focusedComponent = null;
      }

      // Removing the toolkit listener lets key events from the window be processed normally again.
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
      removeMouseListener(noMouseEnters);
   }

   public static void main(String[] args) {
      final JFrame                        f = new JFrame();
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      // The JRootPane is passed as a Component, so the constructor resolves its root, the frame,
      // which is the RootPaneContainer.
      final BlockingPanel panel = new BlockingPanel(f.getRootPane());

      f.getContentPane().setLayout(new FlowLayout());

      f.getContentPane().add(new JCheckBox("foo"));
      f.getContentPane().add(
         new JButton(
            new AbstractAction("Block") {
               public void actionPerformed(ActionEvent e) {
                  panel.disableRootPane();
                  // This second call finds originalGlasspane already set and does nothing, showing
                  // that repeated disables are ignored.
                  panel.disableRootPane();

                  // After 4000 ms a one-shot timer unblocks the frame. The second enable is
                  // likewise ignored because originalGlasspane is by then null.
                  Timer t = new Timer(4000,
                           new ActionListener() {
                              public void actionPerformed(ActionEvent e) {
                                 panel.enableRootPane();
                                 panel.enableRootPane();
                              }
                           });
                  t.setRepeats(false);
                  t.start();
               }
            }));
      f.pack();
      f.setVisible(true);
   }
}
