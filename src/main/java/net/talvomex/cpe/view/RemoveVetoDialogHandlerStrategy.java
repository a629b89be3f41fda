package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;

/**
 * Collects the rows that pass removal verification, so that they can be removed together after any
 * vetoes are reported.
 */
public class RemoveVetoDialogHandlerStrategy extends VetoDialogHandlerStrategy
{
	private List rowsToRemove = new ArrayList();
	
	public RemoveVetoDialogHandlerStrategy(ListPolicyElementController listController)
	{
		super(listController, "UI.RemoveListSection");
	}

	/**
	 * Verify that the row can be removed.  Any problems will result in a
	 * <code>PolicyDomVetoException</code> being thrown.
	 * @param index The index of the row to remove.
	 * @throws PolicyDomVetoException
	 */
	public void verify(Object index) throws PolicyDomVetoException
	{
		// index must be an Integer row index.
		listController.getTableModel().verifyRemoval(((Integer)index).intValue());
	}
	
	public void success(Object index)
	{
		// Rows are kept in the order they were verified; duplicates are not filtered.
		rowsToRemove.add(index);
	}
	
	/**
	 * A vetoed row is simply left out of rowsToRemove.
	 */
	public void failure(Object index)
	{
	}
	
	public void prepareRemove()
	{
		// if editing when "Remove" button is clicked, we need
		// to cancel the edit so that things will still work
		// after the button has been pressed
		
		listController.getView().cancelCellEditing();
	}
	
	public int[] getRowsToRemove()
	{
		// Builds a new array on each call. rowsToRemove is never cleared here, so rows accumulate
		// for the life of this instance.
		int[] rows = new int[rowsToRemove.size()];
		int i = 0;
		
		for (Iterator iter = rowsToRemove.iterator(); iter.hasNext(); )
		{
			rows[i++] = ((Integer)iter.next()).intValue();
		}
		
		return rows;
	}
	
	public String[] getPreventAttributeNames()
	{
		return listController.getTableModel().getPreventDeleteAttributes();
	}
	
	/**
	 * @return		Returns the message key for a prevent message
	 * 				used when one entry is being deleted
	 */
	public String getDetailedPreventMessageKey()
	{
		return "UI.ListPolicyElement.RemoveVetoed.SpecificMessage";
	}
	
	/**
	 * @return		Returns the message key for a prevent message
	 * 				used when more than one entry is being deleted
	 */
	public String getGeneralPreventMessageKey()
	{
		return "UI.ListPolicyElement.RemoveVetoed.Message";
	}
}
