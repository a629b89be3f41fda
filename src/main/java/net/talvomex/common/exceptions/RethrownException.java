/*
 * Wraps a checked Exception in an unchecked one, so it can be thrown where no checked exception is
 * declared. The message, string form and stack trace all come from the wrapped exception. If a
 * message of its own is given, it is put in front.
 */
package net.talvomex.common.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public class RethrownException extends RuntimeException {

    Exception m_exception;

    public RethrownException(Exception e) {
        super();

        m_exception = e;
    }

    public RethrownException(Exception e, String msg) {
        super(msg);

        m_exception = e;
    }

    public void printStackTrace() {
        m_exception.printStackTrace();
    }

    public String getMessage() {
        String myString = super.getMessage();
        // With msg "Load failed" and a wrapped message "no file", the result is "Load failed no
        // file". Without msg, only the wrapped message is returned.
        myString = (myString == null ? "" : myString + " ");

        myString += m_exception.getMessage();

        return myString;
    }

    public String toString() {
        String myString = "[ " + getClass().toString() + " ] ";
        myString += m_exception.toString();

        return myString;
    }

// *****************************************************************************
// Exception overrides
// *****************************************************************************

    public String getLocalizedMessage() {
        String myString = super.getMessage();
        myString = (myString == null ? "" : myString + " ");

        myString += m_exception.getLocalizedMessage();

        return myString;
    }

    public void printStackTrace(PrintWriter s) {
        m_exception.printStackTrace(s);
    }

    public Throwable fillInStackTrace() {
        // The Throwable constructor that super() runs calls this before m_exception is assigned,
        // so the null branch fills in this object's own trace; later calls refill the wrapped
        // exception's trace instead.
        if (m_exception == null) {
            return super.fillInStackTrace();
        } else {
            return m_exception.fillInStackTrace();
        }
    }

    public void printStackTrace(PrintStream s) {
        m_exception.printStackTrace(s);
    }
}
