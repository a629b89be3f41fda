package net.talvomex.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**<P>
 * An adapter from the @see java.util.logging Handler to Log4J.
 * This class handles events from @see java.util.logging and converts
 * them to the proper Log4J events.
 * </P>
 *
 * @see net.talvomex.logging.LoggingService
 *
 */
public class UtilLoggingAdapter extends Handler {

    /**
     * Every converted event is dispatched through this logger's appenders, whatever logger name
     * the record carries.
     */
    private Logger log4jLogger =
    Logger.getLogger("net.talvomex");

    /**
     * Only records from "net.talvomex" and its child loggers reach this handler.
     */
    private java.util.logging.Logger utilLogger =
    java.util.logging.Logger.getLogger("net.talvomex");

    private static UtilLoggingAdapter instance = null;

    /**
     * Creates an adapter instance.
     *
     * @return The adapter instance.
     */
    public static synchronized UtilLoggingAdapter createAdapter() {
        // Singleton, because the constructor registers the handler and a second instance would log
        // every record twice.
        if (instance == null) {
            instance = new UtilLoggingAdapter();
        }
        return instance;
    }

    /**
     * Disposes of an adapter instance.
     */
    public static synchronized void disposeAdapter() {
        if (instance != null) {
            instance.dispose();
            // Removing the handler does not restore the root handlers' levels or this logger's
            // level.
            instance = null;
        }

    }

    /**
     * Every root handler is set to OFF, which silences their output for all java.util.logging
     * loggers, not only "net.talvomex".
     */
    private UtilLoggingAdapter() {
        /*
         * Disable all existing handlers for this category
         */
        disableAllHandlers();
        /*
         * Add this handler to the logger
         */
        utilLogger.addHandler(this);
        // ALL lets records of every level reach publish.
        utilLogger.setLevel(Level.ALL);
    }

    private void dispose() {
        /*
         * Remove this handler from the logger
         */
        utilLogger.removeHandler(this);
    }

    /*
     * Disable all existing handlers
     */
    private void disableAllHandlers() {

        /*
         * Get root logger
         */
        java.util.logging.Logger parent =
        java.util.logging.Logger.getLogger("");
        /*
         * Get associated handlers
         */
        Handler [] handlers =
        parent.getHandlers();
        /*
         * Disable them (set to Level.OFF)
         */
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].setLevel(Level.OFF);
        }
    }

    public void publish(LogRecord record) {
        // The raw message is passed, so record parameters are not substituted. callAppenders skips
        // the log4j logger's level check.
        LoggingEvent log4jEvent =
        new LoggingEvent(
        java.util.logging.Logger.class.getName(),
        Logger.getLogger(record.getLoggerName()),
        convertLevel(record.getLevel()),
        record.getMessage(),
        record.getThrown());
        log4jLogger.callAppenders(log4jEvent);
    }

    // Helper method to map levels from one system to another
    private org.apache.log4j.Level convertLevel(Level utilLevel) {
        // CONFIG maps to INFO and SEVERE maps to FATAL. Other values go through toLevel(int),
        // which returns DEBUG when there is no match, as for FINE (500).
        if (utilLevel == Level.INFO) {
            return org.apache.log4j.Level.INFO;
        }
        else if (utilLevel == Level.CONFIG) {
            return org.apache.log4j.Level.INFO;
        }
        else if (utilLevel == Level.WARNING) {
            return org.apache.log4j.Level.WARN;
        }
        else if (utilLevel == Level.SEVERE) {
            return org.apache.log4j.Level.FATAL;
        }
        else if (utilLevel == Level.ALL) {
            return org.apache.log4j.Level.ALL;
        }
        // Convert from int to level
        return org.apache.log4j.Level.toLevel(utilLevel.intValue());
    }

    /**
     * Nothing is buffered here; any buffering belongs to the log4j appenders.
     */
    public void flush() {
    }

    public void close() throws SecurityException {
    }
}
