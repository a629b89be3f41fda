package net.talvomex.util;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
*  A text area plugs in a popup menu with the following features:
*    copies the selected text to the system clipboard.
*    selects all text.
*/


public class MenuedTextArea extends JTextArea
{
  public final static String RESOURCE_FILE = "net.talvomex.util.Util";
  /**
   * The bundle must contain the keys "Copy" and "SelectAll"; getString throws
   * MissingResourceException otherwise.
   */
  private static ResourceBundle bundle = JarOnlyResourceLoader.getBundle
    (RESOURCE_FILE, ThreeTabbedExceptionDialog.class);
  private KeyPopupMenu m_popupMenu = null; //Popup menu for Copy and selectAll()
  /**
   * This only holds because createPopupMenu adds the copy item before select all.
   */
  private static final int S_COPY_INDEX = 0; // index of the copy item on the menu


  public MenuedTextArea()
    { commonInit(); }
  public MenuedTextArea( Document doc )
    { super(doc); commonInit(); }
  public MenuedTextArea( Document doc, String text, int rows, int columns )
    { super( doc, text, rows, columns ); commonInit();}
  public MenuedTextArea( int rows, int columns )
    {super(rows, columns); commonInit();}
  public MenuedTextArea( String text )
    {super(text); commonInit();}
  public MenuedTextArea( String text, int rows, int columns )
    {super(text, rows, columns); commonInit();}

  /**
   * The popup trigger is checked on press, release and click, because platforms raise the trigger
   * on different mouse events.
   */
  private void commonInit() // called by all constructors
  {
    // add the handler that takes care of the popup menu
    addMouseListener( new MouseAdapter()
      {
        public void mousePressed( MouseEvent e ) 
        { if ( e.isPopupTrigger() ) showPopupMenu( e.getPoint() ); }
        public void mouseReleased( MouseEvent e )
            { if ( e.isPopupTrigger() ) showPopupMenu( e.getPoint() ); }
          public void mouseClicked( MouseEvent e )
          { if ( e.isPopupTrigger() ) showPopupMenu( e.getPoint() ); }
      }
    );
  }

  /**
   * Called lazily on the first popup trigger, so the bundle lookups happen then, not at
   * construction.
   */
  private void createPopupMenu() {
        // create the popup menu
        m_popupMenu = new KeyPopupMenu(this);
        //set up copy item
        addCopy(m_popupMenu);
        addSelectAll(m_popupMenu);
    }


  private void showPopupMenu( Point pt )
  {
    // if we have not yet created the popup menu
    if (m_popupMenu == null) {
        createPopupMenu();
    }

    // show the popup menu in response to a click somewhere in the text area
    JMenuItem mi = (JMenuItem)m_popupMenu.getComponent(S_COPY_INDEX);
    //if the user has not selected any text, disable copyItem
    if (getSelectedText() == null){
      mi.setEnabled(false);
    }
    else{
      mi.setEnabled(true);
    }
    // The point comes from the MouseEvent, so it is in this text area's coordinates, as show
    // expects.
    m_popupMenu.show(this, pt.x, pt.y);
  }

  private void addCopy(JPopupMenu popupMenu)
  { // localize
    String copyStr = bundle.getString("Copy");
    Action action = new AbstractAction(copyStr) {
      public void actionPerformed( ActionEvent event ) {
        copySelected();
      }
    };
    popupMenu.add(action);
  }
  private void addSelectAll(JPopupMenu popupMenu)
  { // localize
    String selectStr = bundle.getString("SelectAll");
    Action action = new AbstractAction(selectStr) {
      public void actionPerformed( ActionEvent event ) {
        requestFocus();
        selectAll();
      }
    };
    popupMenu.add(action);
  }
  private void copySelected()
    {
        String text = getSelectedText();
        // getSelectedText returns null when nothing is selected.
        if (text == null) return;
        StringSelection clipboardText = new StringSelection(text);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // With a null owner, nothing is notified when the clipboard contents are later replaced.
        clipboard.setContents(clipboardText, null);
    }


  // test harness for the popup menu
  public static void main( String[] args )
  {
    // Stand-alone window for trying the popup; the quit button is the way out.
    JPanel panel = new JPanel(new FlowLayout());
    MenuedTextArea textarea = new MenuedTextArea("boo");
    panel.add(textarea);
    Action action = new AbstractAction() {
      public void actionPerformed( ActionEvent event ) {
        System.exit(0);
      }
    };
    JButton button = new JButton("quit");
    button.setAction(action);
    panel.add(button);
    JFrame frame = new JFrame();
    frame.getContentPane().add(panel);
    frame.setSize(300, 300);
    frame.setVisible(true);
  }
}
