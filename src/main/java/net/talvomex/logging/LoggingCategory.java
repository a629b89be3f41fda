package net.talvomex.logging;

/**
 * A named logging context that messages are logged to at a priority.
 *
 * @see net.talvomex.logging.LoggingProvider
 */
public interface LoggingCategory {

    /**
     * Logs the message as an error if the assertion is false.
     */
    void assertz(boolean assertion, String msg);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    void fatal(Object message);

    void fatal(Object message, Throwable t);

    /**
     * Logs the message at the given priority.
     */
    void log(LoggingPriority priority, Object message);

    /**
     * Logs the message and the throwable at the given priority.
     */
    void log(LoggingPriority priority, Object message, Throwable t);

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    /**
     * @return true if messages of the priority are logged
     */
    boolean isLoggingEnabledFor(LoggingPriority priority);

    /**
     * @return the priority in effect, set here or inherited
     */
    LoggingPriority getInheritedLoggingPriority();

    /**
     * @return the priority set on this category, or null
     */
    LoggingPriority getLocalLoggingPriority();

    void setLocalLoggingPriority(LoggingPriority priority);

    /**
     * @return the name of the category
     */
    String getName();
}
