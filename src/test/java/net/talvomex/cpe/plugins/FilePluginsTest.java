/*
 * Drives the Plugins sample's file-related fields through their Swing components and compares the
 * stored values with ones the test works out itself. Dialogs that a click opens are answered
 * inside DialogRunner.runAndAnswer. Checksum fields are compared with md5, which is the Base64
 * text of the file's MD5 digest. The logo test writes its own PNG files into a TemporaryFolder,
 * which JUnit renews for each test. Most tests share the policy opened in open; the refresh test
 * opens its own.
 */
package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.talvomex.cpe.plugins.filechecksum.FileChecksumPanel;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.gui.DialogRunner;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Plugins sample: file checksum and file pick fields, the colour chooser and the
 * logo image.
 */
public class FilePluginsTest {

    /**
     * Path of the sample CSV file, relative to the working directory. Both checksum tests digest
     * this file.
     */
    private static final String FILE = "SupportFiles/issues.csv";

    private static SamplePolicy policy;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void open() throws Exception {
        policy = SamplePolicy.open("Plugins.xml");
    }

    /**
     * Digests the whole file in one call and encodes the 16-byte digest as Base64. That gives 24
     * characters: 6 groups of 4, the last padded with "==".
     */
    private static String md5(String file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(file).toPath()));
        return Base64.getEncoder().encodeToString(digest);
    }

    @Test
    public void checksumDialogStoresTheDigestOfTheFile() throws Exception {
        TypeComponent component = policy.component(".policy.Files.Checksum");
        // The first JButton inside the component opens the checksum dialog. It is clicked inside
        // runAndAnswer so that the Answer can act on the modal dialog while it is open.
        final JButton select = (JButton) DialogRunner.find(component.getComponent(), JButton.class, 0);
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                select.doClick();
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                FileChecksumPanel panel =
                    (FileChecksumPanel) DialogRunner.find(dialog.getContentPane(), FileChecksumPanel.class, 0);
                // Fills the panel's first text field with the file path and presses the panel's
                // second button. These indices depend on the order in which collect adds the
                // fields and buttons.
                List fields = new ArrayList();
                DialogRunner.collect(panel, JTextField.class, fields);
                List buttons = new ArrayList();
                DialogRunner.collect(panel, JButton.class, buttons);
                ((JTextField) fields.get(0)).setText(FILE);
                ((JButton) buttons.get(1)).doClick();
                // Setting OK_OPTION on the dialog's JOptionPane answers it with OK, after which
                // the field must hold the file's digest.
                JOptionPane pane = (JOptionPane) DialogRunner.find(dialog.getContentPane(), JOptionPane.class, 0);
                pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            }
        });
        assertEquals(md5(FILE), policy.field(".policy.Files.Checksum").getValue());
    }

    @Test
    public void md5FieldDigestsTheFileOfItsSibling() throws Exception {
        // The Files page must be shown so that the "Calculate MD5" button can be found in
        // policy.panel. The digest must be of the file named in the sibling CertificateFile field.
        policy.showPage(".policy.Files");
        policy.field(".policy.Files.CertificateFile").setValue(FILE);
        DialogRunner.button(policy.panel, "Calculate MD5").doClick();
        assertEquals(md5(FILE), policy.field(".policy.Files.Certificate.Md5").getValue());
    }

    @Test
    public void colourWithoutValueGivesAnEmptyValue() throws Exception {
        assertEquals("336699", policy.component(".policy.Files.Colour").getValue());
        // An empty colour may be refused with a ValidationException. It is caught because the test
        // checks only that the component then reads back "" and not the earlier 336699.
        try {
            policy.field(".policy.Files.Colour").setValue("");
        } catch (ValidationException kept) {
        }
        assertEquals("", policy.component(".policy.Files.Colour").getValue());
    }

    @Test
    public void logoShowsTheStoredImage() throws Exception {
        TypeComponent logo = policy.component(".policy.Files.Logo");
        List labels = new ArrayList();
        DialogRunner.collect(logo.getComponent(), JLabel.class, labels);
        // The last JLabel collected is taken as the image label. Its icon must be 48 pixels wide.
        JLabel image = (JLabel) labels.get(labels.size() - 1);
        assertNotNull(image.getIcon());
        assertEquals(48, image.getIcon().getIconWidth());
        // The component must report the same value as the model field.
        assertEquals(policy.field(".policy.Files.Logo").getValue(), logo.getValue());
    }

    @Test
    public void colourEmptiedInThePolicyIsEmptyAfterARefresh() throws Exception {
        SamplePolicy own = SamplePolicy.open("Plugins.xml");
        TypeComponent colour = own.component(".policy.Files.Colour");
        assertEquals("336699", colour.getValue());
        try {
            own.field(".policy.Files.Colour").setValue("");
        } catch (ValidationException kept) {
        }
        // The model is changed behind the component's back, so this call is what carries the empty
        // value into the component before it is read.
        colour.refreshFromModel();
        assertEquals("", colour.getValue());
    }

    @Test
    public void aRejectedLogoKeepsTheLogoAcceptedBefore() throws Exception {
        // small.png is 20 by 10 pixels and tall.png is 20 by 80. Only the second choice, the tall
        // image, is expected to bring up the Image Too Large dialog.
        File small = temp.newFile("small.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", small);
        File tall = temp.newFile("tall.png");
        ImageIO.write(new BufferedImage(20, 80, BufferedImage.TYPE_INT_RGB), "png", tall);
        TypeComponent logo = policy.component(".policy.Files.Logo");
        final JButton choose = (JButton) DialogRunner.button(logo.getComponent(), "Choose a logo");
        Runnable click = new Runnable() {
            public void run() {
                choose.doClick();
            }
        };
        // A one-element array, so the anonymous Answer reads the file to pick when it runs.
        // Setting picked[0] to tall lets the same Answer serve the second choice.
        final File[] picked = {small};
        DialogRunner.Answer pick = new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                JFileChooser chooser = (JFileChooser) DialogRunner.find(dialog.getContentPane(), JFileChooser.class, 0);
                chooser.setSelectedFile(picked[0]);
                chooser.approveSelection();
            }
        };
        DialogRunner.runAndAnswer(click, pick);
        picked[0] = tall;
        // The second run answers two dialogs in turn: the file chooser, and then the refusal
        // message, which is closed with OK after its title is checked.
        DialogRunner.runAndAnswer(click, pick, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                assertEquals("Image Too Large", dialog.getTitle());
                SamplePolicy.press(dialog, JOptionPane.OK_OPTION);
            }
        });
        // Whitespace is removed so that line breaks in the stored Base64 do not affect the
        // comparison. The value must still be the small file's bytes, so the refused tall image
        // did not replace it.
        String value = ((String) logo.getValue()).replaceAll("\\s", "");
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(small.toPath())), value);
    }
}
