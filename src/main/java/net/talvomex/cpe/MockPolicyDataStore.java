package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * Mock version of the <code>FilePolicyDataStore</code> that disables writing the policy
 * and the save as file chooser.
 */
class MockPolicyDataStore extends FilePolicyDataStore {

  /**
   * @see FilePolicyDataStore#FilePolicyDataStore(java.awt.Component, CommandLineStartupParameters)
   */
  public MockPolicyDataStore(Component parent, CommandLineStartupParameters parameters) throws ResourceLoadingException {
    // Like the real store, this prompts for a policy when the parameters name none.
    super(parent, parameters);
  }

  /**
   * @return New File
   */
  File showNonReadOnlyFileChooser() throws InvocationTargetException, InterruptedException {
    // Any non-null file counts as a completed save as, so the next save renames the policy after
    // this file's name.
    return new File("NewName");
  }

  /**
   * Does nothing.
   */
  void writePolicyFile(File fileToUse, String policyXml) throws IOException {
    /*nop*/
  }
}
