/*
 * A SimpleType that keeps the superclass constructors and accepts every value. Its components are
 * AJarLoadedTypeComponent instances.
 */
package net.talvomex.cpe.testdata;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class AJarLoadedSimpleType extends SimpleType {

   public AJarLoadedSimpleType() {
      super();
   }
   
   public AJarLoadedSimpleType(String name) {
      super(name);
   }
   
   public AJarLoadedSimpleType(Element typeDefn, SchemaHeader header) throws InvalidSchemaException {
      super(typeDefn, header);
   }

   /**
    * The empty body means no value ever fails validation.
    */
   public void validate(Object value) throws ValidationException { }

   /**
    * Each call builds a new component; the tracker is passed on, but that component's two-argument
    * constructor then ignores it.
    */
   public TypeComponent createTypeComponent(TypeInstance ti, ErrorTracker et) {
      return new AJarLoadedTypeComponent(ti, et);
   }

}
