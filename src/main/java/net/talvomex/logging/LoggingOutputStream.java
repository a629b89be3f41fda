package net.talvomex.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 *
 * A generic logging output stream.<BR>
 *
 * @see net.talvomex.logging.LoggingService
 *
 */
public class LoggingOutputStream extends ByteArrayOutputStream {

	private Logger category;
	private Priority priority;


	/**
	 * Creates the LoggingOutputStream to flush to the given Category.
	 *
	 * @param aLogger The Logger to write to.
	 * @param aPriority The Priority to write logs as.
	 */
	public LoggingOutputStream(Logger aLogger, Priority aPriority) {
		super();

		category = aLogger;
		priority = aPriority;
	}

	/**
	 * Upon flush() write the existing contents of the OutputStream to the appropriate category and priority.
	 *
	 */
	public synchronized void flush() throws IOException {

		boolean skipCRmsg = false;

		// An empty buffer logs nothing and is not reset.
		if (count > 0) {

			// A PrintStream with autoflush can flush a bare line separator on its own. Exactly
			// "\r\n" (count 2) is dropped so it does not become an empty entry. A lone "\n" is
			// still logged.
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
				category.log(priority, this.toString());
			}

			// Runs whether or not the text was logged, so the next flush never repeats it.
			reset();
		}
	}

	/* Test and *example* program */
	public static void main(String [] args) throws LoggingException {

		LoggingService.setupProvider("net.talvomex.logging.LoggingServiceLog4jImpl");
		LoggingService.configureLogging("c:/rssp/dev/cerberus/console/config/log.properties");

		Logger category =
		Logger.getLogger(LoggingOutputStream.class.getName());

		LoggingOutputStream aLoggingOutputStream =
			new LoggingOutputStream(category, Priority.ERROR);

		PrintStream ps =
			new PrintStream(aLoggingOutputStream, true);

		// The uncaught exception's stack trace now goes to the logger at ERROR.
		System.setErr(ps);

		throw new NullPointerException("Catch me if you can!");
	}
}
