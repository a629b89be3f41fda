/*
 * Main application window for one loaded policy: it builds a CpePanel from the loader (and from
 * secondaryLoader if it is set), takes the panel's actions for its menus and toolbar, keeps the
 * title in step with the policy's name, dirty state and writability, and routes closing through a
 * save prompt. The constructor only sizes the window and installs the close handler. initFrame
 * must come next: it creates the frame's own actions, builds the panel on the calling thread, and
 * then blocks while the listener, menus, toolbar and panel are attached on the Swing event thread.
 */
package net.talvomex.cpe.multipanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PolicyAttributeChangedListener;
import net.talvomex.cpe.ProgressPanelCpePanelProgressTracker;
import net.talvomex.cpe.SavePolicyStrategy;
import net.talvomex.cpe.ShutdownManager;
import net.talvomex.cpe.ToolbarButton;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.Category;
import net.talvomex.cpe.schema.CategoryGroup;
import net.talvomex.cpe.schema.CategoryGroupFactory;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.BrowserUtils;
import net.talvomex.cpe.view.IconManager;
import net.talvomex.cpe.view.SwingUtils;

/**
* The main screen of the application.  It contains a CpePanel, which is responsible for the
* management of the loaded policy data.
*/
public class MultiCpeFrame extends JFrame implements PolicyAttributeChangedListener 
{
private static final double FRAME_SCALE_FACTOR = 0.85;
private AbstractResourceLoader loader;
/**
 * A second policy that the panel shows beside the first, or null.
 */
protected AbstractResourceLoader secondaryLoader;
private Action helpContentsAction;
private Action exitAction;
/**
 * Stays null unless initFrame was called with showDisposeAction true. buldFileMenu adds the item
 * only when it is set.
 */
private Action disposeAction;
/**
 * Set to null by the dispose action. dispose() and the exit prompt check for null.
 */
protected CpePanel cpePanel;
private JMenu fileMenu;
private JMenu helpMenu;
private JToolBar toolBar;

public MultiCpeFrame() {
	getContentPane().setLayout( new BorderLayout() );
	setTitle( I18n.get( "GUI", "UI.ApplicationName" ) );
	setSizeAndLocation();
	setIconImage( MultiCpeFrame.getCpeLogo() );
	// Closing the window runs the same exit action as the menu, so unsaved changes are offered for
	// saving.
	createWindowCloseListener();
}


public static Image getCpeLogo() {
	// Resolved relative to this class's package on the classpath.
	ImageIcon icon = new ImageIcon( MultiCpeFrame.class.getResource( "CpeLogo.png" ) );
	return icon.getImage();
}


public void initFrame( final AbstractResourceLoader loader ) throws InvalidSchemaException, ResourceLoadingException {
	initFrame( loader, false );
}


/**
 * The exit, help and optional dispose actions must exist before the menus are built inside
 * finishInitOnSwingThread, which adds them.
 */
public void initFrame( final AbstractResourceLoader loader, boolean showDisposeAction ) throws InvalidSchemaException, ResourceLoadingException {
	this.loader = loader;
	if ( showDisposeAction ) 
		createDisposeAction();
	createExitAction();
	createHelpContentsAction();
	// Queued with invokeLater, so the wait cursor appears once the event thread runs it.
	setWaitCursorOnSwingThread();
	createCpePanel();
	try {
		finishInitOnSwingThread();
	} catch ( InterruptedException ie ) {
		// The interrupt flag is restored before the exception is wrapped.
		Thread.currentThread().interrupt();
		setDefaultCursorOnSwingThread();
		throw new RuntimeException( ie );
	} catch ( InvocationTargetException ite ) {
		// The runnable failed before reaching its own cursor reset, so the cursor is reset here.
		setDefaultCursorOnSwingThread();
		// Unchecked causes go on as they are, so the caller's handlers see them.
		if ( ite.getCause() instanceof RuntimeException ) throw (RuntimeException) ite.getCause();
		if ( ite.getCause() instanceof Error ) throw (Error) ite.getCause();
		// A checked cause is wrapped, because initFrame only declares the schema and loading
		// exceptions.
		throw new RuntimeException( ite.getCause() );
	}
}


public void finishInitOnSwingThread() throws InterruptedException, InvocationTargetException {
	// Final assembly of the frame is done on the Swing event dispatch thread.
	Runnable attachCpeToGuiRunnable = new Runnable() {
		public void run() {
			cpePanel.addPolicyAttributeChangedListener( MultiCpeFrame.this );
			initMenu();
			finishInitMenu();
			initToolBar();
			getContentPane().add( cpePanel, BorderLayout.CENTER );
			// This is queued behind the running runnable, so the default cursor returns after
			// layout and repaint.
			setDefaultCursorOnSwingThread();
			validate();
			repaint();
		}
	};
	// Blocks until the runnable finishes. An exception thrown inside it comes back as
	// InvocationTargetException. Calling this from the event thread itself makes invokeAndWait
	// throw an Error.
	SwingUtilities.invokeAndWait ( attachCpeToGuiRunnable );
}


private void setDefaultCursorOnSwingThread() {
	Runnable setDefaultCursorRunnable = new Runnable() {
		public void run() {
			setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
	};
	SwingUtilities.invokeLater( setDefaultCursorRunnable );	
}

private void setWaitCursorOnSwingThread() {
	Runnable setWaitCursorRunnable = new Runnable() {
		public void run() {
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		}
	};
	SwingUtilities.invokeLater( setWaitCursorRunnable );
}

public void dispose()
{
	super.dispose();
	// The panel is disposed after the frame. The null check covers a panel already released by the
	// dispose action.
	if ( cpePanel != null ) cpePanel.dispose();
}

private void initToolBar()
{
	toolBar = new JToolBar();
	// This keeps the tool bar from floating: 
	toolBar.setFloatable( false );
	// Always make the tool bar visibly apparent.
	toolBar.setBorderPainted( true );
	// Add an empty border around the entire tool bar.
	toolBar.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );

	makeButton( toolBar, cpePanel.getSaveAction(), IconManager.saveIcon );

	// Save As appears in the toolbar, as in the File menu, only when the data store supports it.
	if ( loader.getPolicyDataStore().supportsSaveAs() ) {
		makeButton( toolBar, cpePanel.getSaveAsAction(), IconManager.saveAsIcon );
	}

	if ( cpePanel.shouldShowPrintAction() ) {
		makeButton( toolBar, cpePanel.getPrintAction(), IconManager.printIcon );
	}
	// The group button needs both the panel's permission and a non-null action. Adding it also
	// runs the help-mapping check.
	if ( cpePanel.shouldShowGroupAction() && cpePanel.getGroupAction() != null ) {
		toolBar.addSeparator();
		makeButton( toolBar, cpePanel.getGroupAction(), IconManager.groupIcon );
		checkForMissingGroupHtmlHelpMappings();
	}
	toolBar.addSeparator();
	makeButton( toolBar, helpContentsAction, IconManager.helpIcon );
	JComponent toolBarComponent = toolBar;
	// WHEN_IN_FOCUSED_WINDOW makes F1 open help from anywhere in the window, not only when the
	// toolbar has focus.
	toolBarComponent.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( "F1" ), "helpContentsAction" );
	toolBarComponent.getActionMap().put( "helpContentsAction", helpContentsAction );
	// Finally add the tool bar to the contentPane
	getContentPane().add( toolBar, BorderLayout.NORTH );
}

