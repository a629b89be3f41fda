package net.talvomex.cpe.schema;

import java.net.URL;
import java.util.Iterator;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This class represents the xsd header information in the schema.
 * 
 *  
 */
public class SchemaHeader
{

  /**
   * Root elements must be in this namespace or construction fails.
   */
  public static final String XSD_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";

  public static final String XSI_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";

  public static final String CPE_NAMESPACE_URI = "http://www.talvomex.net/cml/cpe";

  public static final String POLICYCOMMON_NAMESPACE_URI = "http://www.talvomex.net/cml/Core/PolicyCommon";
  
  public static final String DEFAULT_NAMESPACE_PREFIX = "";

  /**
   * Joins namespace and version in the config document key. It also replaces '/' and '.' inside
   * them, so only its first character counts.
   */
  private static final String CONFIG_DOCUMENT_KEY_SEPERATOR = "_";
  
  private Namespace targetNamespace = null;
  private NamespaceMap namespaces = new NamespaceMap();
  private URL schemaLocation;
  private Namespace cpeNs;
  private String version;
  private PluginContext pluginContext;


  /**
   * Parses the header information from the given schema root element.
   */
  public SchemaHeader(Element root, URL schemaLocation, ShouldValidate shouldValidate, PluginContext pluginContext)
      throws InvalidSchemaException
  {
    this.schemaLocation = schemaLocation;
    this.pluginContext = pluginContext; 

    // Steps run in this order: validation flag, target namespace, default namespace, extra
    // declarations, version. parseDefaultNamespace reads targetNamespace for its error message, so
    // the target namespace must be parsed before it.
    parseCpeValidate(root, shouldValidate);
    parseTargetNamespace(root);
    parseDefaultNamespace(root);
    parseNamespaceDeclarations(root);
    parseVersion(root);

  }
  
  /**
   * Leaves every field null. getCpeNs still works because it builds its namespace lazily.
   */
  protected SchemaHeader()
  {
  }

  private void parseVersion(Element root)
  {
    version = root.getAttributeValue("version");
  }

  private void parseCpeValidate(Element root, ShouldValidate shouldValidate)
  {
    // The attribute is looked up in the cpe namespace. When present, it overrides the shared
    // validation flag in either direction, so the last schema read decides.
    Attribute validate = root.getAttribute(
        SchemaStringConstants.CPE_VALIDATE, this.getCpeNs());
    // A missing attribute or a missing ShouldValidate leaves the flag unchanged.
    if (validate == null || shouldValidate == null) return;
    
    try
    {
      shouldValidate.setValidation(validate.getBooleanValue());
    }
    catch (DataConversionException e)
    {
      // Any value other than a boolean rejects the whole schema.
      throw new InvalidSchemaException(I18n.getEx("BadSchema.ValidateNotBoolean", validate.getValue()));      
    }
    
  }

  /**
   * This adds all the namespaces from another schemaheader to this schemaheader
   * 
   * @param other
   *          The other header from which to get the namespaces.
   */
  public void addNamespaces(SchemaHeader other)
  {
    this.namespaces.putAll(other.namespaces);
  }
  
  public void addNamespace( Namespace other ) 
  {
    this.namespaces.put( other );
  }

  /**
   * Read the additional namespace declarations from the JDOM model
   * 
   * @throws InvalidSchemaException
   */
  public void parseNamespaceDeclarations(Element root)
      throws InvalidSchemaException
  {
    for (Iterator nsIter = root.getAdditionalNamespaces().iterator(); nsIter
        .hasNext();)
    {
      Namespace namespace = (Namespace) nsIter.next();
      namespaces.put(namespace);
    }
  }

  public URL getSchemaLocation()
  {
    return schemaLocation;
  }

  public PluginContext getPluginContext()
  {
    return pluginContext;
  }


  /**
   * Get the containing directory of this schema.
   *  
   */
  public URL getSchemaLocationParent()
  {
    return AbstractResourceLoader.getParent(getSchemaLocation());
  }

  /**
   * Get the primary namespace of this schema. This is the namespace with the
   * default namespace prefix.
   * 
   * @return The primary namespace of this schema.
   */
  public Namespace getNs()
  {
    return getNs(DEFAULT_NAMESPACE_PREFIX);
  }

  /**
   * Returns null when nothing is bound to the prefix.
   */
  public Namespace getNs(String namespacePrefix)
  {
    return namespaces.get(namespacePrefix);
  }

  public Namespace getTargetNs()
  {
    return targetNamespace;
  }
  
  public Namespace getCpeNs()
  {
    if (cpeNs == null)
    {
      cpeNs = Namespace.getNamespace(CPE_NAMESPACE_URI);
    }
    return cpeNs;
  }

  public String getVersion()
  {
    return version;
  }
  

