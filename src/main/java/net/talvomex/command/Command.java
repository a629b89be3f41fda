package net.talvomex.command;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A unit of work that CommandHandler executes: it may depend on other commands, reports its
 * progress to a ProgressListener under its progress keys, and can be asked to cancel.
 *
 * @see CommandTemplate
 * @see CommandHandler
 */
public abstract class Command {

    /**
     * Makes this command depend on another: it runs only if that one succeeded.
     *
     * @param command the command this one depends on
     * @return this command
     */
    public abstract Command addDependency(Command command);

    /**
     * @return the commands this one depends on
     */
    public abstract Iterator getDependencies();

    /**
     * @return the state of execution of this command
     */
    public abstract CommandStatus getStatus();

    /**
     * Asks the command to stop, or not to start.
     */
    protected abstract void requestCancel();

    /**
     * @return true if the command must execute on the AWT event dispatch thread
     */
    protected abstract boolean requiresAwtThread();

    /**
     * @param progressListener the listener told of this command's progress
     * @param progressKey the key this command's progress is reported under
     */
    protected abstract void setProgressListener(ProgressListener progressListener, String progressKey);

    /**
     * Executes the command.
     *
     * @param values values shared by the commands of one handler
     * @throws Throwable any failure of the command
     */
    protected abstract void templateExecute(Map values) throws Throwable;

    /**
     * @return the progress keys this command reports under, or null
     */
    protected abstract List getProgressKeys();
}
