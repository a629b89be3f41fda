/*
 * String type restricted by schema pattern, minLength and maxLength facets. The constructor reads
 * these from the base element. validate checks length first, then patterns, and maxLength also
 * sets the single-line widget's limit. Subclasses reuse this parsing and change the widget or the
 * validation.
 */
package net.talvomex.cpe.type;

import java.util.Iterator;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class RegExSimpleType extends SimpleType
{
   /**
    * Empty after the no-arg constructor, so that form accepts any text.
    */
   private PatternSet patterns = new PatternSet();
   /**
    * Stays at the widest range when there are no length facets or the no-arg constructor is used.
    */
   private LongRange lengthRange = LongRange.LARGEST_RANGE;

   protected RegExSimpleType(Element se, SchemaHeader header) throws InvalidSchemaException
   {
      super(se, header);
      parsePatterns(getBaseElement(se, header), header);
      parseLengthRange(getBaseElement(se, header), header);
   }
   
   protected RegExSimpleType() throws InvalidSchemaException{}
   
   private void parseLengthRange(Element base, SchemaHeader header)
   {
	    String min = getRestrictionValue(base, header, "minLength");
	    String max = getRestrictionValue(base, header, "maxLength");
	   
	    // A missing facet becomes the extreme long, leaving that side unbounded. Both sides then
	    // go through LongRange's parsing and order check.
	    if(min == null)
	    {
	    	min = Long.toString(Long.MIN_VALUE);
	    }
	    if(max == null)
	    {
	    	max = Long.toString(Long.MAX_VALUE);
	    }
	    lengthRange = new LongRange(min, max);
   }
   
   private String getRestrictionValue(Element element, SchemaHeader header, String attributeName)
   {
	   String val = null;
	   // The facet is looked up in the header's schema namespace; the result is null when the
	   // facet is absent.
	   Element e = element.getChild(attributeName, header.getNs());
	   if(e != null)
	   {
		   val = e.getAttributeValue("value");
	   }
	   return val;
   }

   private void addPattern(String pattern)
   {
      patterns.add(pattern);
   }
   
   private void parsePatterns(Element base, SchemaHeader header)
   {
	  // Several pattern facets are combined so that matching any one is enough.
	  for(Iterator it = base.getChildren("pattern", header.getNs()).iterator(); it.hasNext();)
	  {
		  Element pattern = (Element)it.next();
          addPattern(pattern.getAttributeValue("value"));
	  }
   }

   public void validate(Object o) throws ValidationException
   {   	
	  // A too-short or too-long value fails here before patterns are tried, so it reports the
	  // length message.
	  lengthRange.assertStringLegnthWithinRange(o.toString());
      if (!patterns.match(o.toString()))
      {
         throw new ValidationException(I18n.getEx("UI.Validate.DidntMatchRegEx",o));
      }
   }

   public TypeComponent createTypeComponent(TypeInstance somePolicyElementTypeInstance, ErrorTracker errorTracker)
   {
	      // Long.MAX_VALUE means there is no maxLength facet. Otherwise maxLength 20 gives a field
	      // limited to 20 characters.
	      if(lengthRange.getMax() == Long.MAX_VALUE)
	      {
	         return createUnlimitedLengthTypeComponent(somePolicyElementTypeInstance, errorTracker);
	      }
	      else
	      {
	         return createMaxLengthTypeComponent(somePolicyElementTypeInstance, errorTracker, (int)lengthRange.getMax());
	      }   	   
   }
   
   /**
    * Protected hooks let subclasses choose the widget for each case.
    */
   protected TypeComponent createUnlimitedLengthTypeComponent(TypeInstance somePolicyElementTypeInstance, ErrorTracker errorTracker)
   {
      return new SingleLineStringTypeComponent(somePolicyElementTypeInstance, errorTracker);      
   }
   protected TypeComponent createMaxLengthTypeComponent(TypeInstance somePolicyElementTypeInstance, ErrorTracker errorTracker, int maxLength)
   {
      return new SingleLineStringTypeComponent(somePolicyElementTypeInstance, maxLength, errorTracker);      
   }
  
  
}
