package net.talvomex.command;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Executes a list of Commands and informs a ProgressListener when the state of execution of a
 * command has changed.
 *
 * This class makes the assumption that commands are executed one after another, i.e. only 1 command is executed at a
 * time.
 */
public class CommandHandler extends Thread implements ProgressListener {
    private ArrayList commands = new ArrayList();

    private ArrayList exceptionHandlers = new ArrayList();

    private HashMap values = new HashMap();

    /**
     * Holds one listener or a ProgressListenerCaster chain; null while no listener has been added.
     */
    private ProgressListener progressListeners;

    /**
     * run() refuses to execute unless start() set this flag first, so the commands never run on
     * the caller's thread.
     */
    private boolean startCalled = false;

    private Command currentlyExecutingCommand;

    private boolean cancelRequested = false;

    /**
     * Creates a command handler with no arguments.
     */
    public CommandHandler() {
        super(CommandHandler.class.getName());
    }

    /**
     * Get the map of command variables after the commands have been executed.  Some
     * commands may execute some logic and based on this logic will save data into this
     * map.  This map can be used in the ExceptionHandlers or by the caller of this method.
     */
    public Map getValues() {
        return values;
    }

    /**
     * Adds a command to the handler without listening for changes in the state of the executing command.
     */
    public void add(Command command) {
        commands.add(command);
    }

    /**
     * Adds a command to the handler and listens for changes in the state of the executing command.
     * The command reports its progress to this handler under the given progress key.
     */
    public void add(Command command, String progressKey) {
        // The command reports to this handler, which passes its updates on to the group listeners
        // on the event dispatch thread.
        command.setProgressListener(this, progressKey);
        commands.add(command);
    }

    public void addExceptionHandler(CommandExceptionHandler handler) {
        exceptionHandlers.add(handler);
    }

    public void run() {
        if (startCalled == false) {
            throw new RuntimeException(
                "CommandHandler.run() was called directly.  Use CommandHandler.start() instead.");
        }

        // All progress keys are announced before the first command runs, so listeners can build
        // their step rows up front.
        notifyStartAllProgress();

        Iterator iterator = commands.iterator();
        while (iterator.hasNext()) {
            // This shares a lock with requestCancel. A cancel either reaches the command stored
            // here, or it sets the flag that is checked when the next command is taken, so no
            // command misses it.
            synchronized (this) {
                currentlyExecutingCommand = (Command) iterator.next();
                if (cancelRequested) {
                    currentlyExecutingCommand.requestCancel();
                }
            } // synchronized
            // This runs outside the lock so requestCancel can be called while the command
            // executes.
            executeCommand();
        } // while

        notifyFinishAllProgress();
    }

    private void executeCommand() {
        // Commands that do not need the AWT thread run on this handler thread. The others are
        // passed to invokeAndWait, which blocks until they finish, so commands still run one at a
        // time.
        if (currentlyExecutingCommand.requiresAwtThread() == false) {
            try {
                currentlyExecutingCommand.templateExecute(values);
            } catch (Throwable t) {
                handle(t);
            }
        }
        // this command requires the AWT thread to execute.
        else {
            final Command commandToRun = currentlyExecutingCommand;
            try {
                SwingUtilities
                    .invokeAndWait(
                        new Runnable() {
                            public void run() {
                                try {
                                    commandToRun.templateExecute(values);
                                } catch (Throwable t) {
                                    // This runs on the event dispatch thread, so handlers that
                                    // need the AWT thread are called directly.
                                    handle(t);
                                }
                            }
                        }
                    );
            } catch (InvocationTargetException t) {
                // The Runnable catches everything the command throws, so this is reached only if
                // handle itself throws inside it.
                handle(t);
            } catch (InterruptedException t) {
                // This handler thread was interrupted while waiting for the event dispatch thread.
                handle(t);
            }
        } // if
    }

    public void start() {
        // The flag is set before super.start(), so the new thread sees it in run().
        startCalled = true;
        super.start();

    }

