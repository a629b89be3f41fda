/*
 * Subtype of ResourceLoadingException with no state of its own; each constructor passes the
 * message, document URL and optional cause to the superclass.
 */
package net.talvomex.cpe;

import net.talvomex.cpe.schema.ResourceLoadingException;

public class CachedJarsException extends ResourceLoadingException {

	public CachedJarsException(String message, String cpeDocumentUrl) {
		super(message, cpeDocumentUrl);
	}
	
	public CachedJarsException(String message, String cpeDocumentUrl, Throwable cause )
	{
		super(message, cpeDocumentUrl, cause);
	}
}
