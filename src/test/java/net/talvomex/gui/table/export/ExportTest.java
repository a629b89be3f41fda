/*
 * Exports rows 0 and 2 of a three-row table with CSVExporter, PDFExporter and XLSExporter into a
 * temporary folder. Each file is then read back, with a plain reader, iText's PdfTextExtractor or
 * POI's HSSF model, to compare the cells. The City column carries CityRenderer, so upper-case city
 * names in each format show that the exporters take cell values through the column's
 * ExportRenderer. The sample names hold a quoted nickname and a comma to exercise CSV quoting.
 * Beth's row is left out to check that only the chosen rows are written.
 */
package net.talvomex.gui.table.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.talvomex.gui.table.CloneableTableCellRenderer;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Chunk;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * A table's chosen rows written by the CSV, PDF and XLS exporters read back with the same cells.
 */
public class ExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JTable table;
    /**
     * 86400000 ms is one day, so this is 30 * 365 days after the epoch, or 946,080,000,000 ms. The
     * L suffix keeps the product in long arithmetic, because the result is far past the int range.
     */
    private final Date born = new Date(86400000L * 365 * 30);

    /** Exports the city column upper-cased, through its own renderer. */
    public static class CityRenderer extends CloneableTableCellRenderer implements ExportRenderer {
        /**
         * Each of the three methods upper-cases the value's text, one method for each export
         * format.
         */
        public String getValue(JTable t, Object value, int row, int column) {
            return value.toString().toUpperCase();
        }

        public Chunk getChunk(JTable t, Object value, int row, int column) {
            return new Chunk(value.toString().toUpperCase());
        }

        public void decorateXLSCell(org.apache.poi.hssf.usermodel.HSSFCell cell, XLSCellStyleUtil util, JTable t,
                Object value, int row, int column) {
            cell.setCellValue(value.toString().toUpperCase());
        }
    }

    @Before
    public void setUp() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Name", "City", "Count", "Born"}, 0);
        model.addRow(new Object[] {"Alex \"Al\" Sample", "Atlanta", new Integer(42), born});
        model.addRow(new Object[] {"Beth", "Denver", new Integer(7), born});
        model.addRow(new Object[] {"Cara, Jr", "Boston", new Integer(3), born});
        table = new JTable(model);
        // Column 1, City, is exported through CityRenderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new CityRenderer());
    }

    @Test
    public void csvReadsBackWithTheSameCells() throws Exception {
        File f = folder.newFile("t.csv");
        // The first array picks rows and the second picks columns: here rows 0 and 2, with Name,
        // City and Count.
        new CSVExporter(table).export(f, new int[] {0, 2}, new int[] {0, 1, 2});
        BufferedReader in = new BufferedReader(new FileReader(f));
        // Every field, headers included, is quoted. The embedded quotes in Alex's nickname are
        // doubled, and the comma in "Cara, Jr" stays inside its quotes.
        assertEquals("\"Name\",\"City\",\"Count\"", in.readLine());
        assertEquals("\"Alex \"\"Al\"\" Sample\",\"ATLANTA\",\"42\"", in.readLine());
        assertEquals("\"Cara, Jr\",\"BOSTON\",\"3\"", in.readLine());
        // There is no third data line, because Beth's row 1 was not chosen.
        assertEquals(null, in.readLine());
        in.close();
    }

    @Test
    public void pdfReadsBackWithTheSameCells() throws Exception {
        File f = folder.newFile("t.pdf");
        new PDFExporter(table).export(f, new int[] {0, 2}, new int[] {0, 1, 2});
        PdfReader reader = new PdfReader(f.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        String[] cells = {"Name", "City", "Count", "Alex \"Al\" Sample", "ATLANTA", "42", "Cara, Jr", "BOSTON", "3"};
        int at = 0;
        for (int i = 0; i < cells.length; i++) {
            // Each cell must appear at or after the end of the previous match, so the loop checks
            // the order of the cells as well as their presence.
            int found = text.indexOf(cells[i], at);
            assertTrue(cells[i] + " in order in: " + text, found >= at);
            at = found + cells[i].length();
        }
        assertEquals(-1, text.indexOf("Beth"));

        // a file that cannot be written is reported to the caller
        try {
            new PDFExporter(table).export(new File(folder.getRoot(), "missing/t.pdf"), new int[] {0}, new int[] {0});
            fail("the export into a missing folder fails");
        } catch (Exception expected) {
        }
    }

    @Test
    public void pdfShowsTheTextOfACellBesideItsIcon() throws Exception {
        CloneableTableCellRenderer withIcon = new CloneableTableCellRenderer();
        // A plain renderer with an icon replaces CityRenderer, so the cities are expected in their
        // original case next to the icon.
        withIcon.setIcon(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)));
        table.getColumnModel().getColumn(1).setCellRenderer(withIcon);
        File f = folder.newFile("icons.pdf");
        new PDFExporter(table).export(f, new int[] {0, 2}, new int[] {0, 1, 2});
        PdfReader reader = new PdfReader(f.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.indexOf("Atlanta") >= 0);
        assertTrue(text, text.indexOf("Boston") >= 0);
    }

    @Test
    public void xlsReadsBackWithTheSameCells() throws Exception {
        File f = folder.newFile("t.xls");
        new XLSExporter(table).export(f, new int[] {0, 2}, new int[] {0, 1, 2, 3});
        FileInputStream in = new FileInputStream(f);
        HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
        in.close();
        // getLastRowNum is zero-based, so 2 means a header row plus the two chosen rows.
        assertEquals(2, sheet.getLastRowNum());
        assertEquals("Born", sheet.getRow(0).getCell(3).getStringCellValue());
        HSSFRow row = sheet.getRow(2);
        assertEquals("Cara, Jr", row.getCell(0).getStringCellValue());
        assertEquals("BOSTON", row.getCell(1).getStringCellValue());
        // Count is written as a numeric cell, not as text, and is styled with the format 0.
        assertEquals(3.0, row.getCell(2).getNumericCellValue(), 0.0);
        assertEquals("0", row.getCell(2).getCellStyle().getDataFormatString());
        assertEquals(born, row.getCell(3).getDateCellValue());
        // Born is written as a date cell with POI's built-in date-time format, and it reads back
        // equal to born.
        assertEquals("m/d/yy h:mm", row.getCell(3).getCellStyle().getDataFormatString());
    }
}
