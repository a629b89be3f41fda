package net.talvomex.util;

/**
 * GuidParseException class.
 */
public class GuidParseException extends java.lang.Exception
{

	/**
	 * GuidParseException constructor.
	 * @param message java.lang.String
	 */
	public GuidParseException(String message)
	{
		// Extends Exception, so callers of Guid(String) must catch or declare parse failures.
		super( message );
	}

}
