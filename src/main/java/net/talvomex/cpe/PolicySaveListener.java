/*
 * Implemented by PolicyDataStore, whose censored and printing saves both delegate to savePolicy.
 */
package net.talvomex.cpe;

import net.talvomex.cpe.model.Policy;

public interface PolicySaveListener {
    public boolean savePolicy(Policy policy);
}
