/*
 * Builds a dialog body that picks a file and computes its MD5 checksum, which is shown
 * Base64-encoded in a text field that the caller reads back through getChecksumValue. The browse
 * button opens a file chooser, then hashes the chosen file and fills both fields. The generate
 * button hashes whatever path is typed in the file field. The folder of the last chosen file is
 * written to configuration under the instance's config document key, and the next chooser starts
 * there. Hashing failures are reported in dialogs and return a null checksum.
 */
package net.talvomex.cpe.plugins.filechecksum;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.config.ConfigController;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.AlignedLabelFactory;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;


public class FileChecksumPanel extends JPanel {
    /**
     * Static, so it holds the key of the most recently constructed panel; it is set at the end of
     * the constructor and read only when a button is pressed.
     */
    private static String CONFIG_DOC_KEY;
    private static final String CONFIG_FOLDER_KEY = "FileChecksumPanel.FileChooser.DefaultFolder";

    private Component parent;
    private JTextField checksumField;
    private JTextField fileField;

    public FileChecksumPanel(Component aParent, TypeInstance instance) {
        checksumField = new JTextField();
        fileField = new JTextField();
        parent = aParent;

        initPanel();

        CONFIG_DOC_KEY = instance.getParent().getConfigDocumentKey();
    }

    private void initPanel() {

        JPanel filePanel = new JPanel();
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
        filePanel.add(AlignedLabelFactory.createAlignedLabel(I18n.appendColon(I18n.get("GUI", "UI.FileChecksumTypeComponent.panel.field.file.label"))));
        filePanel.add(fileField);
        filePanel.add(Box.createHorizontalStrut(5));
        filePanel.add(createFileBrowserButton());

        JPanel checksumPanel = new JPanel();
        checksumPanel.setLayout(new BoxLayout(checksumPanel, BoxLayout.X_AXIS));
        checksumPanel.add(AlignedLabelFactory.createAlignedLabel(I18n.appendColon(I18n.get("GUI", "UI.FileChecksumTypeComponent.panel.field.checksum.label"))));
        checksumPanel.add(checksumField);
        checksumPanel.add(Box.createHorizontalStrut(5));
        checksumPanel.add(createGenerateButton());

        // The two rows sit in a vertical box placed at NORTH of a BorderLayout, so they keep their
        // preferred height while the glue in CENTER takes any extra space when the dialog is
        // resized.
        JPanel panelToPreventVerticalStretching = new JPanel();
        panelToPreventVerticalStretching.setLayout(new BoxLayout(panelToPreventVerticalStretching, BoxLayout.Y_AXIS));
        panelToPreventVerticalStretching.add(filePanel);
        panelToPreventVerticalStretching.add(Box.createVerticalStrut(6));
        panelToPreventVerticalStretching.add(checksumPanel);

        this.setLayout(new BorderLayout());
        this.add(panelToPreventVerticalStretching, BorderLayout.NORTH);
        this.add(Box.createGlue(), BorderLayout.CENTER);

    }

    private JButton createFileBrowserButton() {
        JButton fileBrowseButton = new JButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                File newFile = browseForFile();
                // A null file means the chooser was cancelled, so both fields keep their previous
                // contents.
                if (newFile != null) {
                    String checksumValue = calculateMD5Hash(newFile.getPath());
                    checksumField.setText(checksumValue);
                    fileField.setText(newFile.getPath());
                }
            }
        });
        fileBrowseButton.setText(I18n.get("GUI", "UI.FileChecksumTypeComponent.panel.browseButton.label"));
        return(fileBrowseButton);
    }

    private JButton createGenerateButton() {
        JButton generateButton = new JButton(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Hashes the file field's text as typed, without checking it first; a bad path is
                // reported through the error dialogs in calculateMD5Hash.
                String checksumValue = calculateMD5Hash(fileField.getText());
                checksumField.setText(checksumValue);
            }
        });
        generateButton.setText(I18n.get("GUI", "UI.FileChecksumTypeComponent.panel.generateButton.label"));
        return(generateButton);
    }

    public String getChecksumValue() {
        return (checksumField.getText());
    }

    private File browseForFile() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(I18n.get("GUI", "UI.FileChecksumTypeComponent.panel.browse.title"));
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setCurrentDirectory(getDefaultDirectory());
        // Only an explicit cancel returns null; any other result is taken as a selection, and its
        // parent folder is saved so getDefaultDirectory starts the next chooser there.
        if(fileChooser.showOpenDialog(parent) == JFileChooser.CANCEL_OPTION)
            return (null);
        else{
            ConfigController.write(CONFIG_DOC_KEY, "", CONFIG_FOLDER_KEY, fileChooser.getSelectedFile().getParent());
            return (fileChooser.getSelectedFile());
        }
    }

    private String calculateMD5Hash(String strFileName) {
        String errorMessage = null;
        int messageType = JOptionPane.INFORMATION_MESSAGE;
        try{
            // Reads the file in 8192-byte chunks and feeds each chunk into the digest; the 16-byte
            // MD5 result becomes a 24-character Base64 string ending in two padding characters,
            // since 15 bytes give 20 characters and the last byte needs a padded group of 4.
            MessageDigest md = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(strFileName);
            byte[] buffer = new byte[8192];
            try {
                int length;
                while ((length = in.read(buffer)) != -1) {
                    md.update(buffer, 0, length);
                }
            } finally {
                in.close();
            }
            buffer = null;

            return (Base64.getEncoder().encodeToString(md.digest()));
        }
        catch ( FileNotFoundException fnfe ) {
            errorMessage =  I18n.get("Error", "UI.FileChecksumPanel.FileNotFound.message", strFileName );
            messageType = JOptionPane.INFORMATION_MESSAGE;
            return (null);
        }
        catch (IOException ioe) {
            errorMessage = I18n.get("Error", "UI.FileChecksumPanel.IOError.message", strFileName );
            messageType = JOptionPane.ERROR_MESSAGE;
            return(null);
        }
        catch (NoSuchAlgorithmException nsae) {
            // Logged and shown in the exception dialog instead; errorMessage stays null, so the
            // finally block adds no second dialog.
            Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, nsae);
            ThreeTabbedExceptionDialog.showDialog(this,
                    I18n.getEx("UI.RecoverableError.title"),
                    I18n.getEx("UI.RecoverableError.text"),
                    nsae.getMessage(), nsae);
            return (null);
        }
        finally {
            // Runs after a catch block has chosen its return value, so each file failure shows one
            // dialog anchored on the checksum field and still returns null.
            if( errorMessage != null ) {
                JOptionPane.showMessageDialog(checksumField, errorMessage, I18n.get("Error", "UI.FileChecksumPanel.ErrorMessage.Title"), messageType);
            }
        }
    }

    private File getDefaultDirectory() {
        String configFolder = ConfigController.read(CONFIG_DOC_KEY, "", CONFIG_FOLDER_KEY);
        // No folder has been saved yet, so the chooser falls back to the working directory.
        if (configFolder == null)
            configFolder = getCWD();
        return (new File(configFolder));
    }

    // Absolute path of "." with the trailing "." cut off
    private String getCWD() {
        File f = new File(".");
        String filePath = f.getAbsolutePath();
        // For an absolute path such as /work/. the last dot is at index 6, so the result is
        // /work/.
        int dotAt = filePath.lastIndexOf(".");
        return (new String(filePath.substring(0, dotAt)));
    }

}
