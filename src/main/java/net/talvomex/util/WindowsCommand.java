package net.talvomex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class allows for constructing and running OS commands possibly restricted
 * by set timeout value and capturing its console output and elapsed time.
 */
public class WindowsCommand {


  /**
   * Instructs command to not adhere to timeout
   */
  public static final long TIMEOUT_INFINITE = -1L;

  /**
   * Windows platform identifier
   */
  protected final static String WINDOWS_ID = "Windows";

  /**
   * One minute default timeout
   */
  protected final static long TIMEOUT_DEFAULT = 60L * 1000L;

  /**
   * Holds the command's standard output lines, preceded by its exit code
   */
  protected List stdout;

  /**
   * Holds the command's standard error output lines
   */
  protected List stderr;

  /**
   * Measured command runtime in milliseconds
   */
  protected long elapsed;

  /**
   * Cached class object whose name labels every CommandHandlerThread; it is filled on first
   * construction.
   */
  static java.lang.Class commandHandlerThreadClass;

  /**
   * Tells whether the current platform is Windows
   */
  public static boolean isWindowsPlatform() {
    boolean isWindows = false;
    // A missing os.name property counts as non-Windows.
    String os = System.getProperty("os.name");
    if (os != null && os.startsWith(WINDOWS_ID)) {
      isWindows = true;
    }
    return isWindows;
  }

  /**
   * All commands default to timeout of one minute.
   * @param command String containing OS command to be invoked
   */
  public WindowsCommand(String command) {
    this(command, TIMEOUT_DEFAULT);
  }

  /**
   * @param command String containing OS command to be invoked
   * @param timeout maximum time to wait for command to process
   */
  public WindowsCommand(String command, long timeout) {
    // Constructors block: the command runs to exit or timeout before they return.
    this.doCommand(command, null, timeout);
  }

  /**
   * @param commands OS command along with arguments to be invoked in array format
   * @param timeout maximum time to wait for command to process
   */
  public WindowsCommand( String[] commands, long timeout ) {
    this.doCommand(null, commands, timeout);
  }

  /**
   * Given a command to run this method does so and fills in similar execution properties.
   */
  private void doCommand( String commandStr, String[] commands, long timeout) {
    stdout = new ArrayList();
    stderr = new ArrayList();
    elapsed = 0L;
    java.util.Date dT = new java.util.Date();

    // If both command forms are null nothing runs, leaving empty lists and an elapsed time near
    // zero.
    if (commandStr != null) {
      runCommand(commandStr, timeout);
    } else if (commands != null) {
      runCommand(commands, timeout);
    }

    // Elapsed time covers process start, polling and output collection.
    elapsed = (new java.util.Date()).getTime() - dT.getTime();
  }
  public List getStdOut() {
    return stdout;
  }
  public List getStdErr() {
    return stderr;
  }

  /**
   * Get elapsed execution time in milliseconds
   */
  public long getElapsed() {
    return elapsed;
  }

  // Runs a single command string in the calling thread
  protected void runCommand(String command, long timeout) {
    CommandHandlerThread thread = new CommandHandlerThread(command, timeout);
    // Uses run() rather than start(), so the output fields are filled before doCommand measures
    // elapsed time.
    thread.run();
  }
  // Runs a command given as an array of arguments in the calling thread
  protected void runCommand(String[] commands, long timeout) {
    CommandHandlerThread thread = new CommandHandlerThread(commands, timeout);
    thread.run();
  }

  public class CommandHandlerThread extends Thread {
    protected static final long SLEEP_INTERVAL = 250L;

    protected String commandStr;
    protected String[] commands;
    protected long timeout;

