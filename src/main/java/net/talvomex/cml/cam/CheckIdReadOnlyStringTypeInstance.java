package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * this is the instance holds the read-only checkId and related functionality
 * 
 */
public class CheckIdReadOnlyStringTypeInstance extends ReadOnlyStringTypeInstance 
{
  /** 
   * listener removed from the DOM attribute when this instance is disposed
   */
  PolicyDomListener theListener = null;
  PolicyElement parentElement = null;

  /**
   * @param aParent
   * @param anAttribute
   * @param containingComplexTypeName
   */
  public CheckIdReadOnlyStringTypeInstance( PolicyElement aParent , ComplexTypeAttribute anAttribute , String containingComplexTypeName) 
  {
    super( aParent , anAttribute , containingComplexTypeName );
    
    parentElement = aParent;
  }
  
  /**
   * disposes the listener
   */
  public void dispose()
  {
    getPolicyDomAttribute().removeListener( theListener );
    theListener = null;

    super.dispose();
  }

  /**
   * compare checkIds as Integers
   * 
   * ##accounts for 'Cust' prefix for easier look-up in Check Prefs window
   * 
   */
  public int compareTo(Object o) 
  {
  	//create variables
  	Integer id1, id2; 
  	String fullId1, fullId2; 
  	
    Object renderedValue = renderValue();
    // Both ids must be a four-character prefix followed by an integer, e.g. "Cust1234" compares as
    // 1234. The first four characters are dropped whatever they are. A shorter or non-numeric
    // remainder throws.
    if ( o instanceof CheckIdReadOnlyStringTypeInstance )
    {
        fullId1 = renderedValue.toString();
    	fullId2 = ((TypeInstance) o).renderValue().toString();
    	
    	/* Extract just number from checkId, otherwise Integer(fullId) will not pass
    	 * because of letters in checkId */
		id1 = new Integer(fullId1.substring("Cust".length()));
    	id2 = new Integer(fullId2.substring("Cust".length()));
    	    	
    	// The comparison is numeric, so Cust9 sorts before Cust10, while string order would put
    	// Cust10 first.
    	return id1.compareTo(id2);
    }
    else
      return super.compareTo( o );
  }
  
}
