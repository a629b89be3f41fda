package net.talvomex.gui.table.export;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.CloneableTableCellRenderer;

import org.apache.log4j.Logger;

/**	<b><code>AbstractExporter</code></b>
 *		<p>
 *		Abstract base-class for the various exporter filetypes.
 *		</p>
 **/
public abstract class AbstractExporter extends FileFilter
{
	//============================================================================================
	//=== Constants
	//============================================================================================
	/** Log4J Logging **/
	private static final Logger log = Logger.getLogger(AbstractExporter.class);

	//============================================================================================
	//=== Instance Fields
	//============================================================================================
	/** The table to be exported **/
	protected JTable table;


	//============================================================================================
	//=== Constructors
	//============================================================================================
	/**	Constructor
	 *	@param table The table to be exported
	 **/
	protected AbstractExporter(JTable table)
	{
		// No filter state is set up here; the superclass constructor is called explicitly only for
		// clarity.
		super();
		this.table = table;
	} //===== END CONSTRUCTOR =====


	//============================================================================================
	//=== Public Methods
	//============================================================================================
	//-------------------------------------------------------------------------------------
	/**	This will fulfill the {@link javax.swing.filechooser.FileFilter} interface for the
	 *	{@link JFileChooser} component.
	 *	@param f The file to be checked.  If <code>true</code> this file should be displayed.
	 *	@return A <code>boolean</code> indicating that this file should be displayed in the
	 *			{@link JFileChooser} component.
	 **/
	public boolean accept(File f)
	{
		// Directories are always accepted so the user can still navigate through folders in the
		// chooser.
		if(f.isDirectory())
		{
			return(true);
		}
		
		String extension = null;
		String name = f.getName();
		// The extension keeps its leading dot, e.g. "Report.CSV" gives ".csv". That is why
		// getExtension() must also include the dot.
		int i = name.lastIndexOf('.');
		// Requiring i > 0 rejects names that start with a dot, such as ".csv". Requiring i <
		// length - 1 rejects names that end with a dot. Both are treated as having no extension.
		if((i > 0) && (i < (name.length() - 1)))
		{
		    extension = name.substring(i).toLowerCase();
		}
		// Files without an extension are never accepted. The comparison ignores case.
		return ((extension != null) && extension.equalsIgnoreCase(getExtension()));
	} //===== END METHOD =====


	//=============================================================================================
	//=== Protected Methods
	//=============================================================================================
	//---------------------------------------------------------------------------------------------
	/**	Gets a <code>List</code> of cleanly cloned {@link TableCellRenderer}s to be used for
	 *	the export process.  If the renderer does not implement {@link CloneableTableCellRenderer},
	 *	a public <code>clone</code> method is tried via reflection; if that fails as well, an error
	 *	is logged and a {@link DefaultTableCellRenderer} is used for the column.
	 *	@return A <code>List</code> of {@link TableCellRenderer}s
	 **/
	protected List getTableCellRenderers()
	{
		// The result holds exactly one renderer per view column, in view order. Callers index it
		// by table column, not by position in an export selection.
		int tableColumnCount = table.getColumnCount();
		List renderers = new ArrayList(tableColumnCount);
		for(int i = 0; i < tableColumnCount; i++)
		{
			// The renderer is looked up with row 1 for every column.
			TableCellRenderer origRenderer = table.getCellRenderer(1, i);
			try
			{
				// A renderer that does not implement CloneableTableCellRenderer throws
				// ClassCastException here. That is caught as a Throwable and sends the code to the
				// reflective fallback.
				renderers.add(((CloneableTableCellRenderer)origRenderer).clone());
			}
			catch(Throwable t)
			{
				try
				{
					// getMethod only finds public methods. A renderer that relies on the protected
					// Object.clone therefore fails here and gets the default renderer.
					Method cloneMethod = origRenderer.getClass().getMethod("clone", null);
					renderers.add(cloneMethod.invoke(origRenderer, null));
				}
				catch(Exception ex)
				{
					log.error("Renderer for column named '" + table.getColumnName(i) + "' is not an instance of CloneableTableCellRenderer or is not cloneable.  Using an instance of DefaultTableCellRenderer for this column.");
					// The fallback still adds an entry, so the list never ends up shorter than the
					// column count.
					renderers.add(new DefaultTableCellRenderer());
				}
			}
		}
		return renderers;
	} //===== END METHOD =====
	
	
	//=============================================================================================
	//=== Abstract Methods
	//=============================================================================================
	//---------------------------------------------------------------------------------------------
	/** Exports the table data to the specified {@link File}.
	 *	@param f The file to be exported to
	 *	@param rows The row numbers to be exported
	 *	@param columns The column numbers to be exported
	 *	@throws Exception If an exception occurs during the process.
	 **/
	protected abstract void export(File f, int[] rows, int[] columns) throws Exception;
	
	//---------------------------------------------------------------------------------------------
	/**	Gets the file extension associated with the export type.
	 *	@return A <code>String</code> containing the file extension that is associated with the export
	 *			type.
	 **/
	protected abstract String getExtension();
	
	//---------------------------------------------------------------------------------------------
	/**	Gets the displayable file type.
	 *	@return A <code>String</code> that display the type of file that will be created.
	 **/
	protected abstract String getDisplayableFileType();


	//=============================================================================================
	//=== Public Methods
	//=============================================================================================
	//---------------------------------------------------------------------------------------------
	/**	Gets the value of the specified {@link JTableHeader column header}.
	 *	@param index The column number (0 based, post column re-arranging)
	 *	@return A <code>String</code> containing the column header display value.
	 **/
	public String getColumnHeader(int index)
	{
		// The index is a view position after columns have been moved. The header value must not be
		// null, since toString() is called on it directly.
		return table.getColumnModel().getColumn(index).getHeaderValue().toString();
	} //===== END METHOD =====


	//============================================================================================
	//=== Override Methods
	//============================================================================================
	//-------------------------------------------------------------------------------------
	/** Displays the exporter by its file type.
	 *	@return A <code>String</code> containing the displayable file type.
	 **/
	public String toString()
	{
		// Components that display items through toString() show the localized type name instead of
		// the class name.
		return getDisplayableFileType();
	} //===== END METHOD =====

}
