package net.talvomex.cpe.type;

/**
 * TypeComponent validation exception. This is thrown by
 * a TypeComponent when specific data doesn't meet the validation requirements of that XML
 * Schema type.
 *
 */
public class ValidationException extends Exception {
    /**
     * Constructor, supply a message describing the problem with the value.
     *
     * @param msg describes the problem
     */
    public ValidationException(String msg) {
        // Only a message is kept. No cause can be attached.
        super(msg);
    }
}
