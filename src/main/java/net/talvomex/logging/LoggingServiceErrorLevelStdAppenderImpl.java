package net.talvomex.logging;

import java.net.URL;
import java.util.Properties;

/**
 * The error logging category should only get log messages at the `error` or `fatal`
 * levels; it will ignore messages logged at lower levels (debug, info, warn).  Unlogged
 * messages will be ignored.
 *
 */
public class LoggingServiceErrorLevelStdAppenderImpl implements LoggingCategory, LoggingProvider
{
    /**
     * Static, so useStdOut() and useStdErr() switch the destination for every instance at once,
     * including instances already handed out. The default is standard output.
     */
    private static boolean useStdOut = true;
    /**
     * The name of the default logging context
     */
    private String  contextName = null;
    /**
     * A LoggingPriority object specifying the default priority for this instance.
     */
    private LoggingPriority priority = new LoggingPriority(LoggingPriority.ERROR_LEVEL);

    /**
     * Set the print stream to system.out
     */
    public static void useStdOut() {
        useStdOut = true;
    }
    /**
     * Set the print stream to system.err
     */
    public static void useStdErr() {
        useStdOut = false;
    }

    /**
     * Protected constructor for an instance with no context name.
     */
    protected LoggingServiceErrorLevelStdAppenderImpl() {
    }

    /**
     * Protected constructor for an  instance with a context name.
     */
    protected LoggingServiceErrorLevelStdAppenderImpl(String context) {
        // May be null, in which case getName() returns null.
        contextName = context;
    }

    /**
     * Replace the property configurator.  This method will
     * not have any effect on the "err level" appender.
     *
     * @param config    integer from the constants specifying which
     *                  property configurator to use.
     * @throws LoggingException if the operation fails
     */
    public void setPropertyConfigurator(int config) throws LoggingException {
    }

    /**
     * Initialize the logging package with property information.  The input String
     * could be a URL or a class resource.  This method does nothing for
     * the Error level standard appender.
     *
     * @param props      A String, typically a class resource object or a URL, specifying
     *                   the location of the configuration data.
     * @throws LoggingException if indicated
     */
    public synchronized void configureLogging(String props) throws LoggingException {
    }

    /**
     * Initialize the logging package with property information.  This method
     * does nothing for the Error level standard appender.
     *
     * @param props     The logging service properties
     * @throws LoggingException if indicated
     */
    public synchronized void configureLogging(URL props) throws LoggingException {
    }

    /**
     * Initialize the logging package with property information.  This method
     * does nothing for the Error level standard appender.
     *
     * @param props     The logging service properties
     * @throws LoggingException if indicated
     */
    public synchronized void configureLogging(Properties props) throws LoggingException {
    }

    /**
     * Perform a shutdown of the logging service at the page or context level.
     * This method does nothing for this appender.
     */
    public void shutdownLogging() {
    }

    /**
     * Get a logging category for the given context name.
     *
     * @param context   The name of the context for the requested category
     * @return  A non-null LoggingCategory instance
     */
    public LoggingCategory getLoggingInstance(String context) {
        // Each call builds a new instance and nothing is cached. All instances share the static
        // stream switch.
        return new LoggingServiceErrorLevelStdAppenderImpl(context);
    }

    //=============================================================================
 	// LoggingCategory
 	//=============================================================================
 	/**
 	 * Assertions are not logged by this appender.
 	 *
 	 * @param assertion - the boolean assertion
 	 * @param msg - the message to log if false
 	 */
 	public void assertz(boolean assertion, String msg) {
 	}

 	/**
 	 * Convenience method for logging at the DEBUG level
 	 *
 	 * @param message - the message to log
 	 */
 	public void debug(Object message) {
 	}

 	/**
 	 * Convenience method for logging at the DEBUG level
 	 *
 	 * @param message - the message to log
 	 * @param t - the throwable exception to log
 	 */
 	public void debug(Object message, Throwable t) {
 	}

 	/**
 	 * Convenience method for logging at the INFO level
 	 *
 	 * @param message - the message to log
 	 */
 	public void info(Object message) {
 	}

 	/**
 	 * Convenience method for logging at the INFO level
 	 *
 	 * @param message - the message to log
 	 * @param t - the throwable exception to log
 	 */
 	public void info(Object message, Throwable t) {
 	}

 	/**
 	 * Convenience method for logging at the WARN level
 	 *
 	 * @param message - the message to log
 	 */
 	public void warn(Object message) {
 	}

 	/**
 	 * Convenience method for logging at the WARN level
 	 *
 	 * @param message - the message to log
 	 * @param t - the throwable exception to log
 	 */
 	public void warn(Object message, Throwable t) {
 	}

 	/**
 	 * Convenience method for logging at the ERROR level
 	 *
 	 * @param message - the message to log
 	 */
 	public void error(Object message) {
       // Only the destination depends on the static switch. No priority is checked, so error()
       // always prints.
       if (useStdOut == true) {
	 	   System.out.println(message);
       } else {
           System.err.println(message);
       }
 	}

