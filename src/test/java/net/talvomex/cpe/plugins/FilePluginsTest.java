package net.talvomex.cpe.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.cpe.plugins.filechecksum.FileChecksumPanel;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Family 4 of the Plugins sample: file checksum and file pick fields, the colour chooser and the
 * logo image.
 */
public class FilePluginsTest {

    private static final String FILE = "SupportFiles/issues.csv";

    private static SamplePolicy policy;

    @BeforeClass
    public static void open() throws Exception {
        policy = SamplePolicy.open("Plugins.xml");
    }

    private static String md5(String file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(file).toPath()));
        return Base64.getEncoder().encodeToString(digest);
    }

    private static List all(Component root, Class type, List found) {
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof java.awt.Container) {
            Component[] children = ((java.awt.Container) root).getComponents();
            for (int i = 0; i < children.length; i++) {
                all(children[i], type, found);
            }
        }
        return found;
    }

    @Test
    public void checksumDialogStoresTheDigestOfTheFile() throws Exception {
        TypeComponent component = policy.component(".policy.Files.Checksum");
        final JButton select = (JButton) SamplePolicy.find((JPanel) component.getComponent(), JButton.class);
        SamplePolicy.answerDialog(new Runnable() {
            public void run() {
                select.doClick();
            }
        }, new SamplePolicy.DialogAnswer() {
            public void answer(JDialog dialog) {
                FileChecksumPanel panel = (FileChecksumPanel) SamplePolicy.find(dialog.getContentPane(), FileChecksumPanel.class);
                List fields = all(panel, JTextField.class, new ArrayList());
                List buttons = all(panel, JButton.class, new ArrayList());
                ((JTextField) fields.get(0)).setText(FILE);
                ((JButton) buttons.get(1)).doClick();
                JOptionPane pane = (JOptionPane) SamplePolicy.find(dialog.getContentPane(), JOptionPane.class);
                pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
            }
        });
        assertEquals(md5(FILE), policy.field(".policy.Files.Checksum").getValue());
    }

    @Test
    public void md5FieldDigestsTheFileOfItsSibling() throws Exception {
        policy.showPage(".policy.Files");
        policy.field(".policy.Files.CertificateFile").setValue(FILE);
        SamplePolicy.button(policy.panel, "Calculate MD5").doClick();
        assertEquals(md5(FILE), policy.field(".policy.Files.Certificate.Md5").getValue());
    }

    @Test
    public void colourWithoutValueGivesAnEmptyValue() throws Exception {
        assertEquals("336699", policy.component(".policy.Files.Colour").getValue());
        try {
            policy.field(".policy.Files.Colour").setValue("");
        } catch (ValidationException kept) {
        }
        assertEquals("", policy.component(".policy.Files.Colour").getValue());
    }

    @Test
    public void logoShowsTheStoredImage() throws Exception {
        TypeComponent logo = policy.component(".policy.Files.Logo");
        List labels = all(logo.getComponent(), JLabel.class, new ArrayList());
        JLabel image = (JLabel) labels.get(labels.size() - 1);
        assertNotNull(image.getIcon());
        assertEquals(48, image.getIcon().getIconWidth());
        assertEquals(policy.field(".policy.Files.Logo").getValue(), logo.getValue());
    }
}
