/*
 * Routes mouse clicks on a policy element table, reading the clicked cell's value from the table
 * on each event. A double-click while the controller's edit action is enabled either edits the
 * inner policy element held in that cell, or selects the row and fires the edit action. Any other
 * click on a cell holding a HyperlinkTypeInstance opens that link in an external browser. The
 * motion callbacks do nothing.
 */
package net.talvomex.cpe.view;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import javax.swing.JTable;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.HyperlinkLabel;
import net.talvomex.cpe.plugins.HyperlinkTypeInstance;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TableMouseListener extends MouseAdapter implements MouseMotionListener {

	private JTable theJTable;
	private ListPolicyElementController controller;
	private ListPolicyElementView view;


	public TableMouseListener(JTable table, ListPolicyElementController theListPolicyElementController, ListPolicyElementView theListPolicyElementView) {
		theJTable = table;
		controller = theListPolicyElementController;
		view = theListPolicyElementView;
	}

	public boolean isOnHyperlinkColumn(MouseEvent e) {

		int clickedRow = theJTable.rowAtPoint(e.getPoint());
		int clickedColumn = theJTable.columnAtPoint(e.getPoint());

		// rowAtPoint gives -1 for a point below the last row, so a click on empty table space
		// returns false here.
		if (clickedRow > theJTable.getRowCount() || clickedRow < 0)
		    return false;

		Object object = theJTable.getValueAt(clickedRow, clickedColumn);

		if (object instanceof HyperlinkTypeInstance)
	    	return true;


		return false;
	}


	public void mouseClicked(MouseEvent e) {
		// Only a click count of exactly 2 counts as an edit request; single clicks, triple clicks
		// and double-clicks while editing is disabled fall through to the hyperlink check.
		if (e.getClickCount() == 2 && controller.getEditAction().isEnabled()) {
		    int clickedRow = theJTable.rowAtPoint(e.getPoint());
		    int clickedColumn = theJTable.columnAtPoint(e.getPoint());
		    if (clickedRow < 0)
		        return;
		    Object object = theJTable.getValueAt(clickedRow, clickedColumn);

		    // TypeInstance values are excluded even though they are policy elements, so they take
		    // the whole-row edit path instead.
		    if (object instanceof PolicyElement && !(object instanceof TypeInstance))
		    {
		    	PolicyElement pe = (PolicyElement)object;

		    	controller.editInnerElement(pe);
		    }
		    else
		    {
		        // Selecting the clicked row first makes it the view's selection before the edit
		        // action runs.
		        view.selectViewRow(clickedRow);
		        controller.getEditAction().actionPerformed(new ActionEvent(this, 0, ""));
		    }
		}
		else
		{
		    // handle hyperlink column clicks
		    if (isOnHyperlinkColumn(e))
		    {
		    	handleHyperlinkClick(theJTable, e);
		    }
		}
	}

	public void mouseDragged(MouseEvent e)
	{
	}
	public void mouseMoved(MouseEvent e)
	{
	}


    /**
     * The cast below assumes the cell holds a HyperlinkTypeInstance, which the caller checks
     * through isOnHyperlinkColumn first.
     */
    private void handleHyperlinkClick(JTable table, MouseEvent e)
    {
        int clickedColumn = table.columnAtPoint(e.getPoint());
        int clickedRow = table.rowAtPoint(e.getPoint());

        // The backing model is a HyperlinkTypeInstance object.
        // We need to get to the hyperlink and open it.
        HyperlinkTypeInstance hyperlink = (HyperlinkTypeInstance) table.getValueAt(clickedRow, clickedColumn);

        // The label is built only to turn the rendered text and hyperlink into a URL string.
        HyperlinkLabel label = new HyperlinkLabel(hyperlink.renderValue().toString(), hyperlink.getHyperlink());

	    try
	    {
	    	BrowserUtils.openExternalLink(label.getURLString());
	    }
	    catch(IOException ioe)
	    {
	        // A failed browser launch is only logged as a warning; the user sees no dialog.
	        Logger logger = Logger.getLogger("net.talvomex.cpe");
	        logger.log(Level.WARN, ioe.getMessage());
	    }
    }

}
