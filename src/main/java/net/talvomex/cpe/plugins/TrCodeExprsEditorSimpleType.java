/*
 * Defines a schema simple type whose editing widget is the generic datagram expression list
 * editor, set up for ICMP message codes. All three constructors pass straight to SimpleType, and
 * validate accepts every value without throwing.
 */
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

public class TrCodeExprsEditorSimpleType extends SimpleType {
	
	private static final ResourceBundle resources = ResourceBundle
	.getBundle("net.talvomex.cpe.plugins.TrafficRuleEditor");
	
    public TrCodeExprsEditorSimpleType() {
        super();
    }

    public TrCodeExprsEditorSimpleType(String name) {
        super(name);
    }

    public TrCodeExprsEditorSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public void validate(Object value) throws ValidationException {
    }

    /**
     * Each call builds a new component over the given instance, with its title and labels read
     * from the shared TrafficRuleEditor bundle and ICMPMSGCODEEMAX (255) as the largest value any
     * single entry or range bound may take.
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // Passes the ICMP code labels to the generic list editor.
        return new TrDatagramExprsEditorTypeComponent(instance,errorTracker, 
        		resources.getString("label.icmpCodeExprTitle"),
				resources.getString("label.icmpMsgCodeAny"),
				resources.getString("label.icmpMsgCodeSingle"),
				resources.getString("label.icmpMsgCodeRng"),
				TrDatagramExprsEditorTypeComponent.ICMPMSGCODEEMAX
        		);
    }
}
