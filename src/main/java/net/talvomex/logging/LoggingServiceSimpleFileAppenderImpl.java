/*
 * Implements both the provider and the per-context logger by writing every message to one file
 * held in static fields, so all instances share it. configureLogging with a path or a Properties
 * opens that file through initLog, and getLoggingInstance hands out instances that differ only in
 * context name and threshold. Each logging call compares the instance threshold with the message
 * level and, if it passes, logHelper writes a dated line and any stack trace under the class lock.
 * Messages logged before configuration, after shutdownLogging or after a failed open are silently
 * dropped.
 */
package net.talvomex.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import net.talvomex.util.BundleMessage;

/**<P>
 * Concrete logging service that appends messages to a simple file.
 * </P>
 *
 * @see net.talvomex.logging.LoggingService
 */

public class LoggingServiceSimpleFileAppenderImpl
    implements LoggingCategory, LoggingProvider {

    /**
     * Shared by every instance and only read or replaced while holding the class lock, which
     * initLog, shutdownLogging and logHelper all take.
     */
    private static FileOutputStream   ostream = null;
    private static PrintStream        stream = null;

    private String contextName = null;
    /**
     * Per-instance threshold; DEBUG_LEVEL is the lowest constant, so a new instance lets every
     * level through until setLocalLoggingPriority raises it.
     */
    private LoggingPriority priority =
        new LoggingPriority(LoggingPriority.DEBUG_LEVEL);

    /**
     * Used to initialize the appender.
     *
     * @param logFile The log file to append messages to.
     */
    protected void initLog(String logFile) throws LoggingException {

        // A null or empty name returns before shutdownLogging, so any file already open stays in
        // use.
        if (logFile == null) {
            return;
        }

        if (logFile.length() < 1) {
            return;
        }

        Object [] fileArgs = new Object [] { logFile };

        // Closing and reopening under one lock means no logHelper call can see a half-replaced
        // stream; FileOutputStream(File) truncates an existing file rather than appending to it.
        synchronized (LoggingServiceSimpleFileAppenderImpl.class) {
            shutdownLogging();
            File file = new File(logFile);
            try {
                ostream = new FileOutputStream(file);
                stream = new PrintStream(ostream);
            }
            catch (FileNotFoundException fnfe) {

                BundleMessage msg =
                    new BundleMessage(
                            "net.talvomex.logging.i18n.LoggingService",
                            "LoggingServiceSimpleFileAppenderImpl.FileNotFound",
                            fileArgs);

                // The old file was already closed above, so after this failure stream is null and
                // later messages are dropped until a successful reconfiguration.
                throw new LoggingException(msg, fnfe);
            }
        }
    }

    /**
     * Instantiates the appender.
     *
     */
    protected LoggingServiceSimpleFileAppenderImpl() {
    }

    /**
     * Instantiates the appender reflecting the context specified.
     *
     * @param context Logging context (or class name) to associate this instance with.
     */
    protected LoggingServiceSimpleFileAppenderImpl(String context) {

        contextName = context;
    }

	public void setPropertyConfigurator(int config) throws LoggingException {
        ;
	}

    public synchronized void configureLogging(String props) throws LoggingException {
        // The string is taken as the log file path.
        initLog(props);
    }

    public synchronized void configureLogging(URL props) throws LoggingException {
        ;
    }

    public synchronized void configureLogging(Properties props) throws LoggingException {
        // A missing log.file.name key yields null, which initLog treats as a no-op.
        initLog(props.getProperty("log.file.name"));
    }

    public void shutdownLogging() {

        // Fields are nulled after closing so repeated calls, or a call before any configuration,
        // do nothing.
        synchronized (LoggingServiceSimpleFileAppenderImpl.class) {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
                if (ostream != null) {
                    ostream.close();
                    ostream = null;
                }
            }
            catch (IOException ioe) {
                ;
            }
        }
    }

    public LoggingCategory getLoggingInstance(String context) {
        // Each call builds a fresh instance at DEBUG_LEVEL; a threshold set on one instance does
        // not carry over to others.
        return new LoggingServiceSimpleFileAppenderImpl(context);
    }

    public void assertz(boolean assertion, String msg) {
		;
	}

    // Logging methods

    public void debug(Object message) {
        // Higher constants mean more severe levels, so a message passes when the threshold is at
        // or below its level; with a threshold of WARN_LEVEL (30000), debug (10000) is dropped and
        // error (40000) is written.
        if (priority.getPriorityLevel() <= LoggingPriority.DEBUG_LEVEL)
            logHelper(message, null);
    }

    public void debug(Object message, Throwable t) {
        if (priority.getPriorityLevel() <= LoggingPriority.DEBUG_LEVEL)
            logHelper(message, t);
    }

    public void info(Object message) {
        if (priority.getPriorityLevel() <= LoggingPriority.INFO_LEVEL)
            logHelper(message, null);
    }

    public void info(Object message, Throwable t) {
        if (priority.getPriorityLevel() <= LoggingPriority.INFO_LEVEL)
            logHelper(message, t);
    }

    public void warn(Object message) {
        if (priority.getPriorityLevel() <= LoggingPriority.WARN_LEVEL)
            logHelper(message, null);
    }

    public void warn(Object message, Throwable t) {
        if (priority.getPriorityLevel() <= LoggingPriority.WARN_LEVEL)
            logHelper(message, t);
    }

    public void error(Object message) {
        if (priority.getPriorityLevel() <= LoggingPriority.ERROR_LEVEL)
            logHelper(message, null);
    }

    public void error(Object message, Throwable t) {
        if (priority.getPriorityLevel() <= LoggingPriority.ERROR_LEVEL)
            logHelper(message, t);
    }

    public void fatal(Object message) {
        if (priority.getPriorityLevel() <= LoggingPriority.FATAL_LEVEL)
            logHelper(message, null);
    }

    public void fatal(Object message, Throwable t) {
        if (priority.getPriorityLevel() <= LoggingPriority.FATAL_LEVEL)
            logHelper(message, t);
    }

    public void log(
        LoggingPriority loggingPriority,
        Object message) {

        // Same rule for an arbitrary level: threshold 20000 with a message at 10000 is dropped, at
        // 50000 it is written.
        if (priority.getPriorityLevel() <= loggingPriority.getPriorityLevel())
            logHelper(message, null);
    }

    public void log(
        LoggingPriority loggingPriority,
        Object message,
        Throwable t) {

        if (priority.getPriorityLevel() <= loggingPriority.getPriorityLevel())
            logHelper(message, t);
    }

    public boolean isDebugEnabled() {
        if (priority.getPriorityLevel() <= LoggingPriority.DEBUG_LEVEL)
            return true;
        else
            return false;
    }

    public boolean isInfoEnabled() {
        if (priority.getPriorityLevel() <= LoggingPriority.INFO_LEVEL)
            return true;
        else
            return false;
    }

	public boolean isWarnEnabled() {
        if (priority.getPriorityLevel() <= LoggingPriority.WARN_LEVEL)
            return true;
        else
            return false;
	}

    public boolean isLoggingEnabledFor(LoggingPriority loggingPriority) {

        if (priority.getPriorityLevel() <= loggingPriority.getPriorityLevel())
            return true;
        else
            return false;
    }

    public LoggingPriority getInheritedLoggingPriority() {
        // No hierarchy exists here, so the inherited priority is simply this instance's own
        // threshold.
        return priority;
    }

    /**<P>
     * Return the priority value for the correspondent
     * logging context.
     * </P>
     *
     * @return @see LoggingPriority The priority level wrapped
     * for this logging context.
     */
    public LoggingPriority getLocalLoggingPriority() {

        return priority;
    }

    /**<P>
     * Sets the priority value for the correspondent logging
     * context.
     * </P>
     *
     * @param loggingPriority New priority.
     */
    public void setLocalLoggingPriority(LoggingPriority loggingPriority) {

        priority = loggingPriority;
    }

	public void reconfigure(LoggingPriority priority) {
		;
	}

	public String getName() {
		return contextName;
	}

    private void logHelper(Object msg, Throwable t) {
        // Builds a line such as "<Date.toString()> ctx - text", or "<date> - text" when no context
        // name was given.
        String buf = (new Date()).toString() + " ";
        if (contextName != null)
            buf += contextName + " - ";
        else
            buf += "- ";
            
        buf += msg.toString();
       
        // Without an open file (none configured yet, or shut down) the message is dropped.
        synchronized (LoggingServiceSimpleFileAppenderImpl.class) {
            if (stream == null) {
                return;
            }
            // The message line and its stack trace are written inside one lock so output from
            // other threads cannot fall between them.
            stream.println(buf);

            if (t != null) {
                t.printStackTrace(stream);
            }
        }
    }
}