/**
 * Make a Button and add it to the toolbar.  This handles the initialization and eliminated
 * some repetitive code.  This also separated out item initializing the toolbar from initializing
 * and adding the item encapsulated here.
 * @param toolbar where to add this item.
 * @param action the Action that is handled by this button.
 * @param icon the icon that will be displayed.
 */
private void makeButton( JToolBar toolbar, Action action, Icon icon ) {
	// This adds items to the toolbar.
	ToolbarButton b = new ToolbarButton( action );
	// Don't put any text on the button, just the icon
	b.setText( "" );
	b.setIcon( icon );
	toolbar.add( b );
}

/**
 * The returned URLs are thrown away; the loop runs only for whatever getHtmlHelpUrl does when a
 * group has no mapping.
 */
public void checkForMissingGroupHtmlHelpMappings() {
	// Looks at all of the categories and their associated groups and looks up the help URL of
	// each group, so that missing group help mappings are noticed.
	Collection allCategories = CategoryGroupFactory.categories();
	for ( Iterator catIter = allCategories.iterator(); catIter.hasNext(); ) {
		Category category = (Category) catIter.next();
		Collection catGroups = category.groups();
		for ( Iterator groupIter = catGroups.iterator(); groupIter.hasNext(); ) {
			CategoryGroup categoryGroup = (CategoryGroup) groupIter.next();
			((Policy) cpePanel.getPolicyDomPolicy()).getHelp().getHtmlHelpUrl( categoryGroup.getFullyQualifiedName() );
		}
	}
}

