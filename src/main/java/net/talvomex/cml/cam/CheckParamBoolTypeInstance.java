/*
 * Boolean check-parameter instance whose label is the value of the label attribute on the DOM
 * element that holds its own attribute.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * checkParam boolean instance, with label retrieval from the parent element
 * 
 */
public class CheckParamBoolTypeInstance extends TypeInstance
{ 
  private String label;

  public CheckParamBoolTypeInstance( PolicyElement aParent , ComplexTypeAttribute anAttribute , String containingComplexTypeName) {
    super( aParent, anAttribute, containingComplexTypeName);
  }

  /**
   * @see net.talvomex.cml.cam.CheckParamIntTypeInstance#getLabel()
   */
  public String getLabel()
  {
      // The label is read once and then cached. While the parent or its label attribute is missing
      // it stays null, so each later call looks again.
      if ( label == null )
      {
          PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
          if ( parentElement != null )
          {
              PolicyDomAttribute siblingAttribute = parentElement.getAttribute( "label" );
              if ( siblingAttribute != null )
                  label =  siblingAttribute.getValue();
          }
      }
      // Returns null when no label attribute has been found.
      return label;
  }
}
