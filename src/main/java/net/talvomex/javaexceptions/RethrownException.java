package net.talvomex.javaexceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class provides a framework for rethrowing exceptions.
 * <br>
 *
 * In short, the idea of the class is that in order to do validation checking, rather 
 * than check some particular aspect each time, as in 
 * <pre>
 * void MyRun() throws Exception {
 * try {
 * kontorFrukost = part1();
 * part2();
 * part3();
 * part4();
 * part5();
 * } catch Execption ex1 {
 * throw new Exception("description 1x" + ex1);
 * } catch Execption ex2 {
 * throw new Exception("description 2x" + ex2);
 * }
 * }
 * //
 * void part1() throws Exception1 {
 * 	some code
 * }
 * //
 * void part2() throws Exception2 {
 * 	some code
 * }
 * //
 * void part3() throws MyExceptionA, MyExceptionB {
 * 	some code
 * }
 * //
 * void part4() throws Exception2 {
 * 	some code
 * }
 * //
 * void part5() throws Exception3 {
 * 	some code
 * }
 * </pre>
 * 
 * instead this can be done:
 * 
 * <pre>
 * void MyRun() throws Exception {
 * part1();
 * part2();
 * part3();
 * part4();
 * part5();
 * }
 * //
 * void part1() throws Exception1 {
 * 	try {
 * 		some code
 * 	} catch Exception1 ex1 {
 *  	throw new RethrownException(ex1, "description 1x");   // defining a new exception here would be awkward
 * 	}
 * }
 * //
 * void part2() throws Exception1 {
 * 	try {
 * 		some code
 * 	} catch Exception2 ex2 {
 *  	throw new RethrownException(ex2, "description 2x"); // defining a new exception here would be awkward
 * 	}
 * }
 * //
 * void part3() throws Exception2 {
 * 	try {
 * 		some code
 * 	} catch MyExceptionA _ {
 *  	throw new MyExceptionA("no problem");     // not error, just not fatal.
 * 	} catch MyExceptionB ex2 {
 *     throw new RethrownException(ex2);         // no need to provide more info
 * 	}
 * }
 * //
 * void part4() throws Exception3 {
 * 	try {
 * 		some code
 * 	} catch Exception3 ex3 {
 *  	throw new RethrownException(ex3, "description 3x");  // defining a new exception here would be awkward
 * 	}
 * }
 * </pre>
 * <p>
 * Hopefully the difference will be more apparent with more and/or more detailed
 *  calls.
 */

public class RethrownException  extends  Exception
{
  //--------------------------------------
  // Data
  //--------------------------------------
  Exception originalException;


  //--------------------------------------
  // Constructors
  //--------------------------------------

  /**
  * Creates a RethrownException for the passed Exception.
  *
  * @param		ex original Exception
  */
  public RethrownException(Exception ex)
  {
    super();
    originalException = ex;
    // super() has to come first, so the null check follows it. With no text of its own, getMessage
    // returns only the wrapped message.
    if (ex == null) throw new IllegalArgumentException("null not allowed");
  }

  public RethrownException(Exception ex, String exText)
  {
    // This text goes in front of the wrapped message. For example, "description 1x" and "disk
    // full" give "description 1x disk full".
    super(exText);
    originalException = ex;
  }

  //--------------------------------------
  // Override methods
  //--------------------------------------
  public void printStackTrace()
  {
    // Only the wrapped exception's trace is printed, so the output shows where the original was
    // thrown, without this wrapper's text.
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
    // If the wrapped exception has no message, the text "null" is appended.
    return (superText == null ? "" : superText + " ") + originalException.getMessage();
  }

  public String toString()
  {
    // Class.toString adds "class ", giving "[ class net.talvomex.javaexceptions.RethrownException ] "
    // before the wrapped toString.
    return "[ " + this.getClass().toString() + " ] " + originalException.toString();
  }

  public String getLocalizedMessage()
  {
    String superText = super.getMessage();
    return (superText == null ? "" : superText + " ") + originalException.getLocalizedMessage();
  }

  /**
   * After construction, this refills and returns the wrapped exception's trace, not this one's.
   */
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
   // The result is typed as Throwable, although only an Exception is stored.
   return originalException;
  }

}
