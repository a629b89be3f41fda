/*
 * Defines a password type that validates with the inherited regular expression and adds a check
 * for mismatched entries. It passes its encryption strategy to the editor component and the
 * strategy's censor flag to new instances. init must run before createTypeComponent or
 * createTypeInstance, because both read the strategy set there.
 */
package net.talvomex.cpe.plugins.crypto;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * Provides password encryption type
 */
public class MPasswordSimpleType extends RegExSimpleType
{
	private EncryptionStrategy cryptoStrategy;			// initialized during init via getEncryptionStrategy()
	/**
	 * MPasswordTypeComponent.getValue returns this exact object when the two entries differ. A
	 * typed password "mismatch" is a different String object, so it is not mistaken for the
	 * sentinel.
	 */
	public static String passwordMismatch=new String("mismatch");		// distinct instance, compared by identity
	
	public MPasswordSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException
    {
        super(simpleTypeDef, header);
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
        return new MPasswordTypeComponent(instance, errorTracker, cryptoStrategy,this);
    }

    public TypeInstance createTypeInstance(PolicyElement aParent, ComplexTypeAttribute cta, String complexTypeName, String instancePrefix) throws InvalidSchemaException
    {
		// Instances censor their XML only if the strategy asks for it, and MEncryptionStrategy
		// returns false.
		return new MPasswordTypeInstance(aParent, cta, complexTypeName, cryptoStrategy.shouldCensor());
    }

    public boolean shouldValidate()
    {
        return true;
    }

	public void init() throws InvalidSchemaException{
		super.init();
		// Runs after the superclass init. Any failure while constructing MEncryptionStrategy
		// becomes an unchecked InvalidSchemaException carrying the wrapped cause and message.
		cryptoStrategy=this.getEncryptionStrategy();
	}
    
    protected EncryptionStrategy getEncryptionStrategy() {
    	try {
    		return new MEncryptionStrategy();
    	} catch(Exception e) {
    		throw new InvalidSchemaException(e.getCause(), e.getMessage());
    	}
    }

    public void validate(Object value) throws ValidationException
    {
    	// if passwords don't match, throw ValidationException here
    	if(value==passwordMismatch) {
    		throw new ValidationException(I18n.get("GUI", "UI.Password.dialog.error.match"));
    	}
    	super.validate(value);
    }

}