/** Updates the title to reflect the current state of the policy that the attribute change listener was attached to.  */
public void policyAttributeChanged( Policy domPolicy ) {
	String policyName = domPolicy.getPolicyName();
	if ( policyName == null || "".equals( policyName ) ) {
		// An empty or null policy name falls back to the name the panel reports.
		policyName = cpePanel.getPolicyName();
	}
	setTitle( policyName, domPolicy.isWriteable(), domPolicy.dirtyBit.isSet() );	
}

/** Sets the title bar of the application's MultiCpeFrame.
 * @param policyName is the name of the currently displayed policy to show in the title
 * @param isWriteable is true if the displayed policy is writeable.
 * @param isDirty is true if the displayed policy has been modified.
 */
private void setTitle( String policyName, boolean isWriteable, boolean isDirty ) {
	// Indicators that do not apply stay empty strings, so the title template still receives all
	// three arguments.
	String dirtyIndicator = "";
	if ( isDirty ) {
		dirtyIndicator = I18n.get( "GUI", "UI.UnsavedChangesTitleIndicator" );
	}
	
	String fileIsReadOnlyIndicator = "";
	if ( !isWriteable ) {
		fileIsReadOnlyIndicator = I18n.get( "GUI", "UI.FileReadOnly" );
	}
	
	super.setTitle( I18n.get( "GUI", "UI.ApplicationTitle", policyName, dirtyIndicator, fileIsReadOnlyIndicator ) );
}

private void initMenu() {
	JMenuBar menuBar = new JMenuBar();
	fileMenu = new JMenu( I18n.get( "GUI", "UI.FileMenuTitle" ) );
	SwingUtils.setMnemonic( fileMenu, "UI.FileMenuMnemonic" );
	helpMenu = new JMenu( I18n.get( "GUI", "UI.HelpMenuTitle" ) );
	SwingUtils.setMnemonic( helpMenu, "UI.HelpMenuMnemonic" );
	menuBar.add( fileMenu );
	menuBar.add( helpMenu );
	this.setJMenuBar( menuBar );
}

/**
 * Runs after initMenu on the event thread; fileMenu and helpMenu must already exist.
 */
private void finishInitMenu() {
	buldFileMenu();
	buildHelpMenu();
}

private void buldFileMenu() {
	// A second separator follows the group and print items only if at least one of them was added,
	// so two separators are never adjacent.
	boolean needSeparator = false;
	fileMenu.add( cpePanel.getSaveAction() );
	if ( loader.getPolicyDataStore().supportsSaveAs() ) {
		fileMenu.add( cpePanel.getSaveAsAction() );
	}
	fileMenu.addSeparator();
	if ( cpePanel.shouldShowGroupAction() && cpePanel.getGroupAction() != null ) {
		fileMenu.add( cpePanel.getGroupAction() );
		needSeparator = true;
	}
	if ( cpePanel.shouldShowPrintAction() ) {
		fileMenu.add( cpePanel.getPrintAction() );
		needSeparator = true;
	}
	if ( needSeparator ) {
		fileMenu.addSeparator();
	}
	if ( disposeAction != null )
		fileMenu.add( disposeAction );
	
	// Exit is always the last File menu item.
	fileMenu.add( exitAction );
}

private void buildHelpMenu() {
	helpMenu.add( helpContentsAction );
	helpMenu.addSeparator();
	helpMenu.add( createAboutAction() );
}

private void createWindowCloseListener() {
	// DO_NOTHING_ON_CLOSE keeps the window open when the user cancels the save prompt; only
	// shutdown() hides and disposes it.
	setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
	addWindowListener( new WindowAdapter() {
		public void windowClosing( WindowEvent e )
		{ exitAction.actionPerformed( new ActionEvent( this, 0, null ) ); }
	} );
}

