package net.talvomex.cml.ESPlugin;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategy;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategyFactory;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.RegExSimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A regular-expression type that also carries the settings for the password encryption strategy
 * given to each created component.
 */
public class PolicyViewerSimpleType extends RegExSimpleType {
	
	/* Type for this password component with modifiers: hashAlgorithm for the
	 * details of the hash algorithm, a keySpace to identify the purpose of the key and a keyVersion
	 * for the version of the key.
	 */
	
	// If a pwValidate attribute is in the TypeDefinition/Restriction then
	// password validation is turned on
	private boolean bValidate = false;
	private String hashAlgorithm;	// specifies which hash model to use "MD5, SHA1"
	private String keySpace;		// specifies the scope of the keys
	private String keyVersion;		// specifies the version of this key
	
	// strategy used to encode passwords, passed to the created components
	private EncryptionStrategy cryptoStrategy;

	/**
	 * @param simpleTypeDef
	 * @param header
	 * @throws InvalidSchemaException
	 */
	public PolicyViewerSimpleType(Element simpleTypeDef, SchemaHeader header)
			throws InvalidSchemaException {
		super(simpleTypeDef, header);
		
		// Only enable password validation when the schema asks for it
		String validate = CmlUtils.getCpeAttribute("pwValidate",  simpleTypeDef, header);
		// Any value, even an empty one, turns validation on; only an absent attribute leaves it
		// off.
		if (validate != null) {
			bValidate = true;
		}
		
		// Setup default values from the policy schema
		hashAlgorithm =  CmlUtils.getCpeAttribute("hashAlgorithm",  simpleTypeDef, header);
		
		// Setup the key space and version using defaults from the schema
		keySpace = CmlUtils.getCpeAttribute("keySpace", simpleTypeDef, header);
		if (keySpace == null) {
			Namespace namespace = header.getTargetNs();
			// The default key space is the target namespace URI plus "/pnv", e.g. "ns" gives
			// "ns/pnv".
			keySpace = namespace.getURI() + "/pnv";
		}
		keyVersion = CmlUtils.getCpeAttribute("keyVersion", simpleTypeDef, header);
		if (keyVersion == null) {
			// Get the version from the schema and use major+minor(XXXX.XXXX.) version to
			// as the default key version.
			String schemaVersion = header.getVersion();
			if (schemaVersion != null) {
				// Strip the sub version (eg. .1) off getting the XXXX.XXXX version ID
				int lastDot = schemaVersion.lastIndexOf(".");
				// Drops everything from the last dot on, e.g. "4.2.1" gives "4.2".
				keyVersion = lastDot < 0 ? schemaVersion : schemaVersion.substring(0, lastDot);
			}
		}
	}
	
	/* (non-Javadoc)
	 * Run the regular expression check, then the component's own check */
	public void validate(Object value) throws ValidationException {
		// The regular-expression check runs first. The cast that follows requires the value to be
		// a String.
		super.validate(value.toString());
		if (!PolicyViewerTypeComponent.validate((String)value))
			throw new ValidationException("Invalid");
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.type.SimpleType#createTypeComponent(net.talvomex.cpe.model.TypeInstance, net.talvomex.cpe.view.ErrorTracker)
	 * 
	 * Return a password component using this type's encryption strategy.
	 */
	public TypeComponent createTypeComponent(
			TypeInstance instance,
			ErrorTracker errorTracker) {
		// Runs on every call, so each component gets a strategy built from the fields as they are
		// now.
		init();
		return new PolicyViewerTypeComponent(instance,
				errorTracker, cryptoStrategy, bValidate);
	}

	/**
	 * Initializes the simple type and creates the encryption strategy.
	 */
	public void init() throws InvalidSchemaException {
		// Parent initialization runs before the strategy is created.
		super.init();

		// Create a password encoding strategy object to be passed to all password
		// components created off of this simple type.
		cryptoStrategy = getEncryptionStrategy();
	}	
	
	protected EncryptionStrategy getEncryptionStrategy() {
		EncryptionStrategyFactory esf = new EncryptionStrategyFactory();
		// hashAlgorithm is passed as read from the schema and is null when the schema omits it.
		return esf.createStrategy(getContext(), hashAlgorithm, keySpace, keyVersion);
	}

}
