/*
 * Renders one table column as hyperlinks, reusing a single HyperlinkLabel for every cell, and
 * shows a hand cursor while the pointer is over that column. The column is identified by its model
 * index, so it keeps working after the user reorders columns. Each cell's text goes through
 * HyperlinkLabel.setText, so the whole text becomes the link unless it contains <a> markers.
 */
package net.talvomex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * Display the data in a table cell col as a Hyperlink
 */
public class HyperlinkTableCellRenderer implements TableCellRenderer, MouseMotionListener {
	/**
	 * One label is restyled and returned for every cell; the table only paints it, so the label
	 * itself never receives clicks.
	 */
	HyperlinkLabel hyperlink = new HyperlinkLabel();
	int column;
	JTable table;
	
	public HyperlinkTableCellRenderer(JTable _table, int _column) {
		hyperlink.setOpaque(true);
		hyperlink.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
		
		column = _column;
		table = _table;
		// The client property keyed by this class makes the 3-pixel row height increase happen
		// once per table. For example, 16 becomes 19 even if two columns get this renderer.
		if (table.getClientProperty(getClass()) == null) {
			table.setRowHeight(table.getRowHeight() + 3);
			table.putClientProperty(getClass(), Boolean.TRUE);
		}
		table.addMouseMotionListener(this);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		hyperlink.setText(getLabel(value));
		RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, hyperlink);
		// Unselected cells get the link colour reapplied after the row handler has styled the
		// label, so the link colour wins over that styling. Selected cells keep what the handler
		// set.
		if (!isSelected)
			hyperlink.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
		return hyperlink;
	}

	protected String getLabel(Object value) {
		return value == null ? "" : value.toString();
	}

	public void mouseDragged(MouseEvent e) { }

	public void mouseMoved(MouseEvent e) {
		int visualColumn = table.columnAtPoint(e.getPoint());
		
		// get model index for that column so moved columns still work.
		TableColumn col = table.getColumnModel().getColumn(visualColumn);
		
		// The cursor is set on the whole table, so moving into any other column resets it to the
		// default.
		if(col.getModelIndex() == column)
			table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			table.setCursor(Cursor.getDefaultCursor());
	}

	public static void main(String[] args) throws IllegalAccessException, UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		
		RowHighlightColorHandler.hookup(UIManager.getLookAndFeelDefaults());

		// Demo data, in which column 2, the address, is rendered as links.
		Object[] columns = { "Last Name", "First Name", "Address", "City", "State" };
		Object[][] data = new Object[10][5];
		data[0] = new Object[] { "Doe", "Alex", "100 Example Street", "Springfield", "GA" };
		data[1] = new Object[] { "Doe", "Blake", "200 Example Street", "Riverton", "GA" };
		data[2] = new Object[] { "Doe", "Alex", "300 Example Street", "Lakeside", "GA" };
		data[3] = new Object[] { "Doe", "Drew", "400 Example Street", "Hillview", "CO" };
		data[4] = new Object[] { "Doe", "Eli", "500 Example Street", "Springfield", "GA" };
		data[5] = new Object[] { "Doe", "Fay", "600 Example Street", "Bayport", "WA" };
		data[6] = new Object[] { "Roe", "Gus", "700 Example Street", "Springfield", "GA" };
		data[7] = new Object[] { "Moe", "Hal", "800 Example Street", "Oakdale", "GA" };
		data[8] = new Object[] { "Poe", "Ivy", "900 Example Street", "Lakeside", "GA" };
		data[9] = new Object[] { "Doe", "Jo", "1000 Example Street", "Sandy Cove", "SC" };
		DefaultTableModel dataModel = new DefaultTableModel(data, columns);

		EnhancedTable table = new EnhancedTable(dataModel);
		table.getColumnModel().getColumn(2).setCellRenderer(
			new HyperlinkTableCellRenderer(table, 2));

		// Finish setting up the frame, and show it.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);

		JFrame frame = new JFrame("Hyperlink label test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(panel);
		frame.pack();
		frame.setVisible(true);
	}
}
