package net.talvomex.cml.ESPlugin;

import java.util.TreeMap;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Upper-case string type whose regular expression is chosen by the sibling AccountType value.
 */
public class DomainNameSimpleType extends StringToUpperCaseSimpleType
{
    private TreeMap <String, String> m_patterns;
    /**
     * SimpleType constructor that uses the element and the schema header.
     *
     * @param simpleTypeDef the JDOM element that contains the type definition of the SimpleType
     * @param header the SchemaHeader object currently being parsed.
     */
    public DomainNameSimpleType( Element simpleTypeDef, SchemaHeader header )
        throws InvalidSchemaException
    {
        super( simpleTypeDef, header );
        // The map is created after the superclass constructor, so that constructor must not reach
        // getPattern.
        m_patterns = new TreeMap<String, String>();
        parsePatterns( getBaseElement( simpleTypeDef, header ), header );
    }

    public TypeInstance createTypeInstance( PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix ) throws InvalidSchemaException
    {
        return new DomainNameTypeInstance( aParent, cta, complexTypeName );
    }


    public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker )
    {
        return new DomainNameTypeComponent( instance, errorTracker );
    }

    /**
     * Adds a regex pattern to the m_patterns map of patterns.
     * @param pattern
     *            Regular Expression to be added to the m_patterns map of
     *            patterns.
     * @param name
     *            Key under which the pattern is stored.
     */
    private void addPattern( String pattern, String name )
    {
        // Keys are unique, so adding a name twice keeps only the last pattern.
        m_patterns.put( name, pattern );
    }

    /**
     * Registers the domain name patterns, keyed by account type.
     */
    private void parsePatterns( Element baseTypeElement, SchemaHeader header )
    {
        // Both patterns bar some characters in the first position and some characters after it.
        // Windows_Domain allows 1 to 15 characters in all, default allows 1 to 64.
        addPattern( "^[^.\\/:*?|][^\\/:*\"?|<>]{0,14}$", "Windows_Domain" );
        addPattern( "^[^.\\/:*?|][^\\/:*\"?|<>]{0,63}$", "default" );
    }

    public String getPattern( String name )
    {
        // An unknown name returns an empty string, never null. The caller uses that to fall back
        // to "default".
        String pattern = "";
        if( m_patterns.containsKey( name ) ) {
            pattern = m_patterns.get( name );
        }
        return pattern;
    }


}
