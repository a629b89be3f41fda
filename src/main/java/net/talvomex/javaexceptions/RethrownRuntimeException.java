/*
 * Wraps a checked or unchecked Exception in an unchecked exception so it can pass through methods
 * without a throws clause. The message, localized message, string form and printed stack trace are
 * all built from the wrapped exception, with any text given at construction placed in front.
 */
package net.talvomex.javaexceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class provides a framework for rethrowing exceptions. Also see RethrownException.
 * <br>
 *
 * <p>
 *
 */

public class RethrownRuntimeException  extends  RuntimeException
{
  //--------------------------------------
  // Data
  //--------------------------------------
  Exception originalException;


  //--------------------------------------
  // Constructors
  //--------------------------------------

  /**
  * Creates a RethrownRuntimeException for the passed Exception.
  *
  * @param		ex original Exception
  */
  public RethrownRuntimeException(Exception ex)
  {
    super();
    originalException = ex;
    // Only this constructor rejects null, and the check comes after super() because the superclass
    // constructor call must come first.
    if (ex == null) throw new IllegalArgumentException("null not allowed");
  }

  public RethrownRuntimeException(Exception ex, String exText)
  {
    super(exText);
    originalException = ex;
  }

  //--------------------------------------
  // Override methods
  //--------------------------------------
  public void printStackTrace()
  {
    // Prints the wrapped exception's trace, so this wrapper's own frames never appear.
    originalException.printStackTrace();
  }

  public void printStackTrace(PrintStream ps)
  {
    originalException.printStackTrace(ps);
  }

  public void printStackTrace(PrintWriter pw)
  {
    originalException.printStackTrace(pw);
  }

  public String getMessage()
  {
    String superText = super.getMessage();
    // For example, text "reading config" with wrapped message "file missing" gives "reading config
    // file missing"; without text, only the wrapped message is returned.
    return (superText == null ? "" : superText + " ") + originalException.getMessage();
  }

  public String toString()
  {
    // Class.toString adds "class ", so the output begins "[ class
    // net.talvomex.javaexceptions.RethrownRuntimeException ] ".
    return "[ " + this.getClass().toString() + " ] " + originalException.toString();
  }

  public String getLocalizedMessage()
  {
    // The prefix comes from super.getMessage(), so only the wrapped part is localized.
    String superText = super.getMessage();
    return (superText == null ? "" : superText + " ") + originalException.getLocalizedMessage();
  }

  public Throwable fillInStackTrace()
  {
    // called from the Throwable constructor before originalException is set
    if (originalException != null)
      return originalException.fillInStackTrace();
    else
      return super.fillInStackTrace();
  }

  public Throwable getWrappedException()
  {
   return originalException;
  }

}
