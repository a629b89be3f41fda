package net.talvomex.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *
 * A generic logging output stream specifically for Log4j.<BR>
 *
 * @see net.talvomex.logging.LoggingService
 *
 */
public class LoggingOutputStreamLog4j extends ByteArrayOutputStream {

	private Logger logger;
	private Level level;


	/**
	 * Creates the LoggingOutputStreamLog4j to flush to the given Category.
	 *
	 * @param aLogger The Logger to write to.
	 * @param aLevel The Level to write logs as.
	 */
	public LoggingOutputStreamLog4j(Logger aLogger, Level aLevel) {
		super();

		logger = aLogger;
		level = aLevel;
	}

	/**
	 * Upon flush() write the existing contents of the OutputStream to the appropriate category and priority.
	 *
	 */
	public synchronized void flush() throws IOException {

		boolean skipCRmsg = false;

		if (count > 0) {

			// When no appender would receive the event, the text goes to System.out so it is not
			// lost. On this path a bare "\r\n" is printed too.
			if (!this.hasAppenders()) {

				System.out.println(this.toString());
			}
			else {

				if (count == 2) {

					// check for \r\n
					// skip the entry instead of logging

					String msg = this.toString();
					if (msg.charAt(0) == '\r' &&
						msg.charAt(1) == '\n') {
							skipCRmsg = true;
					}
				}

				if (!skipCRmsg) {
					logger.log(level, this.toString());
				}
			}

			// Reset on both paths, so each buffered chunk is emitted once.
			reset();
		}
	}

	/**
	 * Checks whether the logger or any additive ancestor has an appender.
	 */
	private boolean hasAppenders() {

		// Walks from this logger up through its parents while additivity is true. A non-additive
		// logger is still checked, but its parents are not. The root's null parent ends the loop.
		for(Logger localLogger = Logger.getLogger(logger.getName());
			localLogger != null;
			localLogger = (localLogger.getAdditivity() ?
						   (Logger) localLogger.getParent() : null)) {

			if (localLogger.getAllAppenders().hasMoreElements()) {
				return true;
			}
		}

		return false;
	}

	/* Test and *example* program */
	public static void main(String [] args) throws LoggingException {

		LoggingService.setupProvider("net.talvomex.logging.LoggingServiceLog4jImpl");
		LoggingService.configureLogging("c:/rssp/dev/cerberus/console/config/log.properties");

		Logger category =
			Logger.getLogger(LoggingOutputStream.class);

		LoggingOutputStreamLog4j aLoggingOutputStream =
			new LoggingOutputStreamLog4j(category, Level.ERROR);

		PrintStream ps =
			new PrintStream(aLoggingOutputStream, true);

		System.setErr(ps);

		throw new NullPointerException("Catch me if you can!");
	}
}