    /**
     * Locates the next exception handler that will handle this exception.  Each exception
     * handler is called to see if it handles an exception until an exception handler returns
     * true from the handle method.  If none of the exception handlers handle the
     * exception then the exception will be printed to the system console.
     */
    private final void handle(Throwable t) {
        // Handlers are tried in the order they were added; the first one that returns true stops
        // the search.
        Iterator iterator = exceptionHandlers.iterator();
        while (iterator.hasNext()) {
            CommandExceptionHandler handler = (CommandExceptionHandler) iterator.next();
            // A handler that needs the AWT thread is moved onto it only when the caller is
            // elsewhere; invokeAndWait would throw if called from the event dispatch thread
            // itself.
            if (handler.requiresAwtThread() && !SwingUtilities.isEventDispatchThread()) {
                CommandExceptionHandlerRunner runner = new CommandExceptionHandlerRunner(handler, t,
                    values);
                try {
                    SwingUtilities.invokeAndWait(runner);
                } catch (InvocationTargetException ex) {
                    // A failure inside a handler is printed and the next handler is tried.
                    ex.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (runner.wasHandled()) {
                    return;
                }
            } else {
                boolean wasHandled = handler.handle(t, values);
                if (wasHandled) {
                    return;
                }
            }
        }
        // No handler claimed the exception.
        t.printStackTrace();
    }

    /**
     * Sets the cancel flag in the command handler and requests cancellation
     * of the executing command.  Commands started afterwards are also
     * asked to cancel.
     */
    public void requestCancel() {
        synchronized (this) {
            cancelRequested = true;
            if (currentlyExecutingCommand != null) {
                currentlyExecutingCommand.requestCancel();
            }
        }
    }

    /**
     * Listens for changes in all the commands executed as a group.
     * There are 3 kinds of state changes:
     * <br>1. Start
     * <br>2. Executing
     * <br>3. Finished
     */
    public void addProgressListener(ProgressListener addThis) {
        // add ignores a null argument, so passing null leaves the listeners unchanged.
        progressListeners = ProgressListenerCaster.add(progressListeners, addThis);
    }

    public void startAllProgress(List keys) {
        //does not make sense in this context
    }

    public void finishAllProgress() {
        //does not make sense in this context
    }

    public void updateProgress(String key, CommandStatus status, Float percentComplete) {
        updateProgress(key, status, percentComplete, null);
    }

    public void updateProgress(String key, CommandStatus status, Float percentComplete,
                               String text) {
        if (progressListeners != null) {
            // Updates are delivered on the event dispatch thread. When already on it, the call is
            // made directly, because invokeAndWait cannot be used from that thread.
            if (SwingUtilities.isEventDispatchThread()) {
                progressListeners.updateProgress(key, status, percentComplete, text);
            } else {
                // The field is copied once, so the Runnable uses the same listener chain that was
                // checked for null.
                final ProgressListener fProgressListeners = progressListeners;
                final String fKey = key;
                final CommandStatus fStatus = status;
                final Float fPercentComplete = percentComplete;
                final String fText = text;
                try {
                    SwingUtilities
                        .invokeAndWait(new Runnable() {
                            public void run() {
                                fProgressListeners.updateProgress(fKey, fStatus, fPercentComplete, fText);
                            }
                        });
                } catch (Exception e) {
                    // Failures inside a listener go through the same exception handlers as command
                    // failures.
                    handle(e);
                }

            }
        }
    }

    /**
     * This method need only be called after all listeners have been added.
     */
    private final void notifyStartAllProgress() {
        if (progressListeners != null) {
            ArrayList progressKeys = new ArrayList();
            Iterator commandsIterator = commands.iterator();
            while (commandsIterator.hasNext()) {
                Command command = (Command) commandsIterator.next();
                List keys = command.getProgressKeys();
                // A command with no keys adds nothing; keys are joined in the order the commands
                // were added.
                if (keys != null) {
                    progressKeys.addAll(keys);
                }
            }
            final ArrayList finalProgressKeys = progressKeys;
            final ProgressListener fProgressListeners = progressListeners;
            try {
                // This runs only on the handler thread, because run() throws when called directly,
                // so invokeAndWait is allowed here.
                SwingUtilities
                    .invokeAndWait(new Runnable() {
                        public void run() {
                            fProgressListeners.startAllProgress(finalProgressKeys);
                        }
                    });
            } catch (Exception e) {
                handle(e);
            }
        }
    }

    /**
     * This method need only be called after all listeners have been added.
     */
    private final void notifyFinishAllProgress() {
        if (progressListeners != null) {
            final ProgressListener fProgressListeners = progressListeners;
            try {
                SwingUtilities
                    .invokeAndWait(new Runnable() {
                        public void run() {
                            fProgressListeners.finishAllProgress();
                        }
                    });
            } catch (Exception e) {
                handle(e);
            }
        }
    }
}
