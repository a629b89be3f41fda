package net.talvomex.cpe;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import net.talvomex.cpe.multipanel.panelmediator.CpePanelMediator;
import net.talvomex.cpe.multipanel.panelmediator.RemoteCpePanelMediator;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This is the CPE applet.
 * 
 * It is designed to be operated in these modes:
 * <UL>
 * <LI>Display a single named policy</LI>
 * <LI>Display no policies</LI>
 * </UL>
 */
public class CpeControllerApplet extends AbstractCpeApplet {

	/**
	 * Callback to tell javascript that the applet has started.
	 */
	private static final String STARTED_CALLBACK = "appletStarted";

	/**
	 * Callbacks fired on the polling thread once a request has been carried out. JavaScript learns
	 * that a request is done only through these callbacks.
	 */
	private static final String PRIME_COMPLETE_CALLBACK = "primeComplete";

	private static final String ROLLBACK_COMPLETE_CALLBACK = "rollbackComplete";

	private static final String ROLLBACK_POLICY_COMPLETE_CALLBACK = "rollbackPolicyComplete";

	private CpePanelMediator panelMediator;

	private boolean isAppletStarted = false;
	
	/**
	 * Holds mementos passed to doPrimePolicy before isAppletStarted is set. processPrimeQueue
	 * drains it once.
	 */
	private ArrayList policyPrimeQueue = new ArrayList();

	/**
	 * stop() clears this flag. The polling thread checks it once per pass, so it exits after
	 * finishing the current work and at most one 10 ms sleep.
	 */
	private volatile boolean isJavascriptCallThreadRunning = true;

	private volatile boolean prime = false;

	private boolean rollbackPolicy = false;

	private boolean rollback = false;

	private boolean disposePolicy = false;

	private String disposeNamespace;

	/**
	 * Prime and rollbackPolicy requests share this memento. A later call to either one replaces
	 * it, so only the most recent request is acted on.
	 */
	private volatile PolicyMemento policy;

	private Thread javascriptCallThread;
    
    /* (non-Javadoc)
     * @see net.talvomex.cpe.AbstractCpeApplet#doStart()
     */
    protected void doStart( ) {
        
        this.panelMediator = new RemoteCpePanelMediator(this);
        
        /* Starting up ...
         * 1) Deal with queued prime requests
         */
        this.isAppletStarted = true;

        JavascriptUtils.callJavascriptMethod(this, STARTED_CALLBACK, null);
        // Must come after isAppletStarted is set. Otherwise doPrimePolicy would add each entry
        // back to the list being iterated.
        processPrimeQueue( );

        // Started last, so no JavaScript request runs before the mediator exists and the queue is
        // drained.
        createJavascriptCallThread();
    }

	/**
	 * Starts the thread that carries out the requests flagged by javascript calls.
	 */
	private void createJavascriptCallThread() {
		isJavascriptCallThreadRunning = true;
		javascriptCallThread = new Thread() {
			public void run() {
				while (isJavascriptCallThreadRunning) {
					// Each flag is cleared before its work runs, so a request arriving during the
					// work is picked up on the next pass. Requests are handled in the fixed order
					// prime, rollback, rollbackPolicy, dispose.
					if (prime) {
						prime = false;
						doPrimePolicy(policy);			
					}

					try {
					if (rollback) {
						rollback = false;
						doRollbackAllPolicies();			
					}

					if (rollbackPolicy) {
						rollbackPolicy = false;
						doRollbackPolicy(policy);			
					}

					if (disposePolicy) {
						disposePolicy = false;
						doDisposePolicy(disposeNamespace);			
					}

					} catch (RuntimeException e) {
						showRecoverableErrorMessage(e);
					}
					throttleLooping();
				}
			}

			/**
			 * Sleeps briefly between polling passes.
			 */
			private void throttleLooping() {
				try {
					// Interruption is ignored. Only isJavascriptCallThreadRunning ends the loop.
					sleep(10);
				} catch (InterruptedException e) {
					// empty catch block, don't care
				}
			}
		};
		javascriptCallThread.start();
	}
	
	public void stop(){
		isJavascriptCallThreadRunning = false;
	}

    /**
	 * Primes the policies that were requested before the applet had started.
	 */
	private void processPrimeQueue() {
		Iterator iterator = policyPrimeQueue.iterator();
		while(iterator.hasNext()){
			doPrimePolicy((PolicyMemento) iterator.next());
		}
		policyPrimeQueue.clear();
	}

	/**
     * This method is called javascript to add new policies to the current
     * policy session. It can either add a new empty policy or prime a current
     * policy
     * 
     * @param namespace
     *            the policy's namespace URI
     * @param uri
     *            the policy's resource location
     */
    public void primePolicy( String namespace, String uri, String policyNavigation ) {
		// Primes from JavaScript as an editable (not read-only) policy.
		primePolicy(namespace, uri, policyNavigation, false);
    }
    
    /**
     * Only records the request. Priming happens later on the polling thread, and the primeComplete
     * callback reports when it is done.
     */
    public void primePolicy( String namespace, String uri, String policyNavigation, boolean readOnly ) {
		this.policy = new PolicyMemento(namespace, uri, policyNavigation, readOnly);
		this.prime = true;
    }

