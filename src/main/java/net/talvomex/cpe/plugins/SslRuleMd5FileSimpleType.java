package net.talvomex.cpe.plugins;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * A simpleType plugin that monitors the value of another attribute that
 * specifies the name of a file containing an md5 hash.
 * 
 * For example, this is needed for the SSL rule configuration:
 * 
 * <ss:complexType name="SslTcpSessionResolutionRuleType">
 *   <ss:attribute name="ServerKey" minOccurs="1" type="SslRuleFilenameType" defaultVal="" includeIfNull="true"/>
 *   <ss:attribute name="ServerKeyMD5" minOccurs="0" type="SslRuleMd5FileType" fileAttribute="@ServerKey/@value" includeIfNull="true"/>
 * </ss:complexType>
 * 
 * In this example, field SslTcpSessionResolutionRuleType/ServerKeyMD5 is linked
 * to file SslTcpSessionResolutionRuleType/ServerKey.
 */
public class SslRuleMd5FileSimpleType extends SimpleType {

    /**
     * Handle to the type component that shows the md5 hash.
     */
    private SslRuleMd5FileTypeComponent tc;
    /**
     * Name of the attribute this plugin monitors, taken from the schema's
     * "fileAttribute" value. This attribute specifies the name of the file
     * containing the md5 hash for this attribute.
     */
    private String attributeName;

    /**
     * Constructor
     * 
     * @param simpleTypeDef Simple Type Definition
     * @param header Schema header 
     * @throws InvalidSchemaException if the schema is bad
     */
    public SslRuleMd5FileSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
        // Read from the schema's CPE namespace. The value is null when the definition has no
        // fileAttribute.
        attributeName = simpleTypeDef.getAttributeValue("fileAttribute", header.getCpeNs());
    }

    /**
     * Creates the SslRuleMd5FileTypeComponent.
     * 
     * @param instance TypeInstance representing the attribute on the left tree
     * @param errorTracker ErrorTracker handling messages
     * @see net.talvomex.cpe.type.SimpleType#createTypeComponent(TypeInstance, ErrorTracker)
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // Overwritten on each call, so the field always refers to the most recently created
        // component.
        tc = new SslRuleMd5FileTypeComponent( instance, errorTracker);

        // find the monitored attribute and register if present
        PolicyDomElement elem = ((TypeInstance) tc.getPolicyElement()).getPolicyDomAttribute().getParent().getParent();
        // The name is looked up on the grandparent of this attribute's DOM node. A schema value
        // such as "@ServerKey/@value" is passed to getAttribute as it stands.
        PolicyDomAttribute attr = elem.getAttribute(attributeName);
        // When the monitored attribute is absent, the component is returned without a listener or
        // file attribute.
        if (attr != null) {
            attr.addListener(tc);
            tc.setFileAttribute(attr);
        }
        return tc;
    }

    /**
     * Nothing to validate...
     * @param value  The value to test a validity
     * @see net.talvomex.cpe.type.Type#validate(Object)
     */
    public void validate(Object value) throws ValidationException {
     
    }    

}
