package net.talvomex.cpe.schema;

/**
 * This is the generic exception thrown by schema validation routines.
 */
public class InvalidSchemaException extends RuntimeException
{
    /**
     * The schema context (XPath, roughly) (in which we found an error). This is
     * an absolute XPath.
     */
    private String details;

    /**
     * This constructor instantiates the <code>InvalidSchemaException</code>
     * with another exception.
     *
     * @param e The other exception whose stack trace will be wrapped up by the
     *        constructed <code>InvalidSchemaException</code>.
     * @param schemaContext The XPath or other context in which the schema
     *        invalidility occurred.
     */
    public InvalidSchemaException(Throwable e, String schemaContext)
    {
        // With only a cause, the message is taken from the cause.
        super(e);
        this.details = schemaContext;
    }


    /**
     * This constructor instantiates the <code>InvalidSchemaException</code>
     * with another exception and text descriptor of the exception.
     *
     * @param e The other exception whose stack trace will be wrapped up by the
     *        constructed <code>InvalidSchemaException</code>.
     * @param schemaContext The XPath or other context in which the schema
     *        invalidility occurred.
     * @param description A text description of the exception.
     */
    public InvalidSchemaException(Throwable e, String schemaContext,
                                  String description)
    {
        // The description becomes the message, and the cause keeps the original stack trace.
        super(description, e);
        this.details = schemaContext;
    }


    /**
     * This constructor simply populates the exception's message string.
     *
     * @param errorMessage The message set to <code>getMessage()</code> when
     *        <code>getMessage()</code> is called on the constructed
     *        <code>InvalidSchemaException</code>.
     */
    public InvalidSchemaException(String errorMessage)
    {
        // details stays null with this constructor.
        super(errorMessage);
    }


    /**
     * This constructor takes in a description and a schema context and sets
     * them to the message and details attributes on the receiving exception.
     *
     * @param description The text description of the problem in the schema.
     * @param schemaContext The XPath or other context in which the schema
     *        invalidility occurred.
     */
    public InvalidSchemaException(String description, String schemaContext)
    {
        // This takes the description first and the context second. Both are Strings, so swapped
        // arguments still compile.
        super(description);
        this.details = schemaContext;
    }


    /**
     * This method returns the schema contex in which an error was detected. The
     * schema may not actually have been invalid (i.e, error could have been
     * caused by code issues).
     *
     * @return the context in which an invalid schema was found
     */
    public String getDetails()
    {
        // The result can be null when the exception was built without a context.
        return details;
    }

}
