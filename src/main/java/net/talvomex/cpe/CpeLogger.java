package net.talvomex.cpe;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Sets up log4j for the editor: one console appender on the root logger, so that the
 * "net.talvomex.cpe" logger and every other logger of the program write to the console.
 */
public final class CpeLogger {

    private static final String PATTERN = "%d{HH:mm:ss,SSS} %-5p [%t] %c - %m%n";

    private CpeLogger() {
    }

    /**
     * Configures logging for a run of the editor: DEBUG when debug logging was asked for
     * (-g, --debug), else INFO. Calling it again replaces the earlier set-up.
     *
     * @param debugLoggingOn true to log at DEBUG level
     */
    public static void initLogger(boolean debugLoggingOn) {
        configure(debugLoggingOn ? Level.DEBUG : Level.INFO);
    }

    /**
     * Configures quiet logging for test runs: only warnings and errors are written.
     */
    public static void initTestLogger() {
        configure(Level.WARN);
    }

    private static void configure(Level level) {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(new ConsoleAppender(new PatternLayout(PATTERN), ConsoleAppender.SYSTEM_ERR));
        root.setLevel(level);
    }
}
