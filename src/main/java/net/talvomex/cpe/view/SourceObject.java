package net.talvomex.cpe.view;

/**
 * If a certain object implements this interface, then any change 
 * on that object can be treated as originating from some other
 * source object.
 */
public interface SourceObject
{
	/**
	 * @return the original source object
	 */
	public Object getSourceObject();
	
	/**
	 * @return the message associated with a source change
	 */
	public String getMessage();
	
	/**
	 * When a source object is not set, then it originated from itself
	 */
	public boolean isOrigin();
}
