/*
 * Scripted test double for the veto dialog handler that replays prepared button choices, process
 * results and veto exceptions in call order. Each callback consumes the next array entry and
 * advances its own counter, and success and failure record their models.
 */
package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;

class MockVetoDialogHandlerStrategy extends VetoDialogHandlerStrategy{
	public List successList = new ArrayList();
	public List failureList = new ArrayList();
	
	private int showDialogCallNum;
	private int verifyCallNum;
	private int processCallNum;
		
	/**
	 * Each array's length is the exact number of calls expected, and its counter indexes the next
	 * entry.
	 */
	private int[] buttonChoices;
	private boolean[] processReturnValues; 
	private PolicyDomVetoException[] exceptions;
	private boolean shouldCallProcess;

	public MockVetoDialogHandlerStrategy(PolicyDomVetoException[] exceptions,
			boolean[] processReturnValues, int[] buttonChoices, boolean shouldCallProcess) {
		super(null,"");
		this.buttonChoices = buttonChoices;
		this.exceptions = exceptions;
		this.processReturnValues = processReturnValues;
		this.shouldCallProcess = shouldCallProcess;
	}
	
	public int showVetoDialog(PolicyDomVetoException pdve) {
		// Fails the test when the dialog is shown more often than choices were scripted.
		Assert.assertTrue(showDialogCallNum < buttonChoices.length);
		return buttonChoices[showDialogCallNum++];
	}
	
	/** Verifies that the expected number of calls occurred */
	public void verify() {
		// Fails unless every scripted entry was consumed, e.g. two choices need exactly two
		// dialogs.
		Assert.assertEquals(buttonChoices.length, showDialogCallNum);
		Assert.assertEquals(exceptions.length, verifyCallNum);
		Assert.assertEquals(processReturnValues.length, processCallNum);
	}

	public boolean shouldCallProcess() {
		return shouldCallProcess;
	}
	
	public boolean process(Object model) {
		Assert.assertTrue(processCallNum < processReturnValues.length);
		return processReturnValues[processCallNum++];
	}

	public void verify(Object model) throws PolicyDomVetoException {
		Assert.assertTrue(verifyCallNum < exceptions.length);
		int i = verifyCallNum++;
		// A null entry lets that verify call pass without a veto.
		if (exceptions[i] != null) {
			throw exceptions[i];
		}
	}
	
	/**
	 * Models collect in call order for later assertions.
	 */
	public void success(Object model) {
		successList.add(model);
	}
	
	public void failure(Object model) {
		failureList.add(model);
	}

}
