/*
 * Supplies the remote variants of what the base mediator needs: a RemoteJointPolicyDataStore per
 * policy, a RemoteSchemaDataStore, a RemotePolicyDataStoreCoordinator, and the master store's
 * output URL for save errors.
 */
package net.talvomex.cpe.multipanel.panelmediator;

import java.awt.Component;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicyDataStoreCoordinator;
import net.talvomex.cpe.RemoteJointPolicyDataStore;
import net.talvomex.cpe.RemotePolicyDataStore;
import net.talvomex.cpe.RemotePolicyDataStoreCoordinator;
import net.talvomex.cpe.RemoteSchemaDataStore;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RemoteCpePanelMediator extends CpePanelMediator {

    public RemoteCpePanelMediator(Component parent) {
        super(parent);
    }

    protected PolicyDataStore createPolicyDataStore(CommandLineStartupParameters params) throws ResourceLoadingException {
        // A missing singlePostSave setting is only logged at INFO; the joint store is created
        // regardless.
        if (!params.isSinglePostSave()){
          Logger.getLogger("net.talvomex.cpe").log(Level.INFO,
              "CpeControllerApplet mandating the use of parameter: singlePostSave");
        }
        return new RemoteJointPolicyDataStore(parent, params);
    }

    protected PolicyDataStoreCoordinator createPolicyDataStoreCoordinator(PolicyDataStore pds) {
        // The cast relies on createPolicyDataStore above, which returns only
        // RemoteJointPolicyDataStore instances.
        return new RemotePolicyDataStoreCoordinator((RemoteJointPolicyDataStore)pds);
    }

    protected SchemaDataStore createSchemaDataStore(CommandLineStartupParameters params) throws ResourceLoadingException {
        return new RemoteSchemaDataStore(params);
    }

    protected String getOutputUrl() {
        // Requires the coordinator to exist, that is, at least one policy primed, and its master
        // store to be a RemotePolicyDataStore.
        RemotePolicyDataStore rpds = (RemotePolicyDataStore)getDataStoreCoordinator().getMasterPolicyDataStore();
        return rpds.getOutputUrl();
    }

}
