/*
 * Variant of MockPolicyDataStore whose file chooser yields null instead of a file. Writing is
 * inherited from the parent, so any XML passed in is still discarded.
 */
package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import net.talvomex.cpe.schema.ResourceLoadingException;

class MockPolicyDataStoreCanceledSaveAs extends FilePolicyDataStoreTest.MockPolicyDataStore {
    public MockPolicyDataStoreCanceledSaveAs(Component component, CommandLineStartupParameters commandLineImpl) throws ResourceLoadingException {
        super(component, commandLineImpl);
    }

    /**
     * Returns null on every call, unlike the parent's fixed NewName file.
     */
    File showNonReadOnlyFileChooser() throws InvocationTargetException, InterruptedException {
        return null;
    }
}
