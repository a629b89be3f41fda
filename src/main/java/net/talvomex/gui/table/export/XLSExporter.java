/*
 * Writes the chosen rows and columns of a Swing table to the single sheet of an Excel workbook.
 * export opens the file and creates the workbook, and write fills it. write puts the headers on
 * the first sheet row. Each data cell is filled either by an export renderer or by setCellValue,
 * which turns the renderer's label text into a date, whole-number or text cell. Column widths are
 * set last, once every row exists.
 */
package net.talvomex.gui.table.export;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.grid.GenericTreeTableCellRenderer;
import net.talvomex.gui.i18n.I18n;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLSExporter extends AbstractExporter {

	public XLSExporter(JTable table) {
		super(table);
	}

	/**
	 * The finally block closes the file stream even when building or writing the workbook fails.
	 */
	protected void export(File file, int[] rowIndexes, int[] columnIndexes) throws Exception {
		// out stays null until the file opens, so finally closes only a stream that was actually
		// created.
		FileOutputStream out = null;
        try {
			out = new FileOutputStream(file);
			HSSFWorkbook wb = new HSSFWorkbook();
            HSSFSheet sheet = wb.createSheet();
			write(wb, sheet, table, rowIndexes, columnIndexes);
			// Closing bos flushes the buffered workbook bytes and also closes out, so the later
			// out.close() has nothing left to do.
			BufferedOutputStream bos = new BufferedOutputStream(out);
			wb.write(bos);
			bos.close();
        } finally {
        	if (out != null) {
        		out.close();
        	}
        }
	}
	
	private void write(HSSFWorkbook wb, HSSFSheet sheet, JTable table, int[] rowIndexes, int[] columnIndexes) throws IOException, InterruptedException, InvocationTargetException {
		// Incremented before each data row is created, so sheet row 0 stays reserved for the
		// headers.
		int xlsRowCount = 0;
		// Row 0 holds the headers, so data row r is written to sheet row r + 1.
		HSSFRow xlsRow = sheet.createRow(xlsRowCount);
		XLSCellStyleUtil cellStyleUtil = new XLSCellStyleUtil(wb);

		for (int c = 0; c < columnIndexes.length; c++) {
			String columnHeader = getColumnHeader(columnIndexes[c]);
			// Cells are placed by export position c, not by the table column index.
			xlsRow.createCell(c).setCellValue(new HSSFRichTextString(columnHeader));
		}
		List renderers = getTableCellRenderers();
		for (int r = 0; r < rowIndexes.length; r++) {
			++xlsRowCount;
			xlsRow = sheet.createRow(xlsRowCount);
			for (int c = 0; c < columnIndexes.length; c++) {
				Object value = table.getValueAt(rowIndexes[r], columnIndexes[c]);
				// The renderer list is indexed by table column index, while the sheet cell uses
				// the export position c.
				TableCellRenderer renderer = (TableCellRenderer)renderers.get(columnIndexes[c]);
				HSSFCell cell = xlsRow.createCell(c);
				// Export renderers, whether direct or the leaf renderer of a tree renderer, fill
				// the cell themselves. Any other renderer must return a JLabel.
				if (renderer instanceof ExportRenderer) {
					((ExportRenderer)renderer).decorateXLSCell(cell, cellStyleUtil, table, value, rowIndexes[r], columnIndexes[c]);
				} else if (renderer instanceof GenericTreeTableCellRenderer && ((GenericTreeTableCellRenderer)renderer).getLeafRenderer() instanceof ExportRenderer) {
					ExportRenderer eer = (ExportRenderer)(((GenericTreeTableCellRenderer)renderer).getLeafRenderer());
					eer.decorateXLSCell(cell, cellStyleUtil, table, value, rowIndexes[r], columnIndexes[c]);
				} else {
					setCellValue(cell, cellStyleUtil, rowIndexes[r], columnIndexes[c], value, table, renderer);
				}
			}
		}
		// Columns are sized only after every row exists, so the widths cover all the data.
		for (int c = 0; c < columnIndexes.length; c++) {
			sheet.autoSizeColumn(c);
		}
	}
	
	/**
	 * Dates are classified by the raw value; every other type is judged only by the rendered text.
	 * For example, "42" becomes the number 42 with format "0", but "1,234" fails isInteger and is
	 * stored as text.
	 */
	private void setCellValue(HSSFCell cell, XLSCellStyleUtil cellStyleUtil, int row, int column, Object value, JTable table, TableCellRenderer renderer) throws IOException {
		JLabel label = (JLabel)renderer.getTableCellRendererComponent(table, value, false, false, row, column);

		//set value
		if (value instanceof Date) {
			cell.setCellValue((Date)value);
			cell.setCellStyle(cellStyleUtil.getCellStyle("m/d/yy h:mm"));
		} else if (isInteger(label.getText())) {
			// isInteger has already accepted the text, so this parse should succeed; any exception
			// still falls back to storing the text.
			try {
				Number number = NumberFormat.getInstance().parse(label.getText());
				cell.setCellValue(number.intValue());
				cell.setCellStyle(cellStyleUtil.getCellStyle("0"));
			} catch (Exception e) {
				cell.setCellValue(new HSSFRichTextString(label.getText()));
			}
		} else {
			cell.setCellValue(new HSSFRichTextString(label.getText()));
		}
	}

	/**
	 * True only for text that Integer.parseInt accepts: an optional sign and digits within int
	 * range. Null, "", "3.5" and "2147483648" all return false.
	 */
	private boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
		
	protected String getExtension() {
		return ".xls";		
	}
	
	protected String getDisplayableFileType() {
		return I18n.getInstance().getString("export.xls");
	}

	public String getDescription() {
		return I18n.getInstance().getString("export.xls.description");		
	}

}
