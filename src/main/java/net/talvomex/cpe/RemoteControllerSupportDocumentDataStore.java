/*
 * Support-document data store that records each panel it loads so those panels can be disposed
 * together, and that has no external policies to save or validate. Loaded panels are kept in
 * externalCpePanels, keyed by PolicyDescriptor. Disposal first removes those keys from the shared
 * cpePanelMap, then hands the same map to the inherited disposal routine.
 */
package net.talvomex.cpe;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.cpe.schema.ResourceLoadingException;

public class RemoteControllerSupportDocumentDataStore extends
		RemoteSupportDocumentDataStore
{
  private Map externalCpePanels = new HashMap();
  
  public RemoteControllerSupportDocumentDataStore(StartupParameters args, Map registeredPanels) throws ResourceLoadingException
  {
    super();
    setSupportDocumentUrls(args);
    this.cpePanelMap = registeredPanels;
  }
  
  public RemoteControllerSupportDocumentDataStore() {
  }

  protected URLSupportDocumentDataStore getNewInstance(PluginContext pluginContext)
		throws InstantiationException, IllegalAccessException
  {
    Class newDataStoreClass = pluginContext.getResouceLoader().getSupportDocumentDataStore().getClass();
    
    // Instantiates, through its no-argument constructor, whatever class the context's
    // support-document store has. It then copies these startup args and shares this same
    // cpePanelMap object rather than a copy.
    URLSupportDocumentDataStore answer = (URLSupportDocumentDataStore)newDataStoreClass.newInstance();
    answer.setSupportDocumentUrls(args);
    answer.cpePanelMap = this.cpePanelMap;
    return answer;
  }

  public void saveExternalPolicies()
  {
    // no external policies for controller data store
  }

  
  public boolean validateExternalPolicies() {
    // no external policies to validate
    return true;
  }
  public void disposeExternalPolicies()
  {
    // First remove these panels from the panelMap
    removeFromPanelMap(this.externalCpePanels);    
    
    // then do the generic popping dance
    doDisposeExternalPolicies(this.externalCpePanels);
  }

  public CpePanel loadCpePanel(PolicyDescriptor panelDescriptor, PluginContext context,
                               CpePanelProgressTracker progressTracker, StartupParameters args)
        throws IOException, ResourceLoadingException
  {
    CpePanel newCpePanel = super.loadCpePanel(panelDescriptor,context,progressTracker, args);
    // Loading the same descriptor twice replaces the earlier entry, so only the latest panel per
    // descriptor is tracked for disposal.
    this.externalCpePanels.put(panelDescriptor,newCpePanel);
    return newCpePanel;
  }

  private void removeFromPanelMap(Map policyDescriptorMap)
  {
    Iterator iter = policyDescriptorMap.keySet().iterator();
    while (iter.hasNext())
    {
      Object nextKey = iter.next();
      cpePanelMap.remove(nextKey);
    }
  }
  
  public boolean shouldPropagateExternalDocumentDirtiness() {
    return false;
  }
}
