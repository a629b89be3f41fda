package net.talvomex.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Template for a command
 *  
 *  This command handles - dependencies
 *                       - cancelation and
 *                       - progress reporting
 */
public abstract class CommandTemplate extends Command {
  /**
   * Volatile because requestCancel is called from another thread than the one running execute.
   */
  protected volatile boolean cancelExecution = false; // user asks to cancel
  private CommandStatus status = CommandStatus.UNKNOWN; // status of command
  private ArrayList dependencies = new ArrayList();
  private ProgressListener progressListener = NullProgressListener.getInstance();
  private String progressKey;

  /** Dependency methods */
  public final Command addDependency(Command command) {
    dependencies.add(command);
    return this;
  }

  public final Iterator getDependencies() {
    return dependencies.iterator();
  }

  /** Status methods */
  public final CommandStatus getStatus() {
    return status;
  }

  private final void setStatus(CommandStatus newStatus) {
    status = newStatus;
  }

  protected abstract void execute(Map values) throws CommandAbortedException, Throwable;

  protected void requestCancel() {
    cancelExecution = true;
  }

  /** Does this command have to be executed in the AWT Thread? */
  protected boolean requiresAwtThread() {
    return false;
  }

  protected void setProgressListener(ProgressListener progressListener, String progressKey) {
    this.progressListener = progressListener;
    this.progressKey = progressKey;
  }

  /** Execute the template, throwing all exceptions except CommandAbortedException */
  protected final void templateExecute(Map values) throws Throwable {
    try {
      // abort if any dependency did not succeed
      for (Iterator dependencies = getDependencies(); dependencies.hasNext();) {
        if (((Command) dependencies.next()).getStatus() != CommandStatus.SUCCESSFUL) {
          throw new CommandAbortedException();
        }
      }

      if (!cancelExecution) {
        // Status is set before START so the listener sees EXECUTING together with START.
        setStatus(CommandStatus.EXECUTING);
        updateProgress(ProgressListener.START);
        execute(values);
        setStatus(CommandStatus.SUCCESSFUL);
      } else {
        // cancel was requested before this command started; skip it
        setStatus(CommandStatus.CANCELED);
      }
    } catch (CommandAbortedException e) {
      setStatus(CommandStatus.ABORTED);

      // intentionally swallow the exception
    } catch (Throwable e) {
      setStatus(CommandStatus.FAILED);

      throw e;
    } finally {
      updateProgress(ProgressListener.FINISH);
    }
  }

  /**
   * Without a progress key nothing is reported.
   */
  protected void updateProgress(Float percentComplete) {
    if (progressKey != null) {
      progressListener.updateProgress(progressKey, getStatus(), percentComplete);
    }
  }

  protected List getProgressKeys() {
    if (progressKey != null) {
      List list = new ArrayList();
      list.add(progressKey);
      return list;
    } else {
      // Null rather than an empty list; CommandHandler skips null.
      return null;
    }
  }
}