 	/**
 	 * Convenience method for logging at the ERROR level
 	 *
 	 * @param message - the message to log
 	 * @param t - the throwable exception to log
 	 */
 	public void error(Object message, Throwable t) {
       // The message and the throwable text go on two lines of the same stream, and only the
       // throwable's toString() is written, not its stack trace. t must not be null, since
       // toString() is called on it without a check.
       if (useStdOut == true) {
	    	   System.out.println(message);
	    	   System.out.println(t.toString());
       } else {
           System.err.println(message);
           System.err.println(t.toString());
       }
 	}

 	/**
 	 * Convenience method for logging at the FATAL level
 	 *
 	 * @param message - the message to log
 	 */
 	public void fatal(Object message) {
       if (useStdOut == true) {
	 	   System.out.println(message);
       } else {
           System.err.println(message);
       }
 	}

 	/**
 	 * Convenience method for logging at the FATAL level
 	 *
 	 * @param message - the message to log
 	 * @param t - the throwable exception to log
 	 */
 	public void fatal(Object message, Throwable t) {
       // Same two-line output as error(message, t). t must not be null here either.
       if (useStdOut == true) {
	    	   System.out.println(message);
	    	   System.out.println(t.toString());
       } else {
           System.err.println(message);
           System.err.println(t.toString());
       }

 	}

 	/**
 	 * Log at an arbitrary log level
 	 *
 	 * @param loggingPriority
 	 * @param message - the message to log
 	 */
 	public void log(LoggingPriority loggingPriority, Object message) {
        // Only the exact levels 40000 (error) and 50000 (fatal) print. Any other value, such as
        // 30000 or 60000, is dropped without notice.
        if (loggingPriority.getPriorityLevel() == LoggingPriority.ERROR_LEVEL) {
            error(message);
        } else if (loggingPriority.getPriorityLevel() == LoggingPriority.FATAL_LEVEL){
            fatal(message);
        }

 	}

 	/**
 	 * Log at an arbitrary log level
 	 *
 	 * @param loggingPriority
 	 * @param message - the message to log
 	 * @param t - the throwable to log
 	 */
 	public void log(LoggingPriority loggingPriority, Object message, Throwable t) {
        // Same exact-match rule as the two-argument log(). A non-null t is required whenever the
        // level is 40000 or 50000.
        if (loggingPriority.getPriorityLevel() == LoggingPriority.ERROR_LEVEL) {
            error(message, t);
        } else if (loggingPriority.getPriorityLevel() == LoggingPriority.FATAL_LEVEL){
            fatal(message, t);
        }
 	}

 	/**
 	 * Check to see if the DEBUG LoggingPriority is enabled.
 	 *
 	 * @return boolean `true' if DEBUG is enabled.
 	 */
 	public boolean isDebugEnabled() {
 	 	// Constant false, matching debug(), info() and warn(), which drop every message.
 	 	return false;
 	}

	/**
 	 * Check to see if the INFO LoggingPriority is enabled.
 	 *
 	 * @return boolean `true' if INFO is enabled.
 	 */
 	public boolean isInfoEnabled() {
 		return false;
 	}

 	/**
 	 * Check to see if the WARN LoggingPriority is enabled.
 	 *
 	 * @return boolean `true' if WARN is enabled.
 	 */
 	public boolean isWarnEnabled() {
 		return false;
 	}

 	/**
 	 * Check to see if the arbitrary LoggingPriority is enabled.
 	 *
 	 * @param loggingPriority
 	 * @return boolean `true' if the level is enabled.
 	 */
 	public boolean isLoggingEnabledFor(LoggingPriority loggingPriority) {
        // Any level of 40000 or more counts as enabled. For example, 40000 and 50000 give true and
        // 30000 gives false.
        if (loggingPriority.getPriorityLevel() < LoggingPriority.ERROR_LEVEL){
            return false;
        }
    	return true;
 	}

 	/**
 	 * Return the inherited logging priority.  This property refers to the
 	 * logging instance as initialized.
 	 *
 	 * @return PRIORITY level of this instance (static).
 	 */
 	public LoggingPriority getInheritedLoggingPriority() {
 	 	// Same object as the local priority. This appender has no parent to inherit from.
 	 	return this.priority;
 	}

 	/**
 	 * Return the local logging priority.  This property refers to the
 	 * logging instance as currently configured.
 	 *
 	 * @return PRIORITY level of this instance.
 	 */
 	public LoggingPriority getLocalLoggingPriority() {
 	 	return this.priority;
 	}

 	/**
 	 * Set the local logging priority for this instance.
 	 */
 	public void setLocalLoggingPriority(LoggingPriority loggingPriority) {
        // Not allowed
 	}

 	/**
 	 * Return the name of this logging instance, usually its context name.
 	 *
 	 * @return String name of this logging instance or `null' if none exists.
 	 */
 	public String getName() {
 		return this.contextName;
 	}


     /**
      * Reconfigure the logging package based on the new priority setting.
      * This appender does not support reconfiguration.
      *
      * @param priority     The LoggingPriority to assign to the root context provider.
      */
     public void reconfigure(LoggingPriority priority){
     }
}
