/*
 * Describes a read-only link attribute type. The constructor copies six optional CPE-namespace
 * attributes of the simpleType element into fields. HyperlinkTypeInstance later reads these
 * through the getters to pick its displayed text and assemble the link target. createTypeComponent
 * supplies the HyperlinkTypeComponent that draws the link, and validate accepts any value.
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

public class HyperlinkSimpleType extends SimpleType
{
    private String displayAttribute = null;
    private String prefixAttribute = null;
    private String namespace = null;
    private String schemaVersion = null;
    private String documentName = null;
    private String tabbedNavigation;

    public HyperlinkSimpleType( Element simpleTypeElement, SchemaHeader header )
    {
        super( simpleTypeElement, header );
        // An attribute left out of the schema stays null. HyperlinkTypeInstance reads a null
        // display attribute as "show own value" and a null prefix attribute as "no prefix".
        displayAttribute = simpleTypeElement.getAttributeValue( "hyperlinkDisplayAttribute",   header.getCpeNs()  );
        prefixAttribute = simpleTypeElement.getAttributeValue( "hyperlinkPrefixAttribute", header.getCpeNs());
        namespace = simpleTypeElement.getAttributeValue("hyperlinkNamespace", header.getCpeNs());
        // Namespace, schema version and document name act as a set. The prefix is loaded from
        // another document only when all three are non-null.
        schemaVersion = simpleTypeElement.getAttributeValue( "hyperlinkSchemaVersion", header.getCpeNs());
        documentName = simpleTypeElement.getAttributeValue( "hyperlinkDocumentName", header.getCpeNs());
        // Unlike the others, this read passes a default, so an absent tabbedNavigation becomes
        // "TOP" rather than null.
        tabbedNavigation = simpleTypeElement.getAttributeValue("tabbedNavigation",  header.getCpeNs(), "TOP"  );
    }

    // no validation
    public void validate( Object value )
            throws ValidationException
    {
    }


    /**
     * textContents is not passed on; the instance takes its link parts from this type when
     * rendered.
     */
    public TypeInstance createTypeInstance( PolicyElement containingElem,
            ComplexTypeAttribute attr,
            String elemInstanceName,
            String textContents )
            throws InvalidSchemaException
    {
        return new HyperlinkTypeInstance( containingElem, attr, elemInstanceName );
    }

    // plugin for hyperlink type
    public TypeComponent createTypeComponent( TypeInstance typeInstance, ErrorTracker errorTracker){
        return new HyperlinkTypeComponent( typeInstance, errorTracker );
    }

    public String getDisplayAttribute()
    {
    	return displayAttribute;
    }

    public String getPrefixAttribute()
    {
    	return prefixAttribute;
    }

    public String getNamespace()
    {
    	return namespace;
    }

    public String getSchemaVersion()
    {
    	return schemaVersion ;
    }

    public String getDocumentName()
    {
    	return documentName;
    }

    public String getTabbedNavigation()
    {
        return tabbedNavigation;
    }
}
