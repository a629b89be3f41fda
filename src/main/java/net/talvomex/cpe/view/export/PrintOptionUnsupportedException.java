package net.talvomex.cpe.view.export;

import java.awt.print.PrinterException;

/**
 * Generic exception available for use by implementers of PrintStrategy that discover options that are not supported by
 * the output format they are managing.
 */
public class PrintOptionUnsupportedException extends PrinterException {

    /**
     * Constructs a PrinterException with no detail message.
     */
    public PrintOptionUnsupportedException() {
        // As a PrinterException, it is caught by existing java.awt.print error handling without a
        // separate catch.
        super();
    }

    /**
     * Constructs a PrinterException with the specified detail message.
     *
     * @param msg the detail message.
     */
    public PrintOptionUnsupportedException(String msg) {
        super(msg);
    }
}
