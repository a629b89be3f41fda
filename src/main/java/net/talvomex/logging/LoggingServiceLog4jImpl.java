package net.talvomex.logging;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import net.talvomex.util.BundleMessage;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

/**
 * This service provides access to a logging service.  It supports the
 * generation of log messages in a flexible manner that can be
 * configured externally.  It is a facade for the Log4j package.
 *
 */
public class LoggingServiceLog4jImpl extends Logger implements LoggingCategory, LoggingProvider
{
	//======================================
	//Log Configuration variables
	public static final int PROP_KEYVAL = 1;
	/**
	 * Declared, but setPropertyConfigurator rejects it; only PROP_KEYVAL is accepted.
	 */
	public static final int PROP_XML = 2;

	/**
	 * Static, so the choice applies to every instance and every later configureLogging call.
	 */
	private static int     		 configSpecifier = PROP_KEYVAL;
    private static LoggingCategoryFactoryLog4j loggingFactory =
                                 	new LoggingCategoryFactoryLog4j();
    /**
     * Renders as year_month_day_hour_minute_second, joined by underscores.
     */
    protected static final String DATE_PATTERN = "yyyy_MM_dd_HH_mm_ss";
    protected static final String KEY_STARTUP_TIME = "time.startup";



    /**
	 * Constructor for a logger with no name.
	 */
	protected LoggingServiceLog4jImpl() {
		// Passes a null name on to log4j's Logger.
		this(null);
	}
	/**
	 * Constructor for the wrapper around the log4j package.  Performs any
	 * initialization required by this wrapper.
	 * @param context   name of logging instance to use
	 */
	protected LoggingServiceLog4jImpl(String context) {	
		super(context);
        // Create the logging adapter.
        UtilLoggingAdapter.createAdapter();

	}

	/**
	 * Replace the property configurator.
	 *
	 * @param config	integer from the constants specifying which
	 *					property configurator to use.
	 * @throws LoggingException
	 */
	public void setPropertyConfigurator(int config) throws LoggingException {
		// PROP_XML and every other value throw, leaving configSpecifier unchanged.
		switch(config){
			case PROP_KEYVAL:
	    		configSpecifier = config;
	        	break;
	        default:
	        	Object[] args = {new Integer(config)};
	        	BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidConfigurator", args );
				throw new LoggingException(msg);
		}
	}

	/**
	 * Initialize the logging package with property information.  The String
     * parameter contains the file name/path of the property file to use.
	 *
	 * @param props     A String specifying the location of the configuration data.
	 *                  This package expects the contents to be a collection
	 *                  of Properties.
	 * @throws LoggingException
	 */
	public synchronized void configureLogging(String props) throws LoggingException{
		switch(configSpecifier){
			case PROP_KEYVAL:
	    		PropertyConfigurator.configure(props);
	        	break;
			default:
	        	Object[] args = {new Integer(configSpecifier)};
	        	BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidConfigurator", args );
				throw new LoggingException(msg);
		}
    }

	/**
	 * Use the assertLog method in Category
	 *
	 * @param assertion	boolean assertion
	 * @param msg		message to log if assertion is false
	 */
	public void assertz(boolean assertion, String msg){
		super.assertLog(assertion, msg);
	}
	/**
	 * Configure logging by providing an initializing resource.  This URL parameter
	 * contains the URL of the property or configuration file to use.
	 *
	 * @param props
	 * @throws LoggingException
	 */
	public synchronized void configureLogging(URL props) throws LoggingException{
        switch(configSpecifier){
            case PROP_KEYVAL:
                PropertyConfigurator.configure(props);
                break;
       		default:
        		Object[] args = {new Integer(configSpecifier)};
        		BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidConfigurator", args );
       			throw new LoggingException(msg);
        }
    }

	/**
	 * Use properties to configure the logging package.  The startup time is
     * first written to a system property.
     *
	 * @param props
	 * @throws LoggingException
	 */
	public synchronized void configureLogging(Properties props) throws LoggingException{
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        String timeStartup = format.format(new Date());
        // The startup time is published before configure(props) so the properties can refer to it
        // as ${time.startup}, which PropertyConfigurator fills in from system properties. Each
        // call overwrites the earlier value. The String and URL overloads never set it.
        System.setProperty(KEY_STARTUP_TIME, timeStartup);

		switch(configSpecifier){
			case PROP_KEYVAL:
	    		PropertyConfigurator.configure(props);
	        	break;
			default:
	        	Object[] args = {new Integer(configSpecifier)};
	        	BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidConfigurator", args );
				throw new LoggingException(msg);
		}
    }

	/**
	 * Perform a shutdown of the logging service.
	 */
	public void shutdownLogging(){
		LogManager.shutdown();
    }

	/**
	 * Return a logging category instance
	 *
	 * @param context
	 * @return a LoggingCategory instance
	 */
	public LoggingCategory getLoggingInstance(String context) {
		// Log4j returns any existing logger of that name; the factory builds one only for a new
		// name. The cast relies on that logger having come from this factory.
		return (LoggingCategory)getLogger(context, loggingFactory);
	}

	/**
	 * Uses log4j's default factory, so the result is a plain Logger and not necessarily a
	 * LoggingCategory.
	 */
	public Logger getLoggerInstance(String context) {
		return getLogger(context);
	}


	//=============================================================================
	// LoggingCategory methods
	//=============================================================================

