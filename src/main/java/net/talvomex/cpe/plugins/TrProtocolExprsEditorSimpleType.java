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
 *
 *  Simple type used to edit the protocol expressions of a traffic rule.
 *
 */
public class TrProtocolExprsEditorSimpleType extends SimpleType
	{
		   /**
		    * Resource bundle for the protocol expression editor labels.
		    */
		   private static final ResourceBundle    resources =
		     ResourceBundle.getBundle("net.talvomex.cpe.plugins.TrafficRuleEditor");
		   
		   public TrProtocolExprsEditorSimpleType( ) {
		   }
		  /**
			 * Create a new ProtocolExprsEditorSimpleType with the given type name.
			 *
			 * @param packageName the full name of the type
			 * that can be used to specify this type component
			 */
			public TrProtocolExprsEditorSimpleType(String packageName) {
				super(packageName);
			}

			/**
			 * Create a new ProtocolExprsEditorSimpleType from the definition of this
			 * type in the schema.
			 *
			 * @param simpleTypeDef the simple type definition as an element
			 * @param header the schema header
			 */
			public TrProtocolExprsEditorSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException {
				super(simpleTypeDef, header);
			}

		  /**
		   * Validate. Every value is accepted.
		   *
		   * @see net.talvomex.cpe.type.SimpleType#validate(java.lang.Object)
		   * @param obj - the object we should validate
		   * @exception ValidationException - if the object is not valid
		   */
		  public void validate(Object obj) throws ValidationException
		  {
		  }

		  /**
			 * Create a component that edits the type
			 *
			 * @param instance the type instance for this type.
			 * @param errorTracker the tracker that tracks errors for this component.
			 * @return the component.
			 */
			public TypeComponent createTypeComponent(TypeInstance instance,
			ErrorTracker errorTracker) {
				// Shares the editor component with ports and differs only in labels and this bound.
				return new TrDatagramExprsEditorTypeComponent(instance, errorTracker,
				    resources.getString("label.protoExprTitle"),
				    resources.getString("label.protoExprAny"),
				    resources.getString("label.protoExprSingle"),
				    resources.getString("label.protoExprRng"),
				    TrDatagramExprsEditorTypeComponent.PROTOMAX
				    );
			}


		
	}
