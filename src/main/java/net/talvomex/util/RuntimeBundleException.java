/*
 * Abstract unchecked exception whose message is rendered from a BundleMessage through
 * safeRenderMessage; getNestedException simply returns the standard cause.
 */
package net.talvomex.util;

public abstract class RuntimeBundleException extends RuntimeException
{
    protected RuntimeBundleException()
    {
	super();
    }

    public RuntimeBundleException(BundleMessage message)
    {
	super(message.safeRenderMessage());
    }

   public RuntimeBundleException(BundleMessage message, Throwable cause)
    {
	super(message.safeRenderMessage(), cause);
    }

    public Throwable getNestedException()
    {
	return getCause();
    }
}
