package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.LongRange;
import net.talvomex.cpe.type.ValidationException;

/**
 * checkParam (int) instance,
 * including min/max validation
 * 
 */
public class CheckParamIntTypeInstance extends TypeInstance
{ 
	/**
	 * This range is used before the first setValue has read min/max, or when the attribute has no
	 * parent.
	 */
	private static final LongRange DEFAULT_RANGE = new LongRange(Long.MIN_VALUE, Long.MAX_VALUE);
	private LongRange range;
  private String label;

  public CheckParamIntTypeInstance( PolicyElement aParent , ComplexTypeAttribute anAttribute , String containingComplexTypeName) {
    super( aParent, anAttribute, containingComplexTypeName);
  }

  /**
   * override setValue(Object) to manually inject min/max
   * @throws ValidationException if the value is not valid to be set
   */
  public void setValue( Object aValue ) throws ValidationException
  {
    // The range is computed only once, on the first setValue that finds a parent. Later changes to
    // min or max on the parent are not picked up.
    super.setValue( aValue );

    if ( range == null )
    {
      PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
      if ( parentElement != null )
      {
        // A missing min or max falls back to the long limit, e.g. max="100" alone gives
        // Long.MIN_VALUE..100.
        String minValue = getDomAttributeValue( parentElement, "min", Long.toString( Long.MIN_VALUE ) );
        String maxValue = getDomAttributeValue( parentElement, "max", Long.toString( Long.MAX_VALUE ) );
        
        /* a max of 0 means no limit, so the full long range is used */ 
      	if (maxValue.equals("0")) {
       		// The min is reset as well, so min="5" with max="0" still gives the full long range.
       		minValue = Long.toString(Long.MIN_VALUE);
   	    	maxValue = Long.toString(Long.MAX_VALUE);
      	}
               
        range = new LongRange( minValue, maxValue );
      }
    }
  }
  
  private String getDomAttributeValue( PolicyDomElement parentElement, String attributeName, String defaultValue )
  {
    PolicyDomAttribute attr = parentElement.getAttribute( attributeName );
    if ( attr != null )
      return attr.getValue();
    else
      return defaultValue;
  }
  
  /**
   * @return the label attribute of the parent element
   */
  public String getLabel()
  {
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
      return label;
  }
  
  /**
   * @return min/max range for intTypeComponent to use
   */
  public LongRange getRange()
  {
	  if (range != null) {
		return range;
	  }
	  
	  return DEFAULT_RANGE;
  }
  
  protected void internalValidate( Object valueToValidate ) throws ValidationException
  {
    // The value must be a String. The range check runs before the parent's validation.
    validate( (String) valueToValidate );
    super.internalValidate( valueToValidate );
  }

  /**
   * checks that the value lies within the range
   */
	public void validate(String valueStr) throws ValidationException 
	{
		// Before setValue has read min/max, any long value passes.
		getRange().assertWithinRange( valueStr );
	}
	
}
