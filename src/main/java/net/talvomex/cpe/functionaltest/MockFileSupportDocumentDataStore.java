package net.talvomex.cpe.functionaltest;

import net.talvomex.cpe.FileSupportDocumentDataStore;

/**
 * Provides a way to control whether need for saving due to external document
 * peculiarities should be reported.
 */
public class MockFileSupportDocumentDataStore extends FileSupportDocumentDataStore {
  /**
   * Defaults to true, so dirtiness from external documents reaches the model until a test turns it
   * off.
   */
  private boolean shouldPropogateDirtiness = true;  // Should the data store report its need for saving

  /**
   * Sets whether the shouldPropagateExternalDocumentDirtiness() will return true or false.
   * 
   * @param    shouldPropogateDirtiness    will be false if and only if the business object
   *                                      should not tell the GUI that it needs saving 
   */
  public void setShouldPropagateExternalDocumentDirtiness(boolean shouldPropogateDirtiness) {
    this.shouldPropogateDirtiness = shouldPropogateDirtiness;
  }

  /**
   * Indicates whether the data store should tell the model that it needs saving when
   * its dirtiness is changed due to the dirtiness of one of its external documents.
   * 
   * @return    a flag indicating whether dirtiness determined by external documents
   *            should propagate to the model level
   * 
   */
  public boolean shouldPropagateExternalDocumentDirtiness() {
    // Reports the test's last setting in place of the superclass answer.
    return shouldPropogateDirtiness;
  }

}
