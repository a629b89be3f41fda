/*
 * Runs a list of commands one after another on its own thread, all sharing one values map that
 * each command reads and writes. Commands that ask for the AWT thread run on the Swing event
 * thread through invokeAndWait, so the handler's thread waits for them and the order holds. A
 * throwable from a command goes to the exception handlers in the order they were added, until one
 * reports it handled. Progress from commands added with a key passes through this object to the
 * registered listeners on the event thread, between start-all and finish-all notices. The thread
 * must be started with start(), since run() checks a flag that only start() sets.
 */
package net.talvomex.command;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class CommandHandler extends Thread implements ProgressListener {
  private ArrayList commands = new ArrayList();
  private ArrayList exceptionHandlers = new ArrayList();
  /**
   * Handed to every command and every exception handler, so a value put by one command is seen by
   * the commands after it.
   */
  private HashMap values = new HashMap();
  /**
   * Holds whatever ProgressListenerCaster.add returns; while it is null, all progress forwarding
   * is skipped.
   */
  private ProgressListener progressListeners;
  private boolean startCalled = false;

  /**
   * Guarded by this object's lock together with cancelRequested, so a cancel request and the
   * choice of the next command cannot interleave.
   */
  private Command currentlyExecutingCommand;
  private boolean cancelRequested = false;

  /** Create command handler */
  public CommandHandler() {
    super(CommandHandler.class.getName());
  }

  /** Return the map */
  public Map getValues() {
    return values;
  }

  /** Add a command to the list */
  public void add(Command command) {
    commands.add(command);
  }

  /** Add a command to the list */
  public void add(Command command, String progressKey) {
    // Routes the command's progress through this handler's updateProgress. For a CommandTemplate,
    // the key also becomes its single progress key in the start-all list.
    command.setProgressListener(this, progressKey);
    commands.add(command);
  }

  /** Add an exception handler to the list */
  public void addExceptionHandler(CommandExceptionHandler handler) {
    exceptionHandlers.add(handler);
  }

  /** Run the list of commands */
  public void run() {
    if (!startCalled) {
      throw new RuntimeException("CommandHandler.run() was called directly.  Use CommandHandler.start() instead.");
    }

    notifyStartAllProgress();
    for (Iterator iterator = commands.iterator(); iterator.hasNext();) {
      // The next command is picked and the flag checked under the same lock as requestCancel, so a
      // cancel reaches each later command here or there; for a CommandTemplate, its execute is
      // then skipped.
      synchronized(this) {
        currentlyExecutingCommand = (Command) iterator.next();
        if (cancelRequested) {
          currentlyExecutingCommand.requestCancel();
        }
      }

      executeCommand();
    }
    notifyFinishAllProgress();
  }
    
  private void executeCommand() {    
    if (currentlyExecutingCommand.requiresAwtThread()) {
      final Command commandToRun = currentlyExecutingCommand;
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            try {
              // Throwables are caught and handled here on the event thread; invokeAndWait's own
              // exceptions cover only the hand-off.
              commandToRun.templateExecute(values);
            } catch (Throwable t) {
              handle(t);
            }
          }
        });
      } catch (InvocationTargetException t){
        handle(t);
      } catch (InterruptedException t){
        handle(t);
      }
    } else {
      try {
        currentlyExecutingCommand.templateExecute(values);
      } catch (Throwable t) {
        handle(t);
      }
    }
  }

  /** Start command handler */
  public void start() {
    // Set before super.start() so that the new thread sees it when run() begins.
    startCalled = true;
    super.start();
  }

  private final void handle(Throwable t) {
    for (Iterator iterator = exceptionHandlers.iterator(); iterator.hasNext();) {
      CommandExceptionHandler handler = (CommandExceptionHandler) iterator.next();
      // Handlers that need the AWT thread are moved onto it only from other threads, because
      // invokeAndWait called on the event thread throws an Error; failures caught there are
      // handled directly.
      if (handler.requiresAwtThread() && !SwingUtilities.isEventDispatchThread()) {
        CommandExceptionHandlerRunner runner = new CommandExceptionHandlerRunner(handler, t, values);
       
        try {
          SwingUtilities.invokeAndWait(runner);
        } catch (InvocationTargetException ex) {
          ex.printStackTrace();
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }

        // As in the direct branch, a handled answer stops the search and later handlers are not
        // tried.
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

    // it appears that no one handled the exception
    // put it to the console
    t.printStackTrace();
  }

  public void requestCancel() {
    synchronized (this) {
      cancelRequested = true;
      if (currentlyExecutingCommand != null) {
        currentlyExecutingCommand.requestCancel();
      }
    }
  }
    
  public void addProgressListener(ProgressListener addThis) {
    progressListeners = ProgressListenerCaster.add(progressListeners, addThis);
  }

  /**
   * Empty because the start-all and finish-all notices come from notifyStartAllProgress and
   * notifyFinishAllProgress, not from the commands.
   */
  public void startAllProgress(List keys) {
    // do nothing
  }

  public void finishAllProgress() {
    // do nothing
  }
    
  public void updateProgress(String key, CommandStatus status, Float percentComplete) {
    updateProgress(key, status, percentComplete, null);
  }

  public void updateProgress(String key, final CommandStatus status, final Float percentComplete, final String text) {
    if (progressListeners != null) {
      // On the event thread the listeners are called directly; elsewhere invokeAndWait makes the
      // command's thread wait until they have seen the update.
      if (SwingUtilities.isEventDispatchThread()) {
        progressListeners.updateProgress(key, status, percentComplete, text);
      } else {
        final ProgressListener fProgressListeners = progressListeners;
        final String fKey = key;
        final CommandStatus fStatus = status;
        final Float fPercentComplete = percentComplete;
        final String fText = text;
        try {
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              fProgressListeners.updateProgress(fKey, fStatus, fPercentComplete, fText);
            }
          });
        } catch (Exception e) {
          handle(e);
        }
      }
    }
  }

  private final void notifyStartAllProgress() {
    if (progressListeners != null) {
      // Keys are gathered in command order and keyless commands are skipped, so commands with keys
      // "a", none and "b" give [a, b].
      ArrayList progressKeys = new ArrayList();
      for (Iterator commandsIterator = commands.iterator(); commandsIterator.hasNext();) {
        Command command = (Command) commandsIterator.next();
        List keys = command.getProgressKeys();
        if (keys != null) {
          progressKeys.addAll(keys);
        }
      }
        
      final ArrayList finalProgressKeys = progressKeys;
      final ProgressListener fProgressListeners = progressListeners;
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            fProgressListeners.startAllProgress(finalProgressKeys);
          }
        });
      } catch (Exception e) {
        handle(e);
      }
    }
  }

  private final void notifyFinishAllProgress() {
    if (progressListeners != null) {
      final ProgressListener fProgressListeners = progressListeners;
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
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
