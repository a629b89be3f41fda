/*
 * Checks that text printed to System.err lands in the log file that log4j writes once System.err
 * is swapped for a PrintStream over a LoggingOutputStream. LoggingService is first set up with a
 * provider class name and then a properties file that the test writes itself. The test restores
 * the real System.err before reading the log file back.
 */
package net.talvomex.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LoggingService sets up the log4j provider from a properties file, and System.err sent through
 * a LoggingOutputStream ends up in that configuration's log.
 */
public class LoggingOutputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void resetLog4j() {
        // Drops the appender loaded from the temporary properties file, so later tests do not keep
        // writing to it.
        LogManager.resetConfiguration();
    }

    @Test
    public void systemErrGoesToTheConfiguredLog() throws Exception {
        File log = tmp.newFile("test.log");
        File config = tmp.newFile("log.properties");
        FileWriter writer = new FileWriter(config);
        // Backslashes become slashes because a properties file treats a backslash as an escape,
        // which would garble a Windows temporary path.
        writer.write("log4j.rootLogger=ERROR, F\n"
            + "log4j.appender.F=org.apache.log4j.FileAppender\n"
            + "log4j.appender.F.File=" + log.getPath().replace('\\', '/') + "\n"
            + "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
            + "log4j.appender.F.layout.ConversionPattern=%p %c %m%n\n");
        writer.close();

        LoggingService.setupProvider("net.talvomex.logging.LoggingServiceLog4jImpl");
        LoggingService.configureLogging(config.getPath());

        PrintStream err = System.err;
        try {
            // Passing true makes println flush the stream while this wrapper is still System.err.
            System.setErr(new PrintStream(new LoggingOutputStream(
                Logger.getLogger(LoggingOutputStream.class.getName()), Priority.ERROR), true));
            System.err.println("Catch me if you can!");
        } finally {
            System.setErr(err);
        }

        String text = new String(Files.readAllBytes(log.toPath()));
        // The pattern "%p %c %m%n" writes level, logger name and message, which gives this
        // expected line.
        assertTrue(text, text.contains("ERROR net.talvomex.logging.LoggingOutputStream Catch me if you can!"));
    }
}
