package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class CheckNameTypeInstance extends TypeInstance 
{
  /** 
   * installed on the attribute so the DOM listener may be removed when this instance is disposed
   */
  PolicyDomListener theListener = null;
  PolicyElement parentElement = null;

  /**
   * this will install the CheckEventProcessorListener to the editing DOM attribute, this listener
   * handles noDelete/isUserOverride based on whether a check has been 
   * customized or not
   * @param aParent
   * @param anAttribute
   * @param containingComplexTypeName
   */
  public CheckNameTypeInstance( PolicyElement aParent , ComplexTypeAttribute anAttribute , String containingComplexTypeName) 
  {
    super( aParent , anAttribute , containingComplexTypeName );
    
    // The listener is installed before parentElement is set, and installListener does not use
    // parentElement.
    installListener();
    
    parentElement = aParent;
  }

  /**
   * this will add the listener to the editing/creating DOM's attribute
   */
  private void installListener()
  {
    // The attribute's type must be a CheckNameSimpleType, otherwise this cast throws
    // ClassCastException.
    theListener = ((CheckNameSimpleType) attribute.type).getCheckEventProcessorListener();

	getPolicyDomAttribute().addListListener( theListener );
  }

  /**
   * disposes the listener
   */
  public void dispose()
  {
    // The listener is detached before the parent's dispose runs.
    getPolicyDomAttribute().removeListener( theListener );
    theListener = null;

    super.dispose();
  }
}
