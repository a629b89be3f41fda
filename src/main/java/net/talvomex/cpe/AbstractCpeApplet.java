package net.talvomex.cpe;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A base class for Cpe applets.  Handles most of the intricacies of initializing
 * the applet based on applet related parameters.
 */
public abstract class AbstractCpeApplet extends JApplet implements PolicyAttributeChangedListener {

	/** The name of the JavaScript call back method to use when a policy attribute changes. */
	protected static final String POLICY_CHANGED_CALLBACK_METHOD = "policyChanged";
	
	/** The data store coordinator that is used to load and save the policy and its supporting documents. */
    protected RemotePolicyDataStoreCoordinator dataStoreCoordinator;

    protected CommandLineStartupParameters startupArguments;
	/**
	 * This is static, so all applet instances share it. It stays null until the deferred start
	 * work has run, and showDocument depends on it.
	 */
	protected static AppletContext context;

	/**
	 * Initialize the applet.
	 * 
	 * @see java.applet.Applet#init()
	 */
	public void init() {
	    // Set that the applet is running now, so other parts of the program can
	    // know that they are running in an applet.
        CpeAppletUtils.setAppletIsRunning();
    }


	/**
	 * Start the applet.  The startup work is run later on the Swing event thread.
	 * 
	 * @see java.applet.Applet#start()
	 */
	public void start() {
		// start returns at once. All startup work, including doStart, runs later on the Swing
		// event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    try {
                    // Make sure the other parts of the application know that
                    // it is running in an applet.
                    CpeAppletUtils.setAppletIsRunning();
                    
					// Remember the applet context.
					context = getAppletContext();
		    
					// Validate the server and proxy for digest authentication.
					System.setProperty("http.auth.digest.validateServer", "true" );
					System.setProperty("http.auth.digest.validateProxy", "true" );

					// Print out the version of the tool to the console.
					System.out.println(
					        I18n.get( "GUI", "UI.ApplicationName" ) + " "
					        + getClass().getPackage().getImplementationVersion() );

                    // Initialize the startup arguments, and the logger, which needs to know if debug logging is on.
                    startupArguments = new AppletParameters( AbstractCpeApplet.this );
                    // The logger can only be set up after the parameters are read, because the
                    // debug flag comes from them.
                    CpeLogger.initLogger( startupArguments.isDebugLoggingOn() );

                    try {
                        // A look-and-feel failure is logged and shown, but startup carries on to
                        // doStart.
                        SwingUtils.setLookAndFeel(startupArguments);
                    } 
                    catch ( ThreadDeath td ) {
                        // ThreadDeath is rethrown so that stopping the thread is not swallowed by
                        // the Throwable catch below.
                        throw td;
                    } 
                    catch ( Throwable e ) {
                        // If there's a problem, show it to the 
                        // user, but continue on.
                        Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, e );
                        ThreeTabbedExceptionDialog.showDialog( 
                                AbstractCpeApplet.this, 
                                I18n.getEx( "UI.UnrecoverableError.title" ), I18n.getEx( "UI.UnrecoverableError.text" ), 
                                null, 
                                e );
                    }
					
					doStart();
			    }
				catch ( ThreadDeath td ) {
					// ThreadDeath is logged and rethrown. Any other failure is logged, shown in a
					// dialog and not rethrown, so the applet stays loaded without the rest of its
					// startup.
					Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, td);
				    throw td;
				} 
				catch ( Throwable e ) {
					Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, e );
				    ThreeTabbedExceptionDialog.showDialog( AbstractCpeApplet.this, I18n.getEx( "UI.UnrecoverableError.title" ), I18n.getEx( "UI.UnrecoverableError.text" ), null, e );
				}
			}
		});
	}

	/**
	 * Start the policy editor.
	 */
	protected abstract void doStart();

	/**
	 * Uses the app context to show a document. 
	 */
	public static void showDocument( String url ) {
        try {
            // "_blank" asks the browser for a new window. A malformed URL is only logged, never
            // thrown.
            context.showDocument( new URL( url ), "_blank" );
        } catch ( MalformedURLException e ) {
            Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, "Exception creating url : " + url, e );
        }
	}
	
	/**
	 * This runs only when the applet is garbage collected. Subclasses put their cleanup in
	 * dispose, not here.
	 */
	public void finalize()
	{
		Logger.getLogger("net.talvomex.cpe").log(Level.INFO, "Disposing of cpePanel" );
		
		dispose();
	}

	protected void dispose() {
	}

	public void policyAttributeChanged( Policy policy ) {
	    // The policy's namespace URI is the only argument passed to the page's policyChanged
	    // function.
	    JavascriptUtils.callJavascriptMethodSansLogging( 
	            this,
	            POLICY_CHANGED_CALLBACK_METHOD, 
	            new String[] { policy.getNamespace().getURI() } );
	}
	
    public RemotePolicyDataStoreCoordinator getDataStoreCoordinator() {
        return dataStoreCoordinator;
    }

    public void showSaveError( Exception e, String messageKey, String messageParameter )
    {
        Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, e );
        // messageKey is looked up and formatted with messageParameter.
        ThreeTabbedExceptionDialog.showDialog( this, I18n.getEx( "UI.SavePolicy.ErrorTitle" ), I18n.getEx( messageKey, messageParameter ), null, e );
    }		
}
