/*
 * String type that keeps RegExSimpleType's pattern and length validation but shows a multi-line
 * editor.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.MultiLineStringTypeComponent;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class MultiLineStringSimpleType extends RegExSimpleType
{
   protected MultiLineStringSimpleType(Element simpleTypeElement, SchemaHeader header) throws InvalidSchemaException
   {
      super(simpleTypeElement, header);
   }

   public MultiLineStringSimpleType() throws InvalidSchemaException{}

   public TypeComponent createTypeComponent(TypeInstance somePolicyElementTypeInstance, ErrorTracker errorTracker)
   {
      // Replaces the inherited widget choice entirely, so maxLength does not limit this editor,
      // though validate still enforces it.
      return new MultiLineStringTypeComponent(somePolicyElementTypeInstance, errorTracker);
   }
}
