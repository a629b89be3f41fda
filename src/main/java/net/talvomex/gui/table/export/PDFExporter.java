/*
 * Writes chosen rows and columns of a Swing table into a landscape Letter PDF as a single table,
 * using the com.lowagie iText API. export adds a header row and then one cell per selected value,
 * picking how to draw each value from its column's renderer. For every column it tracks the widest
 * content through storeColumnWidth, so the widths can be fixed before the table is added. A page
 * event draws a centred page number at the foot of each page, and main builds a small sample file
 * on its own.
 */
package net.talvomex.gui.table.export;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.i18n.I18n;

import org.apache.log4j.Logger;

public class PDFExporter extends AbstractExporter {
    private static final Logger log = Logger.getLogger(PDFExporter.class);

	public PDFExporter(JTable table) {
		super(table);
	}

	/**
	 * Index order sets output order; PdfPTable fills cells left to right and wraps after
	 * columnIndexes.length cells, so the header row must come first and then the values row by
	 * row.
	 */
	protected void export(File file, int[] rowIndexes, int[] columnIndexes) throws Exception {
		FileOutputStream out = null;
		try {
			Document document = new Document();
	        Rectangle pageSize = PageSize.LETTER;	    	 
	        // rotate swaps width and height, which turns Letter into landscape.
	        pageSize = pageSize.rotate();
	        document.setPageSize(pageSize);
	        document.setMargins(18, 18, 18, 18);
			out = new FileOutputStream(file);
			PdfWriter writer = PdfWriter.getInstance(document, out);
			// Metadata and the page event must be in place before open: iText takes metadata only
			// before opening, and open fires onOpenDocument, which prepares the footer font.
			setDocumentMetaData(document);
			addEventHelper(writer);
			document.open();

			//create table
			float[] colWidths = new float[columnIndexes.length];
			PdfPTable pdfTable = new PdfPTable(columnIndexes.length);
			for (int c = 0; c < columnIndexes.length; c++) {
				String columnHeader = getColumnHeader(columnIndexes[c]);
				Chunk chunk = new Chunk(columnHeader);
				PdfPCell cell = getCell(chunk);				
				pdfTable.addCell(cell);
				storeColumnWidth(colWidths, c, chunk.getWidthPoint());				
			}
			List renderers = getTableCellRenderers();
			for (int r = 0; r < rowIndexes.length; r++) {
				int row = rowIndexes[r];
				for (int c = 0; c < columnIndexes.length; c++) {
					int column = columnIndexes[c];
					Object value = table.getValueAt(row, column);
					// The renderer list is indexed by the column index itself, not by its position
					// in columnIndexes.
					TableCellRenderer tcr = (TableCellRenderer)renderers.get(column);
					if (tcr instanceof ExportRenderer) {
						ExportRenderer eer = (ExportRenderer)tcr;
						Chunk chunk = eer.getChunk(table, value, row, column);
						PdfPCell cell = getCell(chunk);
						pdfTable.addCell(cell);
						storeColumnWidth(colWidths, c, chunk.getWidthPoint());
					} else {
						// Any renderer that is not an ExportRenderer must return a JLabel, or this
						// cast throws ClassCastException.
						JLabel label = (JLabel)tcr.getTableCellRendererComponent(table, value, false, false, row, column);
				        if (label.getIcon() != null && label.getIcon() instanceof ImageIcon) {
				        	// An icon and its text go into a borderless two-column nested table.
				        	// With padding p per cell, a 16-point icon beside 30-point text gets
				        	// widths 16 + p and 30 + p, and the column needs 46 + 2p.
				        	PdfPTable nested = new PdfPTable(2);
				            Image img = Image.getInstance(((ImageIcon)label.getIcon()).getImage(), null);
				            nested.getDefaultCell().setBorder(Rectangle.NO_BORDER);
							nested.addCell(img);
							nested.addCell(label.getText());
							float pad = nested.getDefaultCell().getPaddingLeft() + nested.getDefaultCell().getPaddingRight();
							// A null label text counts as an empty string, so it adds 0 to the
							// width.
							float textWidth = new Chunk(label.getText() == null ? "" : label.getText()).getWidthPoint();
							nested.setWidths(new float[] {img.getWidth() + pad, textWidth + pad});
							pdfTable.addCell(nested);
							storeColumnWidth(colWidths, c, img.getWidth() + textWidth + 2 * pad);
				        } else {
				        	Chunk chunk = new Chunk(label.getText() == null ? "" : label.getText());
				        	PdfPCell cell = getCell(chunk);
				        	pdfTable.addCell(cell);
				        	storeColumnWidth(colWidths, c, chunk.getWidthPoint());
				        }
					}
				}
			}

			//set column widths
			pdfTable.setTotalWidth(colWidths);
			pdfTable.setWidths(colWidths);
			pdfTable.setLockedWidth(true);

			document.add(pdfTable);
			document.close();
		} catch (Exception e) {
			throw e;
		} finally {
			// out stays null if creating the stream failed. A failed close is only logged, so it
			// never replaces the export's own result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					log.error("Failed to close " + file);
				}
			}
		}
	}
	
	/**
	 * Sets the chunk's font to 8 points in place before wrapping it in the cell. Because of this,
	 * callers measure chunk.getWidthPoint() at 8-point size. The ascender and descender settings
	 * make the 4-point top and bottom padding count from the glyph extents.
	 */
	private PdfPCell getCell(Chunk chunk) {
		PdfPCell cell = new PdfPCell();
		cell.setPaddingTop(4);
		cell.setPaddingBottom(4);
		cell.setUseAscender(true);
		cell.setUseDescender(true);
		Font font = chunk.getFont();
		font.setSize(8);
		chunk.setFont(font);
		cell.addElement(chunk);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		return cell;
	}
	
	/**
	 * Keeps the largest cell width seen per column; widths start at 0. For example, texts 40, then
	 * 55, then 30 wide leave 60.
	 */
	private void storeColumnWidth(float[] widths, int column, float width) {
		// A cell's padding (2 points) and border (0.5 point) on each side come on top of its text.
		if (widths[column] < width + 5) {
			widths[column] = width + 5;
		}
	}
	
	protected void setDocumentMetaData(Document document) {
		document.addAuthor("Sample Management Console");
		document.addTitle("Some data export");
		document.addSubject("subject");
		document.addCreator("Sample Console version 2.7");
	}
	
	private void addEventHelper(PdfWriter writer) {
		// cb and font are set once in onOpenDocument and reused in each onEndPage call, so page
		// numbering depends on the document being opened after this registration.
		writer.setPageEvent(new PdfPageEventHelper() {
			 PdfContentByte cb;
			 BaseFont font;
			 
			 public void onOpenDocument(PdfWriter writer, Document document) {
				 cb = writer.getDirectContent();
				 try {
					font = BaseFont.createFont("Helvetica", "Cp1252", true);
				} catch (Exception e) {
					log.error("Failed to create font");
				}
			 }

			 public void onEndPage(PdfWriter writer, Document document) {

				 //write page number
				 cb.beginText();
				 cb.setFontAndSize(font, 8);
				 String txt = Integer.toString(writer.getPageNumber());
				 float textSize = font.getWidthPoint(txt, 8);
				 // In landscape Letter, right - left is 792 - 36 = 756. For a 10pt-wide number, x
				 // is 18 + (756 - 10) / 2 = 391, and the text sits on the bottom margin.
				 cb.setTextMatrix(document.left() + (document.right() - document.left() - textSize) / 2, document.bottom());
				 cb.showText(txt);
				 cb.endText();
			 }
		 });		
	}
	
	protected String getExtension() {
		return ".pdf";		
	}
	
	protected String getDisplayableFileType() {
		return I18n.getInstance().getString("export.pdf");
	}

	public String getDescription() {
		return I18n.getInstance().getString("export.pdf.description");		
	}

	/**
	 * Builds a standalone two-column PDF named test.pdf in the temp directory, without using the
	 * exporter. The first cell holds a clickable blue, underlined chunk.
	 */
	public static void main(String[] args) throws Exception {
		
		File file = new File(System.getProperty("java.io.tmpdir"), "test.pdf");
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		PdfPTable pdfTable = new PdfPTable(2);

		Chunk hyperlink = new Chunk("Caddyshack");
		// setAnchor makes the chunk a link to the given address.
		hyperlink.setAnchor("http://en.wikipedia.org/wiki/Caddyshack");
		Font font = hyperlink.getFont();
		font.setColor(Color.BLUE);
		font.setStyle(Font.UNDERLINE);
		hyperlink.setFont(font);
		PdfPCell cell = new PdfPCell();
		cell.setPadding(4);
		cell.setUseAscender(true);
		cell.setUseDescender(true);
		cell.addElement(hyperlink);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		pdfTable.addCell(cell);
		pdfTable.addCell("Chevy Chase");

		document.add(pdfTable);
		document.close();
	}

}
