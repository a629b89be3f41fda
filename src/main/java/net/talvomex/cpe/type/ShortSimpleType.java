package net.talvomex.cpe.type;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;

import org.jdom.Element;

/** This is the cpe swing view type object for schema type short.
 **/
 public class ShortSimpleType extends LongSimpleType {


	  public ShortSimpleType() {
	        super();
	  }

	 public ShortSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException {
        super(element, header);
    }

	   /**
	    * Range -32768 to 32767 for the inherited long handling.
	    */
	   protected long getDefaultMinValue() {
        return Short.MIN_VALUE;
    }


    protected long getDefaultMaxValue() {
        return Short.MAX_VALUE;
    }

}
