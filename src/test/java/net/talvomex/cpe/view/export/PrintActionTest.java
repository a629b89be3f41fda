/*
 * Exercises the print dialog of the editor's main frame on one policy shared by all tests: a
 * class-wide CpeFrame is opened once from command-line style parameters, and each test reaches
 * File > Print... through its menu. Clicks are queued on the event thread with invokeLater so that
 * a modal dialog they open does not hold up the test thread, and waitForDialog, waitForEnd and
 * TestPrinter.printed poll for what the click produced. Exported files and printed PostScript are
 * read back and checked for the title, every table cell and the page footer. TestPrinter is
 * registered with the JDK's print service lookup so a printer can be chosen, and closeDialogs
 * disposes leftover dialogs and uninstalls it after each test.
 */
package net.talvomex.cpe.view.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpeFrame;
import net.talvomex.cpe.CpeLogger;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.FileSupportDocumentDataStore;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.gui.DialogRunner;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * File > Print... on the sample policy HostChecks.xml, opened as CpeMain opens it: the dialog lists
 * the enabled checks and, after its radio button, the disabled ones, named and described by the
 * schema's search index; Export... writes HTML, PDF and PostScript files that hold the title, every
 * row and the page footer, and asks again for a file name the chooser refuses; Print hands the
 * pages to the printer chosen in the print dialog, and says so when there is no printer.
 */
public class PrintActionTest {

    /**
     * The policy as named on the command line; POLICY_NAME is its file name without .xml.
     */
    private static final String POLICY = "SchemaDev/CpeExamples/HostChecks.xml";

    /** The name of the policy: its file name. */
    private static final String POLICY_NAME = "HostChecks";

    /**
     * One frame for every test, opened in openPolicy and disposed in closePolicy; dialogs a test
     * leaves showing are closed by closeDialogs.
     */
    private static CpeFrame frame;

