/*
 * Checks how the password plug-ins of the Plugins sample turn a typed password into a stored
 * value. setPassword sets SECRET through a field's PasswordTypeComponent2 and reads back what the
 * field holds. Each assertion then recomputes or decodes that value on its own: MD5 crypt with its
 * stored salt, the length of an RSA block, decryption with a second 3DES strategy built from the
 * same context, a SHA-256 hex digest, and the plain text. The management password goes through its
 * own panel and is written when the component synchronizes. One test builds password simple types
 * from an inline schema. The policy is opened once and shared.
 */
package net.talvomex.cpe.plugins.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.PasswordSimpleType;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.UserIDSimpleType;
import net.talvomex.cpe.typecomponent.PasswordTypeComponent2;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.apache.commons.codec.digest.Md5Crypt;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Plugins sample: a password set through its field is stored as the field's
 * strategy makes it (MD5 crypt, RSA or 3DES with the keys of SupportFiles, a message digest, as
 * typed); the management password is RSA-encrypted with its built-in key; a maskable string
 * shows and hides its text.
 */
public class PasswordPluginsTest {

    /**
     * Every password test sets this text; each check recomputes or decrypts it from the stored
     * value.
     */
    private static final String SECRET = "s3cret";

    /**
     * Opened once before all tests and read by all of them.
     */
    private static SamplePolicy policy;

    @BeforeClass
    public static void open() throws Exception {
        policy = SamplePolicy.open("Plugins.xml");
    }

    /**
     * Setting the password through the component applies the field's strategy; the returned value
     * is what the policy holds afterwards.
     */
    private String setPassword(String name) throws Exception {
        PasswordTypeComponent2 component = (PasswordTypeComponent2) policy.component(name);
        component.setPassword(SECRET);
        return (String) policy.field(name).getValue();
    }

    @Test
    public void eachStrategyStoresThePasswordItsWay() throws Exception {
        String gnu = setPassword(".policy.Accounts.GnuCryptPassword");
        // "$1$" opens the MD5 crypt format; Md5Crypt run on SECRET with the stored string as salt
        // must reproduce it exactly.
        assertTrue(gnu, gnu.startsWith("$1$"));
        assertEquals(gnu, Md5Crypt.md5Crypt(SECRET.getBytes(), gnu));

        String rsa = setPassword(".policy.Accounts.RsaPassword");
        // 256 decoded bytes is one RSA block of a 2048-bit modulus; the MIME decoder tolerates
        // line breaks in the Base64 text.
        assertEquals(256, Base64.getMimeDecoder().decode(rsa).length);

        TypeInstance des = policy.field(".policy.Accounts.TripleDesPassword");
        String encrypted = setPassword(".policy.Accounts.TripleDesPassword");
        assertFalse(encrypted.equals(SECRET));
        // A strategy made afresh for the same context and the name "3DESCrypt" must decrypt with
        // the same key, so it gives SECRET back.
        EncryptionStrategy sameKey = new EncryptionStrategyFactory().createStrategy(des.getContext(), "3DESCrypt", "", "");
        assertEquals(SECRET, sameKey.decrypt(encrypted));

        String digest = setPassword(".policy.Accounts.DigestPassword");
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes());
        // BigInteger with signum 1 reads the digest as unsigned, and %064x pads it to 64 hex
        // digits so leading zero bytes are not lost.
        assertEquals(String.format("%064x", new BigInteger(1, expected)), digest);

        // The plain strategy stores the password exactly as typed.
        assertEquals(SECRET, setPassword(".policy.Accounts.PlainPassword"));
    }

    @Test
    public void passwordTypesLoadFromASchemaWhoseVersionHasNoDot() throws Exception {
        // version='2' has no dot; the header and factory must still accept it.
        Element schema = new SAXBuilder().build(new StringReader(
                "<schema xmlns='http://www.w3.org/2001/XMLSchema' xmlns:cpe='http://www.talvomex.net/cml/cpe'"
                + " targetNamespace='http://www.talvomex.net/cml/Accounts' version='2'>"
                + "<simpleType name='Password' cpe:classname='net.talvomex.cpe.type.PasswordSimpleType'"
                + " cpe:hashAlgorithm='GnuCrypt'><restriction base='string'/></simpleType>"
                + "<simpleType name='UserId' cpe:classname='net.talvomex.cpe.type.UserIDSimpleType'"
                + " cpe:hashAlgorithm='GnuCrypt'><restriction base='string'/></simpleType>"
                + "</schema>")).getRootElement();
        TypeInstance plain = policy.field(".policy.Accounts.PlainPassword");
        // The header and the factory borrow the context of an existing field of the shared policy.
        SchemaHeader header = new SchemaHeader(schema, null, null, plain.getContext());
        SimpleTypeFactory factory = new SimpleTypeFactory(plain.getContext());
        // as the schema processor reads the simple types of a schema
        List types = schema.getChildren();
        // cpe:classname decides which simple type class each element becomes.
        assertTrue(factory.create((Element) types.get(0), header) instanceof PasswordSimpleType);
        assertTrue(factory.create((Element) types.get(1), header) instanceof UserIDSimpleType);
        // the key of the schema's settings, which the editor reads when it opens a policy
        assertEquals("cml_Accounts_", header.getConfigDocumentKey());
    }

    @Test
    public void managementPasswordIsEncryptedWithTheBuiltInKey() throws Exception {
        // The management password uses its own component and an MPasswordPanel holding a password
        // field and a confirmation field.
        MPasswordTypeComponent component = (MPasswordTypeComponent) policy.component(".policy.Accounts.ManagementPassword");
        MPasswordPanel panel =
            (MPasswordPanel) DialogRunner.find(component.getComponent(), MPasswordPanel.class, 0);
        // Both fields get the same text, and the stored value is checked only after
        // synchronizeModelAndValidate has run.
        panel.pwdField.setText(SECRET);
        panel.confirmPwdField.setText(SECRET);
        // what leaving a password field does
        component.synchronizeModelAndValidate();
        String stored = (String) policy.field(".policy.Accounts.ManagementPassword").getValue();
        // As with RsaPassword, the stored value decodes to one 256-byte block.
        assertEquals(256, Base64.getMimeDecoder().decode(stored).length);
    }

    @Test
    public void maskableStringShowsAndHidesItsText() throws Exception {
        TypeComponent component = policy.component(".policy.Accounts.SharedKey");
        JPanel panel = (JPanel) component.getComponent();
        // The JPasswordField masks while an echo character is set; the first JButton toggles it.
        JPasswordField field = (JPasswordField) DialogRunner.find(panel, JPasswordField.class, 0);
        JButton toggle = (JButton) DialogRunner.find(panel, JButton.class, 0);
        assertTrue(field.echoCharIsSet());
        assertEquals("Show", toggle.getText());
        // One click clears the echo character and flips the label; the value the component reports
        // is the sample's text either way.
        toggle.doClick();
        assertFalse(field.echoCharIsSet());
        assertEquals("Hide", toggle.getText());
        assertEquals("k3y", component.getValue());
    }
}
