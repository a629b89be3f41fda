package net.talvomex.cpe.plugins;

import java.util.ResourceBundle;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * This class implements a SimpleType for the icmpTypeExpr type, <p>
 * which is essentially a Comma Separated Value (icmpTypeExprCSV) type.
 */
public class TrTypeExprsEditorSimpleType extends SimpleType {

   // Constants and members
   private static final ResourceBundle resources =
      ResourceBundle.getBundle( "net.talvomex.cpe.plugins.TrafficRuleEditor" );


   /** Create an instance of an TrTypeExprsEditorSimpleType. */
   public TrTypeExprsEditorSimpleType() {
      // Leaves all type state to the SimpleType default constructor.
      super();
   }


   /**
    * Create an instance of an TrTypeExprsEditorSimpleType with the specified <p>
    * name.
    * @param name the name of the simpleType
    */
   public TrTypeExprsEditorSimpleType( String name ) {
      // The name is handed to SimpleType unchanged.
      super( name );
   }


   /**
    * Create an instance of the TrTypeExprsEditorSimpleType based on the elements<p>
    * from the specified simpleTypeDef definition element and the context of the <p>
    * specified schema.
    * @param simpleTypeDef  the element definition of the simpleType from the schema.
    * @param header  the header of the schema the element definition is a part of
    * @throws InvalidSchemaException   if the simpleTypeDef is incorrectly defined
    */
   public TrTypeExprsEditorSimpleType( Element simpleTypeDef, SchemaHeader header )
         throws InvalidSchemaException {
      // Any InvalidSchemaException from the schema definition comes from the superclass and passes
      // straight to the caller.
      super( simpleTypeDef, header );
   }


   /**
    * Validates the specified value; every value is accepted.
    * @param  value       the object containing the data to validate
    * @throws ValidationException  never thrown here
    */
   public void validate( Object value ) throws ValidationException {
   }


   /**
    * Create a TypeComponent for the given type instance.
    * @param instance  the instance the type component is for
    * @param errorTracker  the tracker to be used in situations where the validity of the value is in question
    * @return  a TypeComponent based on the type and value of the instance passed in
    */
   public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker ) {
      // The title and the three mode labels are looked up in the TrafficRuleEditor bundle each
      // time a component is built. A missing key throws MissingResourceException here, not when
      // the class loads. The final argument is passed through unchanged to the component.
      return
         new TrDatagramExprsEditorTypeComponent( instance,
                                                                    errorTracker,
                                                                    resources.getString( "label.icmpTypeExprTitle" ),
                                                                    resources.getString( "label.icmpMsgTypeAny" ),
                                                                    resources.getString( "label.icmpMsgTypeSingle" ),
                                                                    resources.getString( "label.icmpMsgTypeRng" ),
                                                                    TrDatagramExprsEditorTypeComponent.ICMPMSGTYPEMAX );
   }
}
