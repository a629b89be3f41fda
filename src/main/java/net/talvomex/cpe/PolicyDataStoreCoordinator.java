package net.talvomex.cpe;

import java.io.IOException;

/**
 * Groups the saves of several panels between beginTransaction and commitTransaction.
 */
public interface PolicyDataStoreCoordinator
  {
     public void beginTransaction() throws IOException;
     
     public void savePolicy(CpePanel cpePanel) throws IOException;
     
     public boolean commitTransaction() throws IOException;
     
     public int createDocumentIndex();
     
     public PolicyDataStore getMasterPolicyDataStore();
     
  	/**
  	 * This is called by CpePanel subclasses
  	 * @param policyDataStore
  	 */
  	public void setDataStore(PolicyDataStore policyDataStore);

	/**
     * @return return code message from CpeServlet with parts parsed into Exceptions as needed
     * @throws IOException
     */
    public String getReturnCode() throws IOException;

  }
