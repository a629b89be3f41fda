package net.talvomex.cpe.view.export;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.talvomex.cpe.I18n;
import net.talvomex.gui.DialogRunner;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Export of a table to HTML, PDF and PostScript files: each file holds the title, every row and
 * the page footer, the longer ones over several pages.
 */
public class ExportHelperTest {

    private static final int ROWS = 60;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void skipPdfWorkAround() {
        // the work-around would write a file named "test" into the working directory
        ExportHelper.haveExportedPDFWorkAround = true;
    }

    @Test(timeout = 60000)
    public void exportWritesTitleEveryRowAndPageFooter() throws Exception {
        String html = new String(Files.readAllBytes(export(ExportHelper.HTML, "checks.html").toPath()), StandardCharsets.ISO_8859_1);
        assertHolds(html, 1);

        File pdf = export(ExportHelper.PDF, "checks.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuffer pdfText = new StringBuffer();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            pdfText.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        assertHolds(pdfText.toString(), 2);

        // the JDK's PostScript shows each text as a hex string
        String ps = new String(Files.readAllBytes(export(ExportHelper.PS, "checks.ps").toPath()), StandardCharsets.ISO_8859_1);
        StringBuffer psText = new StringBuffer();
        Matcher m = Pattern.compile("<([0-9a-fA-F]+)> ").matcher(ps);
        while (m.find()) {
            byte[] bytes = new byte[m.group(1).length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(m.group(1).substring(2 * i, 2 * i + 2), 16);
            }
            psText.append(new String(bytes, StandardCharsets.ISO_8859_1)).append('\n');
        }
        assertHolds(psText.toString(), 2);
    }

    private static void assertHolds(String text, int pages) {
        assertTrue(text, text.contains("Enabled checks"));
        for (int i = 0; i < ROWS; i++) {
            assertTrue("row " + i, text.contains(name(i)) && text.contains("Category " + i % 3) && text.contains("Description of " + name(i)));
        }
        String footer = I18n.get("GUI", "UI.ExportHelper.PageFooterLabel");
        assertTrue(text, text.contains(footer + " 1") && text.contains(footer + " " + pages));
    }

    private static String name(int row) {
        return "check-" + (row < 10 ? "0" : "") + row;
    }

    /**
     * Exports the table through the type's strategy, choosing the file in its chooser.
     */
    private File export(final int type, String fileName) throws Exception {
        final File file = new File(folder.getRoot(), fileName);
        Object[][] data = new Object[ROWS][];
        for (int i = 0; i < ROWS; i++) {
            data[i] = new Object[] {name(i), "Category " + i % 3, "Description of " + name(i)};
        }
        final JTable table = new JTable(new DefaultTableModel(data, new Object[] {"Check", "Category", "Description"}));
        final JFrame owner = new JFrame();
        DialogRunner.runAndAnswer(new Runnable() {
            public void run() {
                ExportHelper.printTableToType(table, "Enabled checks", type, owner, ExportHelper.Orientation.LANDSCAPE_ORIENTATION);
            }
        }, new DialogRunner.Answer() {
            public void answer(JDialog dialog) {
                JFileChooser chooser = (JFileChooser) DialogRunner.find(dialog.getContentPane(), JFileChooser.class, 0);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        owner.dispose();
        assertTrue(fileName, file.length() > 0);
        return file;
    }
}
