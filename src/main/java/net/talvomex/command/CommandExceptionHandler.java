package net.talvomex.command;

import java.util.Map;

/**
 * Handles the failure of a command executed by a CommandHandler.
 */
public interface CommandExceptionHandler {

    /**
     * @param t the failure
     * @param values the values shared by the handler's commands
     * @return true if the failure was handled, so no other handler is asked
     */
    boolean handle(Throwable t, Map values);

    /**
     * @return true if handle must be called on the AWT event dispatch thread
     */
    boolean requiresAwtThread();
}
