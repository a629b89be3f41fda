/*
 * Subclass of FilePolicyDataStore that overrides two package-private hooks: choosing a file always
 * yields one fixed file, and policy writes are dropped, so no dialog opens and nothing reaches
 * disk.
 */
package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.talvomex.cpe.schema.ResourceLoadingException;

class MockPolicyDataStore extends FilePolicyDataStore {
    public MockPolicyDataStore(Component component, CommandLineStartupParameters commandLineImpl) throws ResourceLoadingException {
        super(component, commandLineImpl);
    }

    /**
     * Returns a new relative path on each call, resolved against the working directory and never
     * null.
     */
    File showNonReadOnlyFileChooser() throws InvocationTargetException, InterruptedException {
        return new File("NewName");
    }

    void writePolicyFile(File testFileTarget, String xml) throws IOException {
        // do nothing, bit bucket it
    }
}
