package net.talvomex.cpe.type;

import java.util.StringTokenizer;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.IpTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/***
 * This class represents a "simple" Tunable type that based on the
 *  W3C schema token type representing IP address.
 *
 * @see SimpleType
 */
public class IpSimpleType extends RegExSimpleType {

    protected IpSimpleType(Element typeElement, SchemaHeader header) throws InvalidSchemaException {
        super(typeElement, header);
    }

   public TypeComponent createTypeComponent(TypeInstance type, ErrorTracker errorTracker)
   {
      return new IpTypeComponent(type,errorTracker);
   }

   public Object normalize(Object valueObj) {
       String value = (String) valueObj;
       StringBuffer normalizedVal = new StringBuffer();
       StringTokenizer tokenizer = new StringTokenizer(value, ".", true);
       while (tokenizer.hasMoreTokens()) {
           String token = tokenizer.nextToken();
           // Just keep the dot
           if (token.equals("."))
             normalizedVal.append(token);

           else {
               // Parse out leading zeros in each octet
               normalizedVal.append(Integer.parseInt(token));
           }
       }

       return normalizedVal.toString();
    }

}
