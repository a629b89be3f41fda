/*
 * Describes an attribute type shown only as a label. createTypeComponent returns a
 * LabelTypeComponent, which adds no input control and reports its label text as its value.
 * validate accepts any value.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class LabelSimpleType extends SimpleType
{


    public LabelSimpleType( Element simpleTypeElement, SchemaHeader header )
    {
        super( simpleTypeElement, header );
    }

    // plugin for label type
    public TypeComponent createTypeComponent( TypeInstance typeInstance, ErrorTracker errorTracker)
    {
        return new LabelTypeComponent( typeInstance );
    }

    // no validation
    public void validate( Object value )
            throws ValidationException
    {
    }

}