	private void doPrimePolicy(PolicyMemento policy) {
		try {
            if ( !this.isAppletStarted ) {
				//not ready now, try again later
				policyPrimeQueue.add(policy);
            } else {
				// A memento without a namespace is dropped with no callback.
				if (policy.getNamespace() != null) {
					panelMediator.primePolicy(this, policy, this.startupArguments);
					JavascriptUtils.callJavascriptMethod(this, PRIME_COMPLETE_CALLBACK, null);
				}
            }
        }catch (ThreadDeath e) {
    		 // ThreadDeath is rethrown so the thread really stops. Every other failure is reported
    		 // to the user and the polling loop carries on.
    		 Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, e);
    		 throw e;
    	}
		catch ( Exception e ) { //anything else is reported to the user (e.g., policy failed verification).
    		 // primeComplete is not fired when priming fails.
    		 Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, e);
			 showRecoverableErrorMessage(e);
		}
	}
	
	/**
	 * Invoked from js to dispose a policy.
	 */
	public void disposePolicy(String namespace) {
    	this.disposePolicy = true;
    	this.disposeNamespace = namespace;
	}

	/**
	 * @param namespace
	 */
	private void doDisposePolicy(String namespace) {
		// The descriptor of the disposed policy tells refreshPolicies what changed.
		PolicyDescriptor policy = panelMediator.disposePolicy(namespace);

		panelMediator.refreshPolicies(policy);
	}

	public void dispose( ) {

		
    	// Runs on the event dispatch thread. Any failure while disposing is ignored.
    	SwingUtilities.invokeLater(new Runnable(){
			public void run(){
		    	try {
		    		panelMediator.disposeAllPolicies();
		    	} catch ( Exception e ) {
		        	// ok to ignore...
		    	}
			}
		});
	}

	public void showPolicy(final String namespace) {
		
    	// Swing components are touched only on the event dispatch thread, hence invokeLater. This
    	// call returns before the panel changes.
    	SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				panelMediator.showPolicy(
		    			getContentPane(),
		    			namespace
		    		);
			}
		});
	}

	/**
	 * Show no policy.
	 */
	public void showNoPolicy() {
    	SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				panelMediator.showNoPolicy(
		    			getContentPane()
		    		);
			}
		});
	}

	public RemotePolicyDataStoreCoordinator getDataStoreCoordinator(){
		return (RemotePolicyDataStoreCoordinator) panelMediator.getDataStoreCoordinator();
	}

	public void savePolicies() {
	   	SwingUtilities.invokeLater(new Runnable(){
			public void run() {
		    	// Calls made from JavaScript run with reduced permissions. doPrivileged lets the
		    	// save run with the applet's own permissions. Only SaveIOException is shown to the
		    	// user.
		    	AccessController.doPrivileged(new PrivilegedAction() {
		    		public Object run() {

		    	    	try {
		    	    		panelMediator.savePolicies();
		    			} catch (SaveIOException e) {
		    				showSaveError(
		    						e,
		    						"UI.SavePolicy.IOExceptionText",
		    						e.getOutputUrl());
		    			}
		    			return null;
		    		}
		    	});
			}
		});

	}
    
    public boolean validatePolicies(){
        return panelMediator.validatePolicies();
    }
	
	public boolean hasUnsavedChanges(){
		return panelMediator.hasUnsavedChanges();
	}

	public boolean hasUnsavedChanges(String namespace){
		return panelMediator.hasUnsavedChanges(namespace);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() {
		super.finalize();

		//clear the queued primes and dispose of the panels
		policyPrimeQueue.clear();
		panelMediator.dispose();
	}

	public void rollbackPolicy(String namespace, String uri, String policyNavigation) {
		rollbackPolicy(namespace, uri, policyNavigation, false);
    }
	
	public void rollbackPolicy(String namespace, String uri, String policyNavigation, boolean readOnly) {
		this.policy = new PolicyMemento(namespace, uri, policyNavigation, readOnly);

		rollbackPolicy = true;
	}

	/**
	 * @param policy
	 */
	private void doRollbackPolicy(PolicyMemento policy) {
		if (policy.getNamespace() != null) {
			// Disposes the policy and primes it again from the memento, then fires
			// rollbackPolicyComplete. A null namespace does nothing.
			doDisposePolicy(policy.getNamespace());
			panelMediator.primePolicy(this, policy, this.startupArguments);
			JavascriptUtils.callJavascriptMethod(this, ROLLBACK_POLICY_COMPLETE_CALLBACK, null);
		}
	}


	public void rollback( ) {
		rollback = true;
	}
	private void doRollbackAllPolicies() {
		// rollbackComplete is fired only after the mediator has finished.
		panelMediator.rollbackAllPolicies(getContentPane(), this.startupArguments, this);
		JavascriptUtils.callJavascriptMethod(this, ROLLBACK_COMPLETE_CALLBACK, null);
	}

	private void showRecoverableErrorMessage( Exception e ) {
		Logger.getLogger("net.talvomex.cpe").log( Level.ERROR, e );
        ThreeTabbedExceptionDialog.showDialog(
			this,
			I18n.getEx("UI.RecoverableError.title"),
			I18n.getEx("UI.RecoverableError.text"),
			null,
			e);
	}


	public void printPolicyCache( ) {
    	SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				panelMediator.printPolicies();
			}
		});
	}

}
