package net.talvomex.groupSettings.PosterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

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
 * The PosterGroupSimpleType class extends the SimpleType superclass for use by
 * the CPE framework. Its strings are read from the group.properties file.
 * @see net.talvomex.cpe.typecomponent.TypeComponent
 */
public class PosterGroupSimpleType extends SimpleType {

    private PropertyResourceBundle bundle;

    private static final String PROPERTY_FILE = "group.properties";

    /**
     * Default, no-arg constructor.
     */
    public PosterGroupSimpleType() {
        super();
    }

    /////////////////////////////////////////////////////////////////////
    // SimpleType required methods
    /////////////////////////////////////////////////////////////////////

    /**
     * Constructs a Schema SimpleType with just the String name
     */
    public PosterGroupSimpleType(String name) { super(name); }

    /**
     * Constructs a Schema SimpleType from an XML Element and SchemaHeader
     * @exception InvalidSchemaException if some aspect of Element violates the the schema.
     */
    public PosterGroupSimpleType(Element e, SchemaHeader sh) throws InvalidSchemaException {
        super(e, sh);
    }
        
    /**
     * Verifies that the String object is valid for this data type.  Because custom components
     * directly manipulate the display object that ultimately end up containing this object's
     * value, some of the arguments we get passed can be null.  Generally speaking,
     * do no validation at all
     * @exception ValidationException never thrown.
     */
    public void validate(Object value) throws ValidationException {
        // Accepts anything, including null, so setValue on instances of this type never fails
        // validation.
        return;
    }

    /**
     * Creates a TypeComponent for the type. No custom component is provided,
     * so this returns null.
     */
    public TypeComponent createTypeComponent(TypeInstance ti, ErrorTracker et) {
        return null;
    }

    /**
     * Creates and returns a representation of this type.  This acts as a factory method for TypeInstances.
     * @param parent the parent PolicyElement of this type
     * @return TypeInstance the TypeInstance object which represents this simple type.
     */
    public TypeInstance createTypeInstance(PolicyElement parent,
                                          ComplexTypeAttribute attribute,
                                          String label,
                                          String l10n)
                          throws InvalidSchemaException
    {
        // The label is passed on, but l10n is ignored. The new instance reads "groupid" through
        // getProperty while it is constructed, so init() must have completed before this is
        // called.
        return new PosterGroupTypeInstance(parent, attribute, label);
    }

    /////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    /** Retrieves custom component strings from property file */
    public String getProperty(String key) {
        // Throws NullPointerException if init() has not run yet, and MissingResourceException if
        // the key is absent from group.properties.
        return bundle.getString(key);
    }

    /**
     * Initializes the simple type, retrieving custom component strings
     * @throws InvalidSchemaException if an I/O error occurs
     */
    public void init() throws InvalidSchemaException {
        InputStream is = null;
        try {
            is = getContext().loadSupportDocument(PROPERTY_FILE, new Object[] { PROPERTY_FILE, "" });
            // If reading the stream fails, the exception is thrown before assignment, so bundle
            // keeps its previous value, which is null on a first call.
            bundle = new PropertyResourceBundle(is);
        } catch (IOException e) {
            throw new InvalidSchemaException(e, e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // the bundle is already read or the read error is being reported
                }
            }
        }
    }
}
