package net.talvomex.cpe.schema;

/**
 * <p><code>String resourceName</code><br/>
 * A schema location or perhaps other resource.
 */
public class ResourceLoadingException extends Exception {

	public final String resourceName;

	/**
	 * The resourceName is required.
	 * 
	 * @param resourceName is a schema location or perhaps other resource.
	 * @param message describes the problem.
	 */
	public ResourceLoadingException(String resourceName, String message) {
		super(message);
		// Stored without a null check, so the documented requirement rests on callers.
		this.resourceName = resourceName;
	}

	/**
	 * The resourceName is required.
	 * <p>This form allows nesting an exception that was thrown previously.
	 * 
	 * @param resourceName is a schema location or perhaps other resource.
	 * @param message describes the problem.
	 * @param cause is an exception that was thrown from a lower level.
	 * 
	 */
	public ResourceLoadingException(String resourceName, String message, Throwable cause) {
		// Keeps the lower-level exception as the cause, reachable through getCause.
		super(message, cause);
		this.resourceName = resourceName;
	}
}