private void createDisposeAction(){
	disposeAction = new AbstractAction( I18n.get( "GUI", "UI.DisposeMenuLabel" ) ) {
		public void actionPerformed( ActionEvent e ) {
			// The panel's actions are removed from the menu and toolbar before the panel is
			// disposed, leaving only Exit in the File menu.
			removeCpePanelActions();
			getContentPane().remove( cpePanel );
			cpePanel.dispose();
			cpePanel = null;
			// Help is disabled because its action reads the policy through cpePanel, which is now
			// null.
			helpContentsAction.setEnabled( false );
			repaint();
		}
	};
	SwingUtils.setMnemonic( disposeAction, "UI.DisposeMenuMnemonic" );
}

private void removeCpePanelActions() {
	fileMenu.removeAll();
	fileMenu.add( exitAction );
	toolBar.removeAll();
}

private void createExitAction(){
	exitAction = new AbstractAction( I18n.get( "GUI", "UI.ExitMenuLabel" ) ) {
		public void actionPerformed( ActionEvent e ) {
			confirmSaveAndExit();
		}
	};
	SwingUtils.setMnemonic( exitAction, "UI.ExitMenuMnemonic" );
}

private void confirmSaveAndExit() {
	// The prompt appears only when a panel exists and has unsaved changes. Otherwise the
	// application shuts down at once.
	if ( cpePanel != null && cpePanel.isPolicyDirty() ) {
		int answer = JOptionPane.showConfirmDialog( this, I18n.get( "GUI", "UI.SaveOnExitText" ),
													I18n.get( "GUI", "UI.SaveOnExitTitle" ), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
		// Cancel, or closing the dialog, aborts the exit.
		if ( answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION ) {
			return;
		} else if ( answer == JOptionPane.YES_OPTION ) {
			cpePanel.savePolicyStrategy.savePolicy( false );
			// If the policy is still dirty after saving and invalid saves are not supported, the
			// exit is aborted. Answering No skips saving and shuts down.
			if ( cpePanel.isPolicyDirty() && !cpePanel.supportsSaveInvalid() ) {
				return;
			}
		}
		shutdown();
	} else {
		shutdown();
	}
}

public void shutdown() {
	setVisible( false );
	dispose();
	ShutdownManager.exit( 0 );
}

private Action createAboutAction() {
	AbstractAction action =	new AbstractAction( I18n.getWithEllipse( "GUI", "UI.AboutMenuLabel" ) ) {
		public void actionPerformed( ActionEvent e ) {
			String applicationName = I18n.get( "GUI", "UI.ApplicationName" );
			String title = I18n.get( "GUI", "UI.AboutDialogTitlePrefix", applicationName );
			// Read from the Implementation-Version in the package's manifest. This is null when
			// the package has none.
			String version = getClass().getPackage().getImplementationVersion();
			JTextArea aboutMessage = new JTextArea( I18n.get( "GUI", "UI.AboutDialogText", applicationName, version ) );
			setTextAreaProperties( aboutMessage );
			aboutMessage.setAlignmentX( JTextArea.LEFT_ALIGNMENT );
			
			JTextArea warningMessage = new JTextArea( I18n.get( "GUI", "UI.AboutWarningText" ) );
			setTextAreaProperties( warningMessage );
			warningMessage.setLineWrap( true );
			warningMessage.setWrapStyleWord( true );
			// The warning wraps at word boundaries and shows four rows inside its scroll pane.
			warningMessage.setRows( 4 );
			warningMessage.setAlignmentX( JTextArea.LEFT_ALIGNMENT );
			warningMessage.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
			
			JPanel aboutPanel = new JPanel();
			aboutPanel.setLayout( new BoxLayout( aboutPanel, BoxLayout.Y_AXIS ) );
			
			JLabel addHdr = new JLabel( new ImageIcon( MultiCpeFrame.class.getResource( "about_hdr.png" ) ) );
			addHdr.setAlignmentX( JLabel.LEFT_ALIGNMENT );
			addHdr.setHorizontalTextPosition( SwingConstants.LEFT );
			
			Icon image = new ImageIcon( MultiCpeFrame.class.getResource( "splash_java.png" ) );
			JLabel jLabel = new JLabel( image );
			JPanel jPanel = new JPanel();
			jPanel.add( jLabel );
			
			jPanel.setBorder( BorderFactory.createEmptyBorder( 0, 10, 0, 0 ) );
			
			JScrollPane scrollPane = new JScrollPane( warningMessage );
			scrollPane.setBorder( BorderFactory.createEtchedBorder() );
			scrollPane.setSize( 200, 80 );
			
			JPanel northPanel = new JPanel( new BorderLayout() );
			northPanel.add( scrollPane, BorderLayout.CENTER );
			northPanel.add( jPanel, BorderLayout.EAST );
			
			aboutPanel.add( addHdr );
			aboutPanel.add( aboutMessage );
			aboutPanel.add( northPanel );
			
			// DEFAULT_OPTION with PLAIN_MESSAGE serves as a plain information box; the answer is
			// ignored.
			JOptionPane.showConfirmDialog( MultiCpeFrame.this, aboutPanel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE );
		}
	};
	SwingUtils.setMnemonic( action, "UI.AboutMenuMnemonic" );
	return action;
}

private void setTextAreaProperties( JTextArea textArea ) {
	// Set the font to be the Label font for the environment.
	textArea.setFont( UIManager.getFont( "Label.font" ) );
	// Label font and background with no editing make the text areas look like labels.
	textArea.setBackground( UIManager.getColor( "Label.background" ) );
	textArea.setEditable( false );
}

private void createHelpContentsAction() {
	helpContentsAction = new AbstractAction() {
		public void actionPerformed( ActionEvent e ) {
			try {
				// The help key "contents" is mapped to a URL by the policy's help and prefixed
				// with the loader's help path. A malformed URL is reported through BrowserUtils.
				URL contentsHelp = loader.prependPathForHelp( ((Policy) cpePanel.getPolicyDomPolicy()).getHelp().getHtmlHelpUrl( "contents" ) );
				BrowserUtils.showHelp( MultiCpeFrame.this, contentsHelp );
			} catch ( MalformedURLException me ) {
				BrowserUtils.showBrowserLaunchException( MultiCpeFrame.this, me );
			}
		}
	};
	SwingUtils.setMnemonic( helpContentsAction, "UI.HelpContentsAction.Mnemonic" );
	helpContentsAction.putValue( Action.SHORT_DESCRIPTION, I18n.get( "GUI", "UI.HelpContentsAction.Tooltip" ) );
	helpContentsAction.putValue( Action.NAME, I18n.getWithEllipse( "GUI", "UI.HelpContentsAction.Name" ) );
}


private void createCpePanel() throws InvalidSchemaException, ResourceLoadingException {
	// The tracker shows loading progress in the content pane while the panel is built.
	ProgressPanelCpePanelProgressTracker progressTrakcker = new ProgressPanelCpePanelProgressTracker( getContentPane() );
	// Runs on the thread that called initFrame, not on the event thread.
	cpePanel = new CpePanel( loader, secondaryLoader, progressTrakcker );
	// Ctrl+S triggers the save action.
	cpePanel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_MASK, false ), SavePolicyStrategy.SAVE_ACTIONMAP_KEY );
	showWarningMessages();
}

private void showWarningMessages() {
	List messages = loader.getWarningMessages();
	// With no warnings no dialog is shown.
	if ( messages.size() == 0 ) return;
	Object[] options = { I18n.getEx( "UI.Warnings.YesOption" ),
						 I18n.getEx( "UI.Warnings.NoOption" ) } ;
	int result = JOptionPane.showOptionDialog( this, loader.createWarningMessagesString( messages, true ),
							 I18n.getEx( "UI.Warnings.Title" ), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
							 null, options, I18n.getEx( "UI.Warnings.NoOption" ) );
	if ( result != JOptionPane.YES_OPTION ) {
		shutdown();
	}
}


public void setSizeAndLocation() {
	Dimension screenSize = net.talvomex.gui.SwingUtils.getScreenSize( this );
	// Compound assignment truncates to int: for example, 1920x1080 becomes 1632x918.
	screenSize.height *= FRAME_SCALE_FACTOR;
	screenSize.width *= FRAME_SCALE_FACTOR;
	setSize( screenSize );
	// Centering comes after resizing, so it uses the final size.
	net.talvomex.gui.SwingUtils.centerWindow( this );
}

}
