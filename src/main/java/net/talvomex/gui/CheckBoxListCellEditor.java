package net.talvomex.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;

/**
 * CheckBoxListCellEditor allows checkboxes in a JList to be toggled
 * via the mouse and keyboard events.
 *
 */
public class CheckBoxListCellEditor
	extends MouseAdapter
{
	private static final String ACTION_NAME = "toggleSelected";
	JList list;

	Action delegate;
	
	/**
	 * Construct a CheckBoxListCellEditor with the given list.
	 * 
	 * @param list  the JList which contains the CheckBoxListDataModel.
	 */
	
	public CheckBoxListCellEditor(JList list)
	{
		super();
		this.list = list;
		//set up the action
		delegate = new AbstractAction()
		 {
			public void actionPerformed(ActionEvent e)
			{
				toggleSelectedIndex();
			}
		 };
		//input map and actionmap
		list.getInputMap(JComponent.WHEN_FOCUSED).put(
			    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
			    ACTION_NAME);
		// Binds the space key, while the list has focus, to toggling every selected row.
		list.getActionMap().put(
			    ACTION_NAME,
			    delegate);
	}

	/**
	 * Toggle the checkboxes at the currently selected
	 * indices.
	 *
	 */

	public void toggleSelectedIndex()
	{
		if (!list.isEnabled())
			return;
		
		if (list.getModel() instanceof CheckBoxListDataModel)
		{
			CheckBoxListDataModel model =
				(CheckBoxListDataModel)list.getModel();
			
			int[] indicies =
				list.getSelectedIndices();
			
			// Each selected row flips on its own. A mixed selection stays mixed, with every state
			// inverted.
			for (int i=0; i < indicies.length; i++)
				model.setSelected(indicies[i],
				                  !model.isSelected(indicies[i]));
		}
	}
	
	/**
	 * Toggle the checkbox if the mouseClick point
	 * intersects with the CheckBox icon at the current index.
	 *
	 */
	
	public void mouseReleased(MouseEvent e) {
		
		//is the widget disabled?
		if (!list.isEnabled())
			return;
		
		//is the widget visible?
		if (!list.isVisible())
			return;
		
		//what row did I click?
        int index = list.locationToIndex(e.getPoint());
        
        // locationToIndex gives -1 for an empty list. Clicks below the last row map to the nearest
        // row, and the checkbox bounds test then rejects them.
        if (index >= 0) {
        	// The list's renderer must be a CheckBoxListCellRenderer; any other renderer throws
        	// ClassCastException here.
        	CheckBoxListCellRenderer render =
        		(CheckBoxListCellRenderer) list.getCellRenderer();
        	if (render.isMouseClickInCheckBox(e.getPoint(),
        			                          list.getCellBounds(index,index)))
        	{
				if (list.getModel() instanceof CheckBoxListDataModel)
				{
					CheckBoxListDataModel model =
						(CheckBoxListDataModel)list.getModel();
					model.setSelected(index,
	                                  !model.isSelected(index));
				}
        	}
        }
	}

}