  /**
   * Fetch the proper name for the type reference.
   * 
   * You should pass in values of type="foo" as found in the schema. That is do
   * a root.getAttributeValue( attributeName )
   * 
   * @param attributeValue
   * 
   * @return the full name for the type reference.
   */
  public String translateTypeReference(String attributeValue)
  {
    int indexOfColon = attributeValue.indexOf(":");
    String namespacePrefix;
    String typeName;
    
    if (indexOfColon == -1)
    {
      // no colon so add the prefix
      return new StringBuffer(getNs().getURI()).append(':').append(attributeValue).toString();
    }
    else if(indexOfColon == 0) 
    {
      // A leading colon, as in ":foo", names no prefix and is rejected.
      throw new InvalidSchemaException(I18n.getEx("BadSchema.BlankNamespacePrefix",
          attributeValue));
    }
      
    namespacePrefix = attributeValue.substring(0, indexOfColon);
    typeName = attributeValue.substring(indexOfColon+1);

    Namespace ns = namespaces.get(namespacePrefix);
    if (ns == null)
    {
      // Prefixes are resolved only against declarations collected by this header and any added
      // with addNamespace(s).
      throw new InvalidSchemaException(I18n.getEx("BadSchema.UnknownNamespacePrefix",
          namespacePrefix, attributeValue ));
    }
    
    return new StringBuffer(ns.getURI()).append(':').append(typeName).toString();

  }

  /**
   * Fetch the proper name for the type reference held in the given attribute.
   * 
   * @param definition
   *          the element holding the attribute
   * @param attributeName
   *          the name of the attribute with the type reference
   * @return the full name for the type reference.
   */
  public String translateTypeReference(Element definition, String attributeName)
  {
    return translateTypeReference( definition.getAttributeValue(attributeName) );
  }
  
  public String translateTypeName( String typeName ) 
  {
    // Definitions are always named in the target namespace. Example: name "foo" with target
    // "urn:x" gives "urn:x:foo".
    return new StringBuffer(targetNamespace.getURI()).append(':').append(typeName).toString();
    
  }



  public String getNameForDefinition(Element definition)
  {
    return translateTypeName( definition.getAttributeValue( SchemaStringConstants.NAME_ATTRIBUTE ) );
  }
  
  public String getNameForDefinition( Element defintion, String definitionType )
  {
    // Returns null when the element is of a different kind, for example a simpleType asked for as
    // complexType.
    if ( defintion.getName().equals(definitionType) )
      return getNameForDefinition( defintion );
    else
      return null;
  }



  /**
   * Parse the default namespace from the jdom.
   * 
   * @throws InvalidSchemaException
   */
  private void parseDefaultNamespace(Element root)
      throws InvalidSchemaException
  {
    /* is the default namespace xsd? */
    if (!root.getNamespaceURI().equals(XSD_NAMESPACE_URI))
    {
      throw new InvalidSchemaException(I18n.getEx("BadSchema.InvalidXSDNamespace",
          XSD_NAMESPACE_URI, targetNamespace.getURI()));
    }
    
    // The root's own namespace is registered under the root's prefix. The empty prefix maps to XSD
    // only when the root is unprefixed.
    namespaces.put(root.getNamespace());
  }

  private void parseTargetNamespace(Element root)
      throws InvalidSchemaException
  {
    String targetNamespacePath = root.getAttributeValue("targetNamespace");
    if (targetNamespacePath == null)
    {
      throw new InvalidSchemaException(I18n.getEx("BadSchema.MissingTargetNamespace"));
    }
    // Required because every definition name is qualified with this URI.
    this.targetNamespace = Namespace.getNamespace(targetNamespacePath);
    
    NamespaceMap.validateNamespaceUri(targetNamespacePath);
  }
  
  public String getConfigDocumentKey()
  {
    return new StringBuffer().append(getConfigDocumentNamespace()).append( CONFIG_DOCUMENT_KEY_SEPERATOR ).append( getConfigDocumentSchemaVersion() ).toString();
  }

  protected String getConfigDocumentSchemaVersion()
  {
    String version = this.getVersion();
    if ( version == null ) return "";
    // Drops the last version part and turns the remaining dots into underscores: "1.2.3" becomes
    // "1_2", and a version without a separator, such as "1", becomes "".
    return version.substring(0, Math.max(0, version.lastIndexOf(SchemaStringConstants.SCHEMA_VERSION_SEPERATOR)) ).replace(SchemaStringConstants.SCHEMA_VERSION_SEPERATOR.charAt(0), CONFIG_DOCUMENT_KEY_SEPERATOR.charAt(0));
  }

  protected String getConfigDocumentNamespace()
  {
    String targetNamespace = getTargetNs().getURI();
    if ( targetNamespace == null ) return "";
    return targetNamespace.substring( "http://www.talvomex.net/".length() ).replace('/', CONFIG_DOCUMENT_KEY_SEPERATOR.charAt(0) );
  }

}
