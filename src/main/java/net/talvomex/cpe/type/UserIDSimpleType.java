package net.talvomex.cpe.type;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.model.UserIDTypeInstance;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategy;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategyFactory;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.typecomponent.UserIDTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Implements data type for a String used to validate id and pwd fields.
 * Values are stored in an encrypted form.
 *
 */
public class UserIDSimpleType extends RegExSimpleType {
    /**
     * These three values are read from the schema and passed to the strategy factory in init.
     * cryptoStrategy is assigned only in init.
     */
    private String hashAlgorithm;
    private String keySpace;
    private String keyVersion;
    private EncryptionStrategy cryptoStrategy;

    /**
     * This limit is checked against the decrypted length, never the stored encrypted text.
     * Accepted lengths are 1 to 256.
     */
    public static final int MAX_LENGTH = 256;

    /**
     * Constructs simple type as it appears in an xml schema.
     *
     * @param e the simpleType element from xsd containing defined simple type. E.g.:
     *          <p><code>
     *          &lt;xsd:simpleType name="BaseVerifyType"&gt;<br>
     *          &lt;xsd:restriction base="xsd:string"&gt;<br>
     *          &lt;xsd:minLength value="1"/&gt;<br>
     *          ...<br>
     *          </code></p>
     * @param h the root document for the schema
     * @throws InvalidSchemaException if creation is unsuccessful
     */
    public UserIDSimpleType(Element e, SchemaHeader h) throws InvalidSchemaException {
        super(e, h);
        hashAlgorithm = CmlUtils.getCpeAttribute("hashAlgorithm", e, h);

        // When keySpace is absent it is derived from the schema element's namespace URI with "/pv"
        // appended.
        keySpace = CmlUtils.getCpeAttribute("keySpace", e, h);
        if (keySpace == null) {
            Namespace schemaNamespace = e.getNamespace();
            keySpace = schemaNamespace.getURI() + "/pv";
        }

        keyVersion = CmlUtils.getCpeAttribute("keyVersion", e, h);
        if (keyVersion == null) {
            // When keyVersion is absent the schema version with its last dot-part removed is used,
            // for example "2.1.3" becomes "2.1". A version without a dot leaves keyVersion
            // unset.
            String schemaVersion = h.getVersion();
            if (schemaVersion != null && schemaVersion.lastIndexOf(".") >= 0) {
                keyVersion = schemaVersion.substring(0, schemaVersion.lastIndexOf("."));
            }
        }
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker et) {
        // The component and the instance both use the strategy built in init, so init must run
        // before either is created.
        return new UserIDTypeComponent(instance, et, cryptoStrategy);
    }

    public TypeInstance createTypeInstance(
            PolicyElement element,
            ComplexTypeAttribute attribute,
            String id,
            String elementXPath) throws InvalidSchemaException {

        return new UserIDTypeInstance(
                element,
                attribute,
                id,
                cryptoStrategy);
    }

    public void init() throws InvalidSchemaException {
        // The strategy is built only after super.init() has completed.
        super.init();
        EncryptionStrategyFactory factory = new EncryptionStrategyFactory();
        cryptoStrategy = factory.createStrategy(getContext(), hashAlgorithm, keySpace, keyVersion);
    }

    public void validate(Object o) throws ValidationException {
        String decryptedString = null;
        String cryptedString = (String) o;

        //decrypt this so that we can validate the unencryped length.
        try {
            // Values are held encrypted, so they are decrypted to check the real text. A strategy
            // that throws UnsupportedOperationException skips every check, including the regex in
            // super.validate.
            decryptedString = cryptoStrategy.decrypt(cryptedString);
        } catch (UnsupportedOperationException uoe) {
            //Do not check the length of the enrypted string, because we don't know
            //what the real length is.
            return;
        } catch (Exception e) {
            // Any other decrypt failure becomes an InvalidSchemaException that keeps the cause and
            // message.
            throw new InvalidSchemaException(e.getCause(), e.getMessage());
        }

        // The regex and the length checks both run on the decrypted text.
        super.validate(decryptedString);

        assertStringLegnthWithinCryptoRange(decryptedString);
    }


    private void assertStringLegnthWithinCryptoRange(String unencryptedString) throws ValidationException {
        int length = unencryptedString.length();
        // An empty or a 257-character value fails here. It is reported with the regex-mismatch
        // message.
        if (0 >= length || length > MAX_LENGTH) {
            throw new ValidationException(I18n.getEx("UI.Validate.DiscreteDidntMatchRegEx"));
        }
    }
}
