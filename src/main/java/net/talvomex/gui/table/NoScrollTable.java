/*
 * A JTable whose preferred viewport height is the row height times the model's row count, so an
 * enclosing scroll pane can show every row, and which can size columns to fit their content. Both
 * constructors add one header mouse listener: a double click on a column edge fits that column to
 * all rows, and a press on a column selects it and runs the table's "focusHeader" action. A fitted
 * width is the largest of the padded header text width and the padded renderer widths of the
 * measured cells.
 */
package net.talvomex.gui.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.SwingUtils;

public class NoScrollTable extends JTable
	{
	/**
	 * Subtracted from the click x, so a click just right of a boundary picks the column to its
	 * left, whose right edge is the one under the resize cursor.
	 */
	public static final int SPACER = 4;
	
	public NoScrollTable()
		{
		super();
		getTableHeader().addMouseListener( createResizeAdapter() );
		}

	public NoScrollTable(TableModel dm)
		{
		super(dm);
		getTableHeader().addMouseListener( createResizeAdapter() );
		}

	public Dimension getPreferredScrollableViewportSize()
		{
		// Uses the single table row height, so 10 rows of 16 px give a height of 160 whatever
		// heights individual rows may have.
		return new Dimension(super.getPreferredScrollableViewportSize().width, 
				getRowHeight() * getModel().getRowCount() );

		}
	
	private MouseAdapter createResizeAdapter()
		{
		// ResizeTableMouseAdapter
		return new MouseAdapter()
			{
			public void mouseClicked(MouseEvent e)
				{
				// Disabled tables and right clicks are ignored.
				if (!isEnabled() || SwingUtilities.isRightMouseButton(e))
					return;
				
		        if( e.getComponent() instanceof JTableHeader )
		            {
		            JTable table = ((JTableHeader)e.getComponent()).getTable();
		            // The header shows an east or west resize cursor only while the pointer is
		            // over a column edge, so the cursor type tells an edge click from a click on a
		            // title.
		            int testCursor = e.getComponent().getCursor().getType();
		            // The double-click fit passes the table's full row count, so every row is
		            // measured, not just the visible ones.
		            if( testCursor == Cursor.E_RESIZE_CURSOR || testCursor == Cursor.W_RESIZE_CURSOR )
			            {
			            // double click on a column edge resizes the column to fit
			            if( e.getClickCount() > 1 )
			            	resizeToBestFit( getColumnFromPoint(e.getPoint()), table.getRowCount(), true );
			            e.consume();
			            }
		            }
				}				

			// HeaderFocusMouseListener
			// Bring the header into focus
			public void mousePressed(MouseEvent e)
				{
		        // The cast holds because the constructors add this listener only to the table
		        // header.
		        JTable table = ((JTableHeader)e.getComponent()).getTable();
		        int column = table.getTableHeader().getColumnModel().getColumnIndexAtX( e.getPoint().x);
		        if( column >= 0 )
		            {
			        table.setColumnSelectionInterval(column, column);
			        Action focusAction = table.getActionMap().get("focusHeader");
			        focusAction.actionPerformed(new ActionEvent(
			                table,
			                0,
			                "focusHeader"));
		            }
				}
			};
		}
	
	public TableColumn getColumnFromPoint( Point point )
		{
		// The caller's Point is shifted in place and stays changed after the call.
		point.x -= SPACER;
		int clickedOnColumn = SwingUtils.getTableColumnFromPoint(this, point);
		return getTableHeader().getColumnModel().getColumn( clickedOnColumn );		
		}
	
	/**
	 * Resizes every column to fit the widest item among the visible rows.
	 */
	public void
	resizeToBestFit()
		{
		// Example: a 100 px visible height and 16 px rows give 6.25, which rounds to 6 and is then
		// capped at the model's row count.
		double visibleRowCount = Math.min( Math.round(getVisibleRect().getHeight() / getRowHeight()),
				getModel().getRowCount() );
		// Before the table is shown the visible height is 0, so all rows are measured instead of
		// none.
		if( visibleRowCount == 0 && getModel().getRowCount() > 0 )
			visibleRowCount = getModel().getRowCount();
		
		TableColumnModel columnModel = getColumnModel();
		for( int i = 0; i < getColumnCount(); i++ )
			resizeToBestFit( columnModel.getColumn( i ), visibleRowCount );
		}
	
	public void resizeToBestFit( TableColumn column )
	    {
		double visibleRowCount = Math.min( Math.round(getVisibleRect().getHeight() / getRowHeight()),
				getModel().getRowCount() );
		if( visibleRowCount == 0 && getModel().getRowCount() > 0 )
			visibleRowCount = getModel().getRowCount();
		
	    resizeToBestFit( column, visibleRowCount );
	    }
	
	protected void
	resizeToBestFit( TableColumn column, double visibleRowCount )
		{
		resizeToBestFit( column, visibleRowCount, false );
		}
	
	protected void
	resizeToBestFit( TableColumn column, double visibleRowCount, boolean isDoubleClick )
		{
		column.setPreferredWidth( getBestFitSizeForColumn( column, visibleRowCount, isDoubleClick ) );
		}
	
	/**
	 * Returns a best fit Width estimate for the given parameters
	 */
	public int
	getBestFitSizeForColumn( TableColumn column, double visibleRowCount )
		{
		return getBestFitSizeForColumn( column, visibleRowCount, false );
		}

	/**
	 * Returns a best fit Width estimate for the given parameters 
	 */
	public int
	getBestFitSizeForColumn( TableColumn column, double visibleRowCount, boolean isDoubleClick )
		{
		// This is a view index, which matches the view indices that getCellRenderer and getValueAt
		// expect.
		int columnIndex = getColumnModel().getColumnIndex( column.getIdentifier() );
		
		int headerWidth = getHeaderPreferredWidth( column, isDoubleClick );
		
		// Starting at -1 lets the header width win when no rows are measured.
		int size = -1, width = -1;
		// Rows are taken from index 0 upward, so these are the first model rows, not the rows
		// scrolled into view.
		for( int r = 0; r < visibleRowCount; r++ )
			{
			width = getCellPreferredWidth( r, columnIndex );
			size = width > size ? width : size;
			}
		size = Math.max( headerWidth, size );
		
		return size;
		}
	
	protected int
	getHeaderPreferredWidth(TableColumn column)
		{
		return getHeaderPreferredWidth(column, false); 
		}
	
	protected int
	getHeaderPreferredWidth(TableColumn column, boolean isDoubleClick)
	    {
	    TableCellRenderer headerRenderer = column.getHeaderRenderer();
	    if (headerRenderer == null)
	        headerRenderer = getTableHeader().getDefaultRenderer();
	    int columnIndex = getColumnModel().getColumnIndex( column.getIdentifier() );
	    Component comp = headerRenderer.
	        getTableCellRendererComponent(this,
	                                      column.getHeaderValue(),
	                                      false, false, 0, columnIndex);

	    String colName = column.getHeaderValue().toString();
	    int width = comp.getFontMetrics( comp.getFont()).stringWidth( colName );
	    // Empty header text measures 0, so the renderer's preferred width is used instead. Either
	    // width gets 12 px padding, so text 40 px wide gives 52.
	    width = width > 0 ? (width + 12) : comp.getPreferredSize().width + 12;
	    
	    return width;
	    }
	
	protected int
	getCellPreferredWidth( int row, int col )
		{
	    TableCellRenderer renderer = getCellRenderer( row, col );
	    Component cellComp = renderer.getTableCellRendererComponent( this, getValueAt( row, col ), false, false, row, col);
	    // Uses the same 12 px padding as the header, so header and cell widths compare evenly.
	    int cellWidth = cellComp.getPreferredSize().width + 12;
	    return cellWidth;
		}	
	
	}
