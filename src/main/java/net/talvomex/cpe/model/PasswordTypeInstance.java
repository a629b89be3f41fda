package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

/**
 * A PasswordTypeInstance is special kind of TypeInstance that renders its 
 * value as asterisks to mask it from over the shoulder glances. 
 * It also forgets the password if the userID with which it is associated 
 * changes.
 * 
 */

public class PasswordTypeInstance extends TypeInstance {
	private String relatedUserID = null;
    /**
     * This is the string used to display a password that has been set. It has
     * a fixed length so that it doesn't give the user an idea how long 
     * his password is.
     */
	private static final String echoChars = "****";
	private boolean shouldCensor;
	
	public PasswordTypeInstance(PolicyElement parent, ComplexTypeAttribute associatedAttribute, String value, boolean censor) {
		super(parent, associatedAttribute, value);
		this.shouldCensor=censor;
	}
	/**
	 * Return the string used to represent the password's value.
	 * @see net.talvomex.cpe.model.TypeInstance#renderValue()
	 */	
	public Object renderValue() {
		// Always the fixed echo string, even when no password is stored, so neither length nor
		// presence shows.
		return echoChars;
	}
    /**
     * If this is a new relatedUserID, forget the password and return true. 
     * If there is no password value, just record the userID and return false.
     * @param relatedUserID The userID being set by the user.
     * @return Whether the password has been cleared.
     */
	public boolean reset(String relatedUserID) {
	    // With no password stored, only the user id is recorded and nothing is cleared.
	    if( getValue().toString().equals("") ) {
	        this.relatedUserID = relatedUserID;
	        return false;
	    } else if(this.relatedUserID == null || this.relatedUserID.compareTo(relatedUserID) != 0) {
	        int oldUserIDLength = this.relatedUserID == null ? 0 : this.relatedUserID.length();
	        this.relatedUserID = relatedUserID;
	        // The password is cleared only when the previous id was non-empty. Example: "" to
	        // "admin" keeps it, and "bob" to "admin" clears it.
	        if( oldUserIDLength != 0 ) {
	            try {
                    // A ValidationException from clearing is ignored, and the method still returns
                    // true.
                    setValue(null);
                }catch (ValidationException e) {
                    /*if this is the password, then it is an optional field 
                    and will not fail.*/
                }
	            return true;
	        }
	        else {
	            //this is the password string, not valid for assignment. Force it 
	            // to take on the new relatedUserID
	            return false;
	        }
		} else {
			return false;
		}
	}
    /**
     * Set the id of the user/server under which the password is
     * meant to compare or conflict with by.
     * @param relatedUserID The user/server to which this password corresponds.
     */
	public void setUserID(String relatedUserID)
	{
	    this.relatedUserID = relatedUserID;
	}
	    
    /** Whether the value should be censored in the XML output.*/
    protected boolean shouldCensorXml () {
        return shouldCensor;
    }
}
