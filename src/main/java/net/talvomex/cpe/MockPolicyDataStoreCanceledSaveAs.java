package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Mock data store whose save as file chooser is always cancelled.
 * @see MockPolicyDataStore
 */
class MockPolicyDataStoreCanceledSaveAs extends MockPolicyDataStore {


  /**
   * @see MockPolicyDataStore#MockPolicyDataStore(Component, CommandLineStartupParameters)
   */
  public MockPolicyDataStoreCanceledSaveAs(Component parent,
                                           CommandLineStartupParameters parameters)
                                            throws ResourceLoadingException
  {
    // Construction and policy selection are the same as in MockPolicyDataStore.
    super(parent, parameters);
  }

  /**
   * @return Returns <code>null</code> (indicates a cancelled save as operation)
   */
  File showNonReadOnlyFileChooser() throws InvocationTargetException, InterruptedException
  {
    // A null makes setNewPolicyFromSaveAs return false, so the policy file and name stay
    // unchanged.
    return null;
  }

}
