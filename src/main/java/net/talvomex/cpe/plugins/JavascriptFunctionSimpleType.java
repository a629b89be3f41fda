/*
 * Describes an attribute type rendered as a button that calls a page script function. The
 * constructor reads the function name from the CPE-namespace functionName attribute.
 * createTypeInstance returns a JavascriptFunctionTypeInstance, which is left out of emitted XML.
 * createTypeComponent passes the function name to a JavascriptFunctionTypeComponent that draws the
 * button.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * defines a simple type that will execute some javascript code upon button click
 */
public class JavascriptFunctionSimpleType extends SimpleType
{
    private String functionName;

    public JavascriptFunctionSimpleType( Element simpleTypeElement, SchemaHeader header )
    {
        super( simpleTypeElement, header );
        // Null when the attribute is absent; the null is handed unchanged to each component
        // created below.
        functionName = simpleTypeElement.getAttributeValue( "functionName", header.getCpeNs() );
    }

    // no data validation expected
    public void validate( Object value ) throws ValidationException
    {
    }

    // Javascript has no value data
    public TypeInstance createTypeInstance( PolicyElement parent, ComplexTypeAttribute attr, String elemInstanceName,
            String textContents ) throws InvalidSchemaException
    {
        return new JavascriptFunctionTypeInstance( parent, attr, elemInstanceName );
    }

    // button component that calls the configured function
    public TypeComponent createTypeComponent( TypeInstance typeInstance, ErrorTracker errorTracker )
    {
        // The ErrorTracker is accepted here, but the component's constructor does not keep it.
        return new JavascriptFunctionTypeComponent( typeInstance, errorTracker, functionName );
    }
}
