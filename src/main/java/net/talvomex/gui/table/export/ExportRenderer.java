package net.talvomex.gui.table.export;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFCell;

import com.lowagie.text.Chunk;

/**
 * A cell renderer that writes its cells into exports itself, where the text of a rendered label
 * would not do (links, icons, numbers, dates). The exporters use it instead of the renderer's
 * component.
 *
 * @see CSVExporter
 * @see PDFExporter
 * @see XLSExporter
 */
public interface ExportRenderer
{
    /**
     * @param table - the exported table.
     * @param value - the cell's value.
     * @param row - the cell's row in the table.
     * @param column - the cell's column in the table.
     * @return the cell's text, for a CSV file.
     * @throws InvocationTargetException if working out the text on the event thread fails.
     * @throws InterruptedException if waiting for the event thread is interrupted.
     */
    public String getValue(JTable table, Object value, int row, int column)
        throws InvocationTargetException, InterruptedException;

    /**
     * @param table - the exported table.
     * @param value - the cell's value.
     * @param row - the cell's row in the table.
     * @param column - the cell's column in the table.
     * @return the cell's text with its font and anchor, for a PDF file.
     * @throws InvocationTargetException if working out the text on the event thread fails.
     * @throws InterruptedException if waiting for the event thread is interrupted.
     */
    public Chunk getChunk(JTable table, Object value, int row, int column)
        throws InvocationTargetException, InterruptedException;

    /**
     * Sets the value and style of a spreadsheet cell.
     * @param cell - the cell to fill.
     * @param cellStyleUtil - gives the workbook's cell styles by data format.
     * @param table - the exported table.
     * @param value - the cell's value.
     * @param row - the cell's row in the table.
     * @param column - the cell's column in the table.
     * @throws InvocationTargetException if working out the value on the event thread fails.
     * @throws InterruptedException if waiting for the event thread is interrupted.
     */
    public void decorateXLSCell(HSSFCell cell, XLSCellStyleUtil cellStyleUtil, JTable table, Object value, int row,
        int column) throws InvocationTargetException, InterruptedException;
}