	/**
	 * Log at an arbitrary log level
	 *
	 * @param message
	 * @param loggingPriority
	 */
	public void log(LoggingPriority loggingPriority, Object message) {
		// A priority with no log4j match is never logged. An error about the invalid priority goes
		// to this logger instead, and the original message is dropped.
		Level priority = getLog4jLevel(loggingPriority);
		if (priority != null) {
			super.log(priority,message);
		} else {
			BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidLoggingPriority");
			super.error(msg.renderMessage());
		}
	}

	/**
	 * Log at an arbitrary log level
	 *
	 * @param message
	 * @param t
	 * @param loggingPriority
	 */
	public void log(LoggingPriority loggingPriority,Object message, Throwable t) {
		Level priority = getLog4jLevel(loggingPriority);
		if (priority != null) {
			super.log(priority,message,t);
		} else {
			BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidLoggingPriority");
			super.error(msg.renderMessage());
		}
	}

	/**
	 * Check to see if the WARN LoggingPriority is enabled.
	 *
	 * @return boolean `true' if WARN is enabled.
	 */
	public boolean isWarnEnabled() {
		return super.isEnabledFor(Level.WARN);
	}

	/**
	 * Check to see if the arbitrary LoggingPriority is enabled.
	 *
	 * @return boolean `true' if the level is enabled.
	 * @param loggingPriority
	 */
	public boolean isLoggingEnabledFor(LoggingPriority loggingPriority) {
		Level priority = getLog4jLevel(loggingPriority);
		if (priority != null) {
			return super.isEnabledFor(priority);
		} else {
			// An unknown priority reports false after logging an error.
			BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidPriorityForDetermining");
			super.error(msg.renderMessage());
			return false;
		}
	}

	/**
	 * Return the effective PRIORITY for this instance.
	 *
	 * @return PRIORITY level of this instance.
	 */
	public LoggingPriority getInheritedLoggingPriority() {
		// Log4j walks up the hierarchy for the effective level. This returns null only when that
		// level has no mapping, such as OFF or ALL.
		return getLoggingServicePriority(super.getEffectiveLevel());
	}

	/**
	 * Return the PRIORITY set locally for this instance.
	 *
	 * @return PRIORITY level of this instance, or null if none is set.
	 */
	public LoggingPriority getLocalLoggingPriority() {
		// Null when no level has been set on this logger itself.
		return getLoggingServicePriority(super.getLevel());
	}

	/**
	 * Set the PRIORITY for this instance.
	 */
	public void setLocalLoggingPriority(LoggingPriority loggingPriority) {
		Level priority = getLog4jLevel(loggingPriority);
		if (priority != null) {
			super.setLevel(priority);
		} else {
			BundleMessage msg = new BundleMessage("net.talvomex.logging.i18n.LoggingService", "LoggingServiceLog4jImpl.InvalidPriorityForSetting");
			super.error(msg.renderMessage());
		}
	}

	/**
	 * Get the Log4j logging level.
	 */
	private static Level getLog4jLevel(LoggingPriority loggingPriority) {
		// Maps 10000 to DEBUG, 20000 to INFO, 30000 to WARN, 40000 to ERROR and 50000 to FATAL,
		// and must stay the inverse of getLoggingServicePriority. Any other value returns null,
		// which callers treat as invalid. loggingPriority must not be null.
		switch (loggingPriority.getPriorityLevel()) {
			case	LoggingPriority.DEBUG_LEVEL:
				return Level.DEBUG;
			case	LoggingPriority.INFO_LEVEL:
				return Level.INFO;
			case	LoggingPriority.WARN_LEVEL:
				return Level.WARN;
			case	LoggingPriority.ERROR_LEVEL:
				return Level.ERROR;
			case	LoggingPriority.FATAL_LEVEL:
				return Level.FATAL;
		}
		return null;
	}

	/**
	 * Convert a Log4j level to a LoggingPriority.
	 */
	private static LoggingPriority getLoggingServicePriority(Priority priority) {
		// A logger without a locally set level has none to convert
		if (priority == null) {
			return null;
		}
		// Levels outside these five, such as OFF or ALL, return null.
		switch (priority.toInt()) {
			case	Level.DEBUG_INT:
				return new LoggingPriority(LoggingPriority.DEBUG_LEVEL);
			case	Level.INFO_INT:
				return new LoggingPriority(LoggingPriority.INFO_LEVEL);
			case	Level.WARN_INT:
				return new LoggingPriority(LoggingPriority.WARN_LEVEL);
			case	Level.ERROR_INT:
				return new LoggingPriority(LoggingPriority.ERROR_LEVEL);
			case	Level.FATAL_INT:
				return new LoggingPriority(LoggingPriority.FATAL_LEVEL);
		}
		return null;
	}
    /**
     * Reconfigure the logging package based on the new priority setting.  Since
     * all of the loggers are pulled from the category factory as interface references, the
     * actual package specific implementations may be different.
     * The reconfigure will adjust the logging level of the root logger;
     * other configurations will not be reset.
     *
     * @param priority     The LoggingPriority to assign to the root context provider.
     */
    public void reconfigure(LoggingPriority priority){
		// Only the root level changes. Loggers with their own level keep it; loggers inheriting
		// from root follow it.
		Logger root = getRootLogger();
		root.setLevel(getLog4jLevel(priority));
	}
}
