package net.talvomex.cpe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.model.Policy;

/**
 * Class used to coordinate saving the policies of several panels through one remote policy data store
 */

public class RemotePolicyDataStoreCoordinator implements PolicyDataStoreCoordinator {

  /**
   * One shared store receives the output of every panel in a transaction.
   */
  private RemotePolicyDataStore masterPolicyDataStore;

  // A per 'prepare' iteration document index
  private int documentIndex;

  // A flag to indicate an individual failure of any coordinating PolicyDataStore
  private boolean individualFailure = false;

  // A list of dirty CPE panels
  private List dirtyPanels = new ArrayList();

  /**
   * Constructor
   * @param masterPolicyDataStore the master policy data store of this coordinator
   */
  public RemotePolicyDataStoreCoordinator(RemotePolicyDataStore masterPolicyDataStore) {
    this.masterPolicyDataStore = masterPolicyDataStore;
  }

  /**
   * Begin the transaction, initialize, and reset flags
   * 
   * @see net.talvomex.cpe.PolicyDataStoreCoordinator#beginTransaction()
   */
  public void beginTransaction() throws IOException {
    // initialize the document index
    documentIndex = 0;

    // initialize the master output stream
    masterPolicyDataStore.initOutput();
  }

  /**
   * Save the panel's policy.
   * @param cpePanel the panel to save
   * @see net.talvomex.cpe.PolicyDataStoreCoordinator#savePolicy(net.talvomex.cpe.CpePanel)
   */
  public void savePolicy(CpePanel cpePanel) {
    // The dirty state is checked before the panel saves, so it reflects the state prior to this
    // save.
    if (cpePanel.isPolicyDirty()) {
      // kept until transaction is committed
      dirtyPanels.add(cpePanel);
    }

    // A single failure does not stop the transaction; it is only recorded and handled at commit.
    if (!cpePanel.savePolicy()) {
      individualFailure = true;
    }
  }

  /**
   * Commit the transaction
   * 
   * @see net.talvomex.cpe.PolicyDataStoreCoordinator#commitTransaction()
   */
  public boolean commitTransaction() throws IOException {
    // The finally block re-dirties the panels and resets the session even if closeOutput throws;
    // saved is still false then, so the panels are marked dirty again.
    boolean saved = false;
    try {
      saved = masterPolicyDataStore.closeOutput();
    } finally {
      // check for failure and reset the policies
      if (individualFailure || !saved) {
        // mark the dirty policies dirty again after failure
        resetPoliciesAfterSaveFailure(dirtyPanels);
      }

      resetSession();
    }

    return (saved);
  }

  /**
   * Get the per iteration document index
   * @see net.talvomex.cpe.PolicyDataStoreCoordinator#createDocumentIndex()
   */
  public int createDocumentIndex() {
    // Post-increment, so the first call after beginTransaction returns 0, then 1, and so on;
    // resetSession does not touch this counter.
    return (documentIndex++);
  }

  /**
   * @see net.talvomex.cpe.PolicyDataStoreCoordinator#getMasterPolicyDataStore()
   */
  public PolicyDataStore getMasterPolicyDataStore() {
    return (masterPolicyDataStore);
  }

  /**
   * @see net.talvomex.cpe.PolicyDataStoreCoordinator#setDataStore(net.talvomex.cpe.PolicyDataStore)
   */
  public void setDataStore(PolicyDataStore policyDataStore) {
    // The cast throws ClassCastException for any store that is not a RemotePolicyDataStore.
    masterPolicyDataStore = (RemotePolicyDataStore) policyDataStore;
  }

  /**
   * @see net.talvomex.cpe.PolicyDataStoreCoordinator#getReturnCode()
   */
  public String getReturnCode() throws IOException {
    return (masterPolicyDataStore.getReturnCode());
  }

  /**
   * Reset policies after save failure
   * @param dirtyPanels a List of panels that are considered "dirty"
   */
  private void resetPoliciesAfterSaveFailure(List dirtyPanels) {
    // Every panel recorded in this transaction is re-dirtied, not only the one that failed.
    for (Iterator i = dirtyPanels.iterator(); i.hasNext();) {
      // reset the dirty bit so that save can be tried again
      ((Policy) ((CpePanel) i.next()).getRootPolicyElement().getPolicyDomPolicy()).dirtyBit.set();
    }
  }

  /**
   * Reset member variables after the transaction is finished so that a new one can be started
   */
  private void resetSession() {
    individualFailure = false;

    dirtyPanels.clear();
  }

}
