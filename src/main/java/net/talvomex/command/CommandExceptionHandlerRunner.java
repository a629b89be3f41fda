package net.talvomex.command;

import java.util.Map;

/**
 * Allows us to call a handler from within the AWT thread and determine
 * if the exception was ever handled.
 */
class CommandExceptionHandlerRunner implements Runnable {
	private CommandExceptionHandler handler;
	private Throwable throwable;
	private Map values;
	private boolean wasHandled;

	CommandExceptionHandlerRunner(
		CommandExceptionHandler handler,
		Throwable throwable,
		Map values) {
		this.handler = handler;
		this.throwable = throwable;
		this.values = values;
	}

	public void run() {
		// The result is kept in a field so the thread that called invokeAndWait can read it once
		// the handler has returned.
		wasHandled = handler.handle(throwable, values);
	}

	public boolean wasHandled() {
		return wasHandled;
	}

}
