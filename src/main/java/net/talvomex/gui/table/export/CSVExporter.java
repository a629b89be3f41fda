package net.talvomex.gui.table.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.i18n.I18n;

/**	<b><code>CSVExporter</code></b>
 *		<p>
 *		Implementation class for the CSV file type.
 *		</p>
 **/
public class CSVExporter extends AbstractExporter
{
	//============================================================================================
	//=== Constructors
	//============================================================================================
	/** Constructor
	 *	@param table The table to be exported
	 **/
	public CSVExporter(JTable table)
	{
		super(table);
	} //===== END CONSTRUCTOR =====


	//============================================================================================
	//=== Protected Methods
	//============================================================================================
	/** @see net.talvomex.gui.table.export.AbstractExporter#export(java.io.File, int[], int[]) **/
	protected void export(File f, int[] exportRows, int[] exportColumns) throws Exception
	{
		FileOutputStream os = new FileOutputStream(f);
		BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(os));
		try
		{
		StringBuffer buf = new StringBuffer();
		String columnHeader = "";
		// Every header is quoted, whether or not it contains commas or quotes.
		for(int j = 0; j < exportColumns.length; j++)
		{
			columnHeader = getColumnHeader(exportColumns[j]);
			buf.append("\"").append(escapeDoubleQuote(columnHeader)).append("\"");
			if(j < exportColumns.length - 1)
			{
				buf.append(",");
			}
		}
		// The header row always ends in a newline. With no rows selected, the file is just that
		// line.
		buf.append("\n");
		buf = flushStream(bos, buf);

		// These are cloned renderers, so configuring them for export leaves the on-screen ones
		// alone.
		List renderers = getTableCellRenderers();
		for(int i = 0; i < exportRows.length; i++)
		{
			int row = exportRows[i];
			for(int j = 0; j < exportColumns.length; j++)
			{
				int column =exportColumns[j];
				// The column is passed as a table column index, because both the renderer list and
				// getValueAt are indexed by table column.
				buf.append("\"").append(escapeDoubleQuote(getCellText(row, column, table, renderers))).append("\"");
				if(j < exportColumns.length - 1)
				{
					buf.append(",");
				}
			}
			// Rows are separated, not terminated, so the last row has no trailing newline.
			if(i < exportRows.length - 1)
			{
				buf.append("\n");
			}
			// The buffer is written out once per row and then replaced, so it never holds more
			// than one row.
			buf = flushStream(bos, buf);
		}
		}
		finally
		{
			bos.close();
		}
	} //===== END METHOD =====


	//============================================================================================
	//=== Private Methods
	//============================================================================================
	//-------------------------------------------------------------------------------------
	/**	Flushes the {@link StringBuffer buffer} to the {@link BufferedWriter output stream}.
	 *	@param bos The output stream to flush to.
	 *	@param buf The buffer to be flushed.
	 *	@return A new buffer to be used at the next flush (with it starting from the beginning).
	 *	@throws IOException If an I/O exception occurs.
	 **/
	private StringBuffer flushStream(BufferedWriter bos, StringBuffer buf) throws IOException
	{
		bos.write(buf.toString());
		bos.flush();
		// Callers must use the returned buffer. The passed-in one still holds the text that was
		// just written.
		return new StringBuffer();
	} //===== END METHOD =====
	
	//-------------------------------------------------------------------------------------
	/**	Gets the text of the {@link JLabel} provided by the cell renderer at the specified
	 *	<code>row</code> and <code>column</code>, or the value given by an {@link ExportRenderer}.
	 *	@param row The row (in the table) that the value will be retrieved from
	 *	@param column The column (in the table) that the value will be retrieved from
	 *	@param table The table to get the string from
	 *	@param renderers The renderers to use, one per table column
	 *	@return A <code>String</code> containing the label (printable text) for the cell.
	 *	@throws InvocationTargetException Passed on from the {@link ExportRenderer}.
	 *	@throws InterruptedException Passed on from the {@link ExportRenderer}.
	 **/
	private String getCellText(int row, int column, JTable table, List renderers) throws
			InvocationTargetException, InterruptedException
	{
		Object objValue = table.getValueAt(row, column);
		TableCellRenderer renderer = (TableCellRenderer)renderers.get(column);
		
		// An ExportRenderer supplies the export text itself and bypasses the component path.
		if(renderer instanceof ExportRenderer)
		{
			return ((ExportRenderer)renderer).getValue(table, objValue, row, column);
		}
		
		// Any other renderer must return a JLabel, or this cast throws. Passing false for
		// selection and focus renders the cell in its plain state.
		JLabel cellDisplay = (JLabel)renderer.getTableCellRendererComponent
		(
			table,
			objValue,
			false,
			false,
			row,
			column
		);
		return cellDisplay.getText();
	} //===== END METHOD =====
	
	//-------------------------------------------------------------------------------------
	/**	Escapes double quotes from the text to be put into the spreadsheet cell.
	 *	@param aText The text to be search for double quote escapes.
	 *	@return A <code>String</code> containing the text with double quotes escaped.
	 **/
	private String escapeDoubleQuote(String aText)
	{
		if(aText == null)
		{
			// A null value becomes an empty field, written as "".
			return "";
		}
		
		// With delimiters returned as tokens, each quote arrives separately, so runs of quotes are
		// each doubled. For example, a""b becomes a""""b, and He said "hi" becomes He said ""hi"".
		StringTokenizer st = new StringTokenizer(aText, "\"", true);
		StringBuffer returnVal = new StringBuffer();
		while(st.hasMoreTokens())
		{
			String tmpStr = st.nextToken();
			if(tmpStr.equals("\""))
			{
				returnVal.append("\"\"");
			}
			else
			{
				returnVal.append(tmpStr);
			}
		}
		return returnVal.toString();
	} //===== END METHOD =====


	//============================================================================================
	//=== Accessor Methods
	//============================================================================================
	/** @see net.talvomex.gui.table.export.AbstractExporter#getExtension() **/
	protected String getExtension()
	{
		// The leading dot is required to match what accept() extracts.
		return ".csv";
	} //===== END METHOD =====

	//-------------------------------------------------------------------------------------
	/** @see net.talvomex.gui.table.export.AbstractExporter#getDisplayableFileType() **/
	protected String getDisplayableFileType()
	{
		return I18n.getInstance().getString("export.csv");
	} //===== END METHOD =====


	//============================================================================================
	//=== Override Methods
	//============================================================================================
	//-------------------------------------------------------------------------------------
	/** @see javax.swing.filechooser.FileFilter#getDescription()
	 **/
	public String getDescription()
	{
		return I18n.getInstance().getString("export.csv.description");
	}
}