    public CommandHandlerThread(String aCommand, long aTimeout) {
      super( (commandHandlerThreadClass == null
          ? (WindowsCommand.commandHandlerThreadClass = WindowsCommand.classForName("net.talvomex.util.WindowsCommand$CommandHandlerThread"))
            : commandHandlerThreadClass).getName());
      commandStr = aCommand;
      timeout = aTimeout;
    }
    public CommandHandlerThread(String[] aCommandArray, long aTimeout) {
      super( (commandHandlerThreadClass == null
          ? (WindowsCommand.commandHandlerThreadClass = WindowsCommand.classForName("net.talvomex.util.WindowsCommand$CommandHandlerThread"))
            : commandHandlerThreadClass).getName());
      commands = aCommandArray;
      timeout = aTimeout;
    }

    /**
     * Runs the command passed to constructor as an OS command, collects its output
     * on separate stream threads and waits until it exits or the timeout passes.
     */
    public void run() {
      Process p = null;
      java.util.Date dT = new java.util.Date();

      try {
        if (commands != null) {
          p = Runtime.getRuntime().exec(commands);
        } else {
          p = Runtime.getRuntime().exec(commandStr);
        }
      } catch (java.io.IOException ioe) {
        // When the process cannot be started, stdout and stderr stay empty and carry no exit code.
        return;
      }

      // now check on the process and its generated threads
      StreamHandlerThread handlerOut = new StreamHandlerThread(p.getInputStream());
      handlerOut.start();

      StreamHandlerThread handlerErr = new StreamHandlerThread(p.getErrorStream());
      handlerErr.start();

      int exitCode = 0;
      boolean isComplete = false;
      while(!isComplete) {
        try {
          // Polls every 250 ms, so a timeout is noticed up to one interval late. With the default
          // 60000 ms, the process is destroyed on the first poll after 60 s.
          sleep(SLEEP_INTERVAL);
        } catch(InterruptedException e) {
          // An interrupt is only logged, and polling continues.
          Logger.getLogger(getClass()).debug(e);
        }
        try {
          exitCode = p.exitValue();
          break;
        } catch (IllegalThreadStateException e) {
          // TIMEOUT_INFINITE keeps polling until the process exits.
          if (timeout == TIMEOUT_INFINITE) {
            continue;
          }
          if (((new java.util.Date()).getTime() - dT.getTime()) > timeout ) {
            // After a timeout, exitCode keeps its initial 0.
            p.destroy();
            handlerOut.interrupt();
            handlerErr.interrupt();
            break;
          }
        }
      }

      // Capture both stderr and stdout into class members
      stdout = handlerOut.getOutput();
      // These assign the enclosing WindowsCommand's fields. While a handler's run holds its lock
      // for the read loop, getOutput waits until that stream ends or fails.
      stderr = handlerErr.getOutput();
      try {
        p.getOutputStream().close();
      } catch (IOException e) {
        Logger.getLogger(getClass()).debug(e);
      }
      // Index 0 of stdout holds the exit code, and output lines follow from index 1.
      stdout.add(0, Integer.toString(exitCode));
    }
  }
    public class StreamHandlerThread extends Thread {

        InputStream is;
        boolean isOkOutput;
        List output;


        public StreamHandlerThread(InputStream theIS) {
            is = theIS;
            isOkOutput = true;
            output = new ArrayList();
        }

        public boolean isOkOutput() {
            return isOkOutput;
        }
        public List getOutput() {
            synchronized (this) {
                // Swaps in a fresh list, so each call returns only the lines gathered since the
                // previous call.
                List newResult = this.output;
                this.output = new ArrayList();
                return newResult;
            }
        }

        /**
         * Called to begin line by line collection of output from the given
         * stream following creation of this object.
         */
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String lineOutput = null;
                // The lock is held for the whole read loop so getOutput cannot take the list while
                // lines are still being added.
                synchronized (this) {
                    while ( (lineOutput = br.readLine()) != null) {
                        output.add(lineOutput);
                    }
                }
            } catch (IOException ioe) {
                // Lines read before the failure stay in output.
                isOkOutput = false;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.getLogger(getClass()).debug(e);
                }
            }
        }
    }

  static java.lang.Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      // Rethrows as an unchecked error with the original exception as cause, so the constructors
      // need not declare it.
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
    }
  }

}
