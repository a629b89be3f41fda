/*
 * Callback interface that receives the Policy whose attribute has changed.
 */
package net.talvomex.cpe;

import net.talvomex.cpe.model.Policy;

public interface PolicyAttributeChangedListener
{
  public void policyAttributeChanged(Policy policy);
}