    /**
     * A new folder for each test, where its exports are written.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void openPolicy() throws Exception {
        CpeLogger.initTestLogger();
        // the work-around would write a file named "test" into the working directory
        ExportHelper.haveExportedPDFWorkAround = true;
        // The parameters are built from an argument array as a command line would give them, and
        // all three data stores read from this one instance.
        CommandLineStartupParameters parameters = new CommandLineStartupParameters(new String[] {"-b", POLICY});
        frame = new CpeFrame();
        frame.setVisible(true);
        frame.initFrame(new ResourceLoader(new FilePolicyDataStore(frame, parameters), new FileSchemaDataStore(parameters),
                new FileSupportDocumentDataStore(parameters), parameters));
    }

    @AfterClass
    public static void closePolicy() throws Exception {
        // closePolicy runs once after the last test, so the frame outlives each single test.
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    /** Closes what a failed test left open, and takes the test printer away again. */
    @After
    public void closeDialogs() throws Exception {
        // With installed null the registered lookup reports no printer, so the next test starts
        // without one.
        TestPrinter.installed = null;
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                // Only JDialogs that are showing are disposed; the frame stays for the next test.
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                        windows[i].dispose();
                    }
                }
            }
        });
    }

    @Test(timeout = 60000)
    public void listsTheEnabledChecksAndWithItsRadioButtonTheDisabledOnes() throws Exception {
        JDialog dialog = openPrintDialog();
        // Each row is the table's cells joined by |: check, platforms, severity, description, in
        // the order the table shows them.
        assertEquals(Arrays.asList(new String[] {
                "Password age|Windows,Unix|Medium|Passwords older than the maximum age",
                "Account lockout|Windows|High|No lockout after failed logins",
                "Remote root login|Unix|High|Administrator logs in remotely",
                "Telnet service|Unix|High|Telnet sends passwords in clear text",
                "SNMP community|Windows,Unix|Medium|Default SNMP community names"}), rows(dialog));
        assertEquals("Check|Platform|Severity|Description", headers(dialog));

        // After the radio button's click, rows reads the table again and now finds the three
        // disabled checks.
        click(dialog, I18n.get("GUI", "UI.PrintDialog.DisabledRadioButton.Name"));
        assertEquals(Arrays.asList(new String[] {
                "Guest account|Windows|High|Guest account enabled",
                "Anonymous FTP|Windows,Unix|Medium|FTP server allows anonymous logins",
                "Finger service|Unix|Low|Finger discloses user names"}), rows(dialog));
    }

    @Test(timeout = 60000)
    public void exportWritesTheTitleEveryRowAndThePageFooter() throws Exception {
        JDialog dialog = openPrintDialog();
        // The title key takes the policy name, HostChecks, as its argument.
        String title = I18n.get("GUI", "UI.PrintDialog.Enabled.OutputTitle", POLICY_NAME);
        File html = export(dialog, ExportHelper.HTML, new File(folder.getRoot(), "enabled.html"));
        // Read as ISO-8859-1, every byte maps to one char, so the file is decoded whatever bytes
        // it holds.
        assertHolds(new String(Files.readAllBytes(html.toPath()), StandardCharsets.ISO_8859_1), title, rows(dialog));

        click(dialog, I18n.get("GUI", "UI.PrintDialog.DisabledRadioButton.Name"));
        title = I18n.get("GUI", "UI.PrintDialog.Disabled.OutputTitle", POLICY_NAME);
        File pdf = export(dialog, ExportHelper.PDF, new File(folder.getRoot(), "disabled.pdf"));
        PdfReader reader = new PdfReader(pdf.getPath());
        // The three disabled rows fit on one page, which is the page whose footer assertHolds
        // looks for.
        assertEquals(1, reader.getNumberOfPages());
        // The text of page 1 is pulled out with the PDF library's extractor.
        assertHolds(new PdfTextExtractor(reader).getTextFromPage(1), title, rows(dialog));

        File ps = export(dialog, ExportHelper.PS, new File(folder.getRoot(), "disabled.ps"));
        // The PostScript keeps its texts as hex strings, decoded by postScriptText before the
        // check.
        assertHolds(postScriptText(Files.readAllBytes(ps.toPath())), title, rows(dialog));
    }

    @Test(timeout = 60000)
    public void exportWritesPagesInTheChosenOrientation() throws Exception {
        JDialog dialog = openPrintDialog();
        // Index 0 is landscape and index 1 portrait; the assertion below relies on that order.
        String[] options = {"UI.ExportFormatDialog.LandscapeOption", "UI.ExportFormatDialog.PortraitOption"};
        for (int i = 0; i < options.length; i++) {
            chooseFormat(dialog, ExportHelper.PDF, I18n.get("GUI", options[i]));
            File pdf = new File(folder.getRoot(), "checks" + i + ".pdf");
            answerChooser(pdf);
            waitForEnd(pdf, "%%EOF");
            // The size after the page's rotation, so a rotated portrait page counts with its shown
            // width and height.
            com.lowagie.text.Rectangle page = new PdfReader(pdf.getPath()).getPageSizeWithRotation(1);
            // For i 0 the page must be wider than high, for i 1 it must not; the option key is the
            // failure message.
            assertEquals(options[i], i == 0, page.getWidth() > page.getHeight());
        }
    }

    @Test(timeout = 60000)
    public void aFileNameTheChooserRefusesIsAskedForAgain() throws Exception {
        JDialog dialog = openPrintDialog();
        chooseFormat(dialog, ExportHelper.HTML);
        // A name holding a colon, which the chooser turns down.
        answerChooser(new File(folder.getRoot(), "checks:1.html"));
        // The error is found as the dialog holding a JOptionPane; the print dialog is skipped.
        final JDialog error = waitForDialog(JOptionPane.class);
        assertTrue(texts(error), texts(error).contains(
                I18n.get("GUI", "UI.SavePolicyAs.illegalCharactersInFileName", "checks:1.html")));
        click(error, UIManager.getString("OptionPane.okButtonText"));

        File file = new File(folder.getRoot(), "checks.html");
        // answerChooser waits for the chooser to open again, then a valid name is approved.
        answerChooser(file);
        waitForEnd(file, "</html>");
        // The HTML holds one of the enabled checks, so the export ran after the refused name.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("Telnet service"));
    }

    @Test(timeout = 60000)
    public void printHandsThePagesToThePrinterChosenInThePrintDialog() throws Exception {
        // Assume marks the test skipped, not failed, when the JDK already finds a default printer.
        Assume.assumeTrue("no printer is set up here", PrintServiceLookup.lookupDefaultPrintService() == null);
        // Installed before Print is clicked, so the lookup can report it to the print dialog.
        TestPrinter printer = TestPrinter.install();
        JDialog dialog = openPrintDialog();
        // The rows are read before printing, to be looked for in the printed PostScript.
        List rows = rows(dialog);
        click(dialog, I18n.get("GUI", "UI.PrintDialog.Print"));

        // The print dialog itself is skipped, so the showing JDialog found here is the printer
        // dialog.
        JDialog printerDialog = waitForDialog(JDialog.class);
        assertTrue(texts(printerDialog), texts(printerDialog).contains(TestPrinter.NAME));
        click(printerDialog, "Print");
        // printed waits for the job to end, then its bytes are decoded like an exported PostScript
        // file.
        String text = postScriptText(printer.printed());
        assertHolds(text, I18n.get("GUI", "UI.PrintDialog.Enabled.OutputTitle", POLICY_NAME), rows);
    }

    @Test(timeout = 60000)
    public void printWithoutAPrinterSaysThereIsNone() throws Exception {
        Assume.assumeTrue("no printer is set up here", PrintServiceLookup.lookupDefaultPrintService() == null);
        JDialog dialog = openPrintDialog();
        click(dialog, I18n.get("GUI", "UI.PrintDialog.Print"));
        // No printer is installed here, since closeDialogs cleared it, so the error shows in a
        // ThreeTabbedExceptionDialog.
        JDialog error = waitForDialog(ThreeTabbedExceptionDialog.class);
        assertTrue(texts(error), texts(error).contains(I18n.getEx("UI.PrinterStrategy.NoPrinter")));
        click(error, "OK");
    }

    /** Opens File > Print... of the frame and waits for the print dialog. */
    private static JDialog openPrintDialog() throws Exception {
        // The menu item is found by its label; the click is queued with invokeLater so this thread
        // can go on to wait for the dialog it opens.
        final AbstractButton print = DialogRunner.menuItem(frame, I18n.get("GUI", "UI.PrintAction.Name"));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                print.doClick();
            }
        });
        return waitForDialog(PrintDialog.class);
    }

    /** Exports the table shown in the print dialog in the format to the file. */
    private static File export(JDialog printDialog, int format, File file) throws Exception {
        chooseFormat(printDialog, format);
        answerChooser(file);
        // HTML ends with </html>; PDF and PostScript files end with %%EOF.
        waitForEnd(file, format == ExportHelper.HTML ? "</html>" : "%%EOF");
        return file;
    }

    /** Export..., then the format in the export dialog, and OK. */
    private static void chooseFormat(JDialog printDialog, final int format) throws Exception {
        chooseFormat(printDialog, format, null);
    }

    /** Export..., then the format and, unless null, the orientation in the export dialog, and OK. */
    private static void chooseFormat(JDialog printDialog, final int format, String orientation) throws Exception {
        click(printDialog, I18n.get("GUI", "UI.PrintDialog.Export"));
        // The export dialog is found by the ExportDialogPanel it holds.
        final JDialog formats = waitForDialog(ExportDialogPanel.class);
        // The format constant is used as the combo box index, so ExportHelper's HTML, PDF and PS
        // values must follow the order of the box's items.
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                ((JComboBox) DialogRunner.find(formats.getContentPane(), JComboBox.class, 0)).setSelectedIndex(format);
            }
        });
        // With null the export dialog's orientation is left as it is.
        if (orientation != null) {
            click(formats, orientation);
        }
        click(formats, UIManager.getString("OptionPane.okButtonText"));
    }

    /** Chooses the file in the file chooser that opens. */
    private static void answerChooser(final File file) throws Exception {
        // The chooser is found inside its dialog; approveSelection acts as the approve button
        // would.
        final JDialog dialog = waitForDialog(JFileChooser.class);
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                JFileChooser chooser = (JFileChooser) DialogRunner.find(dialog.getContentPane(), JFileChooser.class, 0);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    /**
     * The newest dialog shown that is, or holds a component of, the type (other than the print
     * dialog when another type is asked for), once it opens.
     */
    private static JDialog waitForDialog(Class type) throws Exception {
        // Up to 500 tries 20 ms apart, about ten seconds.
        for (int tries = 0; tries < 500; tries++) {
            Window[] windows = Window.getWindows();
            // Scans from the end of the array, so a later window is found before an earlier one.
            for (int i = windows.length - 1; i >= 0; i--) {
                // Without the PrintDialog exclusion, asking for JDialog.class would return the
                // print dialog itself, which stays showing behind the dialogs it opens.
                if (windows[i] instanceof JDialog && windows[i].isShowing()
                        && (type == PrintDialog.class || !(windows[i] instanceof PrintDialog))
                        && (type.isInstance(windows[i]) || DialogRunner.find(((JDialog) windows[i]).getContentPane(), type, 0) != null)) {
                    return (JDialog) windows[i];
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("a dialog with " + type.getName() + " opens");
    }

    /** Clicks the button of the dialog, later on the event thread, as a user would. */
    private static void click(JDialog dialog, final String text) throws Exception {
        // Buttons are found by their text in the dialog's content pane; a missing one fails with
        // that text as the message.
        final AbstractButton button = DialogRunner.button(dialog.getContentPane(), text);
        assertTrue(text, button != null);
        // Queued rather than run here: a click that opens a modal dialog would otherwise block the
        // test until that dialog closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // A radio button opens no dialog; the empty runnable passed to onEdt is queued behind the
        // click, so the table is switched before the test reads it.
        if (button instanceof JRadioButton) {
            DialogRunner.onEdt(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /** Waits until the export has written the file to its end. */
    private static void waitForEnd(File file, String end) throws Exception {
        for (int tries = 0; tries < 500; tries++) {
            // Reads the whole file each try and trims trailing whitespace before checking the end
            // marker.
            if (file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).trim().endsWith(end)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(file + " is written");
    }

    /** The rows of the dialog's table, cells joined by '|'. */
    private static List rows(final JDialog dialog) throws Exception {
        final List rows = new ArrayList();
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                // The first JTable in the dialog's content pane is the one read.
                JTable table = (JTable) DialogRunner.find(dialog.getContentPane(), JTable.class, 0);
                for (int row = 0; row < table.getRowCount(); row++) {
                    StringBuffer cells = new StringBuffer();
                    for (int col = 0; col < table.getColumnCount(); col++) {
                        // Cells are joined with |, and assertHolds splits on it again, so a cell
                        // holding | would be split too.
                        cells.append(col == 0 ? "" : "|").append(table.getValueAt(row, col));
                    }
                    rows.add(cells.toString());
                }
            }
        });
        return rows;
    }

    private static String headers(final JDialog dialog) throws Exception {
        final StringBuffer names = new StringBuffer();
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                JTable table = (JTable) DialogRunner.find(dialog.getContentPane(), JTable.class, 0);
                for (int col = 0; col < table.getColumnCount(); col++) {
                    names.append(col == 0 ? "" : "|").append(table.getColumnName(col));
                }
            }
        });
        return names.toString();
    }

    /** The texts of the dialog's labels, text components and combo boxes (their choice). */
    private static String texts(final JDialog dialog) throws Exception {
        final StringBuffer texts = new StringBuffer();
        DialogRunner.onEdt(new Runnable() {
            public void run() {
                // Text components first, then labels, then combo boxes, each text ending in a
                // newline; a combo box gives its selected item.
                Class[] types = {JTextComponent.class, JLabel.class, JComboBox.class};
                for (int t = 0; t < types.length; t++) {
                    Object c;
                    // find is asked for index 0, 1, 2 and on until it returns null, which walks
                    // every component of that type.
                    for (int i = 0; (c = DialogRunner.find(dialog.getContentPane(), types[t], i)) != null; i++) {
                        if (c instanceof JTextComponent) {
                            texts.append(((JTextComponent) c).getText()).append('\n');
                        } else if (c instanceof JLabel) {
                            texts.append(((JLabel) c).getText()).append('\n');
                        } else {
                            texts.append(((JComboBox) c).getSelectedItem()).append('\n');
                        }
                    }
                }
            }
        });
        return texts.toString();
    }

    /** The title, every cell of every row and the footer of the first page are in the text. */
    private static void assertHolds(String text, String title, List rows) {
        assertTrue(title + " in " + text, text.contains(title));
        for (int i = 0; i < rows.size(); i++) {
            // \\| splits on the literal bar, since a bare | is regex alternation.
            String[] cells = ((String) rows.get(i)).split("\\|");
            for (int c = 0; c < cells.length; c++) {
                assertTrue(cells[c] + " in " + text, text.contains(cells[c]));
            }
        }
        // Only the first page's footer is checked: the label, a space and 1.
        String footer = I18n.get("GUI", "UI.ExportHelper.PageFooterLabel") + " 1";
        assertTrue(footer + " in " + text, text.contains(footer));
    }

    /** The texts a PostScript file shows: the JDK's PostScript writes each as a hex string. */
    private static String postScriptText(byte[] postScript) {
        String ps = new String(postScript, StandardCharsets.ISO_8859_1);
        StringBuffer text = new StringBuffer();
        // A hex string is taken only where a space follows its closing bracket.
        Matcher m = Pattern.compile("<([0-9a-fA-F]+)> ").matcher(ps);
        while (m.find()) {
            // Two hex digits make one byte, e.g. <4869> gives 0x48 and 0x69, read as Hi; an odd
            // last digit is dropped by the division by 2.
            byte[] bytes = new byte[m.group(1).length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(m.group(1).substring(2 * i, 2 * i + 2), 16);
            }
            // Each hex string becomes its own line of the result.
            text.append(new String(bytes, StandardCharsets.ISO_8859_1)).append('\n');
        }
        return text.toString();
    }

    /**
     * A printer for the test that the JDK's print service lookup finds while it is installed (one
     * instance, registered once, serves as the lookup): it offers letter paper only and prints
     * what it is given as PostScript into memory.
     */
    static class TestPrinter extends PrintServiceLookup implements PrintService {

        /**
         * The name the printer dialog must list.
         */
        static final String NAME = "Test printer";

        /** The printer the lookup finds, or null. */
        static volatile TestPrinter installed;

        /**
         * The one instance registered with PrintServiceLookup; it answers lookups with installed,
         * which changes between tests.
         */
        private static TestPrinter lookup;

        /**
         * On letter paper, 8.5 by 11 inches, a 7.5 by 10 inch area set at 0.5, 0.5 leaves half an
         * inch on every side.
         */
        private static final MediaPrintableArea AREA = new MediaPrintableArea(0.5f, 0.5f, 7.5f, 10f, MediaPrintableArea.INCH);

        /**
         * The defaults and supported-value arrays below are indexed by a category's position in
         * this array, so their orders must match.
         */
        private static final Class[] CATEGORIES = {Copies.class, Media.class, MediaPrintableArea.class, OrientationRequested.class, PageRanges.class};

        /**
         * What a job printed; each instance from install starts it empty.
         */
        private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

        /**
         * Set by the job after writing; volatile because printed() polls it, perhaps from another
         * thread than the one printing.
         */
        private volatile boolean done;

        static TestPrinter install() {
            // PrintServiceLookup offers no way to remove a registered lookup, so one is registered
            // for the whole run and only installed is swapped.
            if (lookup == null) {
                lookup = new TestPrinter();
                PrintServiceLookup.registerServiceProvider(lookup);
            }
            // A new instance each time, so printed and done from an earlier test are not seen.
            installed = new TestPrinter();
            return installed;
        }

        /** What the printer was given, once the job has ended. */
        byte[] printed() throws InterruptedException {
            // Waits up to 500 × 20 ms for done, then fails when no job came.
            for (int tries = 0; tries < 500 && !done; tries++) {
                Thread.sleep(20);
            }
            assertTrue("the printer gets a job", done);
            return printed.toByteArray();
        }

        public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
            // Flavor and attributes are ignored: the installed printer, if any, is offered for
            // every request.
            return getPrintServices();
        }

        public PrintService[] getPrintServices() {
            return installed == null ? new PrintService[0] : new PrintService[] {installed};
        }

        public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
            return new MultiDocPrintService[0];
        }

        public PrintService getDefaultPrintService() {
            // null once closeDialogs has cleared installed.
            return installed;
        }

        public String getName() {
            return NAME;
        }

        public DocPrintJob createPrintJob() {
            return new DocPrintJob() {
                public PrintService getPrintService() {
                    return TestPrinter.this;
                }

                public PrintJobAttributeSet getAttributes() {
                    // Each call returns a new, empty attribute set.
                    return new HashPrintJobAttributeSet();
                }

                // Listeners are not kept, so no job events reach the caller.
                public void addPrintJobListener(PrintJobListener listener) {
                }

                public void removePrintJobListener(PrintJobListener listener) {
                }

                public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
                }

                public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
                }

                public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
                    // Finds a stream service that turns the doc's flavor into
                    // application/postscript, prints the doc into printed without the request's
                    // attributes, then marks done.
                    StreamPrintServiceFactory.lookupStreamPrintServiceFactories(doc.getDocFlavor(), "application/postscript")[0]
                            .getPrintService(printed).createPrintJob().print(doc, null);
                    done = true;
                }
            };
        }

        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public PrintServiceAttributeSet getAttributes() {
            return new HashPrintServiceAttributeSet();
        }

        public PrintServiceAttribute getAttribute(Class category) {
            // No service attribute is reported for any category.
            return null;
        }

        public DocFlavor[] getSupportedDocFlavors() {
            // The service-formatted flavors that java.awt.print jobs hand to a print service.
            return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
        }

        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return Arrays.asList(getSupportedDocFlavors()).contains(flavor);
        }

        public Class[] getSupportedAttributeCategories() {
            return CATEGORIES;
        }

        public boolean isAttributeCategorySupported(Class category) {
            return Arrays.asList(CATEGORIES).contains(category);
        }

        public Object getDefaultAttributeValue(Class category) {
            // Defaults in CATEGORIES order: one copy, letter paper, AREA, portrait, every page;
            // e.g. Media.class at index 1 gives NA_LETTER.
            Object[] defaults = {new Copies(1), MediaSizeName.NA_LETTER, AREA, OrientationRequested.PORTRAIT, new PageRanges(1, Integer.MAX_VALUE)};
            return isAttributeCategorySupported(category) ? defaults[Arrays.asList(CATEGORIES).indexOf(category)] : null;
        }

        public Object getSupportedAttributeValues(Class category, DocFlavor flavor, AttributeSet attributes) {
            // In the same order: 1 to 9 copies, letter paper only, AREA only, portrait or
            // landscape, any page range.
            Object[] values = {new CopiesSupported(1, 9), new MediaSizeName[] {MediaSizeName.NA_LETTER}, new MediaPrintableArea[] {AREA},
                new OrientationRequested[] {OrientationRequested.PORTRAIT, OrientationRequested.LANDSCAPE}, new PageRanges(1, Integer.MAX_VALUE)};
            return isAttributeCategorySupported(category) ? values[Arrays.asList(CATEGORIES).indexOf(category)] : null;
        }

        public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
            // Any value of a supported category is accepted, without comparing it to the supported
            // values above.
            return isAttributeCategorySupported(attribute.getCategory());
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            // null here means no attribute is reported as unsupported.
            return null;
        }

        public ServiceUIFactory getServiceUIFactory() {
            // No service-specific UI is offered.
            return null;
        }
    }
}
