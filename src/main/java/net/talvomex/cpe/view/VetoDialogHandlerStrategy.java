/*
 * Base strategy for VetoDialogHandler. By default it skips processing, lets every verify pass,
 * ignores outcomes and sends veto dialogs to the list controller with the stored title prefix.
 * Subclasses override only the hooks they need.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.api.dom.PolicyDomVetoException;

public abstract class VetoDialogHandlerStrategy {

  protected ListPolicyElementController listController;

  private String titlePrefix;

  public VetoDialogHandlerStrategy(ListPolicyElementController listController,
          String titlePrefix) {
    this.titlePrefix = titlePrefix;
    this.listController = listController;
  }

  /**
   * With the default false, the handler does not call process.
   */
  public boolean shouldCallProcess() {
    return false;
  }

  public boolean process(Object row) throws Exception {
    return true;
  }

  /**
   * @throws PolicyDomVetoException if failed verification
   */
  public void verify(Object row) throws PolicyDomVetoException {}

  public void success(Object row) throws Exception {}

  public void failure(Object row) throws Exception {}

  /**
   * Needs a non-null controller; the handler compares the returned choice with the JOptionPane
   * option constants.
   */
  protected int showVetoDialog(PolicyDomVetoException ex) {
    return listController.showVetoDialog(titlePrefix, ex);
  }

  public String getTitlePrefix() {
    return titlePrefix;
  }

  /**
   * These message hooks all return null unless a subclass overrides them.
   */
  public String[] getPreventAttributeNames() {
    return null;
  }

  public String getGeneralPreventMessageKey() {
    return null;
  }

  public String getDetailedPreventMessageKey() {
    return null;
  }
}
