/*
 * Scripted strategy for testing VetoDialogHandler. Each call to showVetoDialog, process or
 * verify(Object) returns or throws the next entry of its array, and success and failure record
 * items in public lists. The no-argument verify checks that every scripted entry was used. A null
 * controller is acceptable because showVetoDialog is overridden.
 */
package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;

class MockVetoDialogHandlerStrategy extends VetoDialogHandlerStrategy {

  public List successList = new ArrayList();

  public List failureList = new ArrayList();

  /**
   * Each counter is the index of the next entry to use in its array, and every call moves it
   * forward by one.
   */
  private int showDialogCallNum = 0;

  private int verifyCallNum = 0;

  private int processCallNum = 0;

  private int[] buttonChoices;

  private boolean[] processReturnValues;

  private PolicyDomVetoException[] exceptions;

  private boolean shouldCallProcess;

  public MockVetoDialogHandlerStrategy(PolicyDomVetoException[] exceptions,
          boolean[] processReturnValues, int[] buttonChoices, boolean shouldCallProcess) {
    super(null, "");
    this.buttonChoices = buttonChoices;
    this.exceptions = exceptions;
    this.processReturnValues = processReturnValues;
    this.shouldCallProcess = shouldCallProcess;
  }

  /**
   * Fails the test if the handler opens more dialogs than there are scripted choices.
   */
  public int showVetoDialog(PolicyDomVetoException ex) {
    Assert.assertTrue(showDialogCallNum < buttonChoices.length);
    return buttonChoices[showDialogCallNum++];
  }

  /**
   * Not part of the strategy: call it after handle to assert that every scripted choice, exception
   * and process result was used. Using too few fails here; using too many fails earlier, at the
   * call.
   */
  public void verify() {
    Assert.assertEquals(buttonChoices.length, showDialogCallNum);
    Assert.assertEquals(exceptions.length, verifyCallNum);
    Assert.assertEquals(processReturnValues.length, processCallNum);
  }

  public boolean shouldCallProcess() {
    return shouldCallProcess;
  }

  public boolean process(Object row) {
    Assert.assertTrue(processCallNum < processReturnValues.length);
    return processReturnValues[processCallNum++];

  }

  public void verify(Object row) throws PolicyDomVetoException {
    Assert.assertTrue(verifyCallNum < exceptions.length);
    int time = verifyCallNum++;
    // A null entry means this call to verify passes.
    if (exceptions[time] != null) {
      throw exceptions[time];
    }
  }

  public void success(Object row) {
    successList.add(row);
  }

  public void failure(Object row) {
    failureList.add(row);
  }

}
