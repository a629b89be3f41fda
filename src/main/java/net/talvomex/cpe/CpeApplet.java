/*
 * Builds the editor inside the applet and saves edited policies back to the server. doStart
 * creates the policy data store, wraps it in a coordinator, builds the schema and support document
 * stores from the same startup arguments, and hands them all to a resource loader that backs the
 * CpePanel. Startup failures are logged as fatal and shown in a dialog instead of being thrown.
 * savePolicy moves to the event dispatch thread, and save_threaded either rejects a changed but
 * invalid policy or runs a coordinator transaction through foxtrot off that thread. The later
 * methods all work through cpePanel, which only a successful doStart assigns.
 */
package net.talvomex.cpe;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.BrowserUtils;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * CpeApplet.java
 *
 * The CPE Applet entry point
 */
public class CpeApplet extends AbstractCpeApplet {

  /** The CpePanel */
  private CpePanel cpePanel = null;

  /**
   * The ResourceLoader
   */
  private AbstractResourceLoader loader;

  /**
   * Starts CpeApplet
   */
  protected void doStart() {
    try {
      // The policy store is created first because both the coordinator and the resource loader
      // need the same instance.
      RemotePolicyDataStore policyDataStore = createPolicyDataStore(startupArguments);
      dataStoreCoordinator = new RemotePolicyDataStoreCoordinator(policyDataStore);

      final RemoteSchemaDataStore schemaDataStore =
        new RemoteSchemaDataStore(startupArguments);
      final RemoteSupportDocumentDataStore supportDataStore =
        new RemoteSupportDocumentDataStore(startupArguments);

      loader = new ResourceLoader(policyDataStore, schemaDataStore, supportDataStore, startupArguments);
      ProgressPanelCpePanelProgressTracker progressWatcher =
        new ProgressPanelCpePanelProgressTracker(this.getContentPane());
      // The progress tracker is tied to the content pane, which the panel is then added to and
      // laid out in.
      cpePanel = new CpePanel(
        loader,
        progressWatcher);

      cpePanel.addPolicyAttributeChangedListener(this);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(cpePanel, BorderLayout.CENTER);
      cpePanel.setVisible(true);
      getContentPane().setVisible(true);
      getContentPane().validate();
    }
    catch (ThreadDeath td) {
      // ThreadDeath is rethrown ahead of the Throwable catch, so a stopped thread still ends
      // rather than being shown as an error.
      throw td;
    }
    catch (CachedJarsException cje) {
      Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, cje);
      showCachedJarsBugErrorMessage();
    }
    catch (ResourceLoadingException ex) {
      Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, ex);
      // The detail text names the resource from the exception's resourceName field.
      ThreeTabbedExceptionDialog.showDialog(this,
        I18n.getEx("UI.ResourceLoadingException.title"),
        I18n.getEx("UI.ResourceLoadingException.userMsgFatal"),
        I18n.getEx("UI.ResourceLoadingException.detailMsg", ex.resourceName),
        ex);
    }
    catch (InvalidSchemaException ex) {
      Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, ex);
      ThreeTabbedExceptionDialog.showDialog(this,
        I18n.getEx("UI.InvalidSchema.title"),
        I18n.getEx("UI.InvalidSchema.text"),
        ex.getDetails(),
        ex);
    }
    catch (Throwable t) {
      // Anything the catches above do not handle lands here, including runtime errors, and the
      // dialog gets no detail text.
      Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, t);
      ThreeTabbedExceptionDialog.showDialog(this,
        I18n.getEx("UI.UnrecoverableError.title"),
        I18n.getEx("UI.UnrecoverableError.text"),
        null,
        t);
    }
  }

  protected CpePanel getCpePanel() {
    return this.cpePanel;
  }

  /**
   * Saves the policy, starting from the event dispatch thread.
   */
  public void savePolicy() {
    // Work is queued on the event dispatch thread because foxtrot's Worker.post in save_threaded
    // must be called from that thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          save_threaded(CpeApplet.this);
        }
        catch (MalformedURLException e) {
          // Each failure reports the master store's output URL. A malformed URL has its own
          // message key, and every other failure shares the I/O message.
          showSaveError(e, "UI.SavePolicy.BadOutputUrlText", getOutputUrl());
        }
        catch (IOException e) {
          showSaveError(e, "UI.SavePolicy.IOExceptionText", getOutputUrl());
        }
        catch (Exception e) {
          showSaveError(e, "UI.SavePolicy.IOExceptionText", getOutputUrl());
        }
      }
    });
  }

  private String getOutputUrl() {
    // The cast holds for stores from createPolicyDataStore, which returns a RemotePolicyDataStore
    // in both branches.
    return ((RemotePolicyDataStore) getDataStoreCoordinator().getMasterPolicyDataStore()).getOutputUrl();
  }

  /**
   * Save policy on background thread.
   *
   * @param parent The parent component
   */
  private void save_threaded(final Component parent) throws Exception {
    // Don't allow saving an invalid policy
    if (cpePanel.isPolicyDirty() && !cpePanel.isPolicyValid()) {
      // The task runs on a worker thread, so the dialog is pushed back to the event dispatch
      // thread with invokeAndWait. The returned object only satisfies Task.
      Worker.post(new Task() {
        public Object run() throws Exception {
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              JOptionPane.showMessageDialog(cpePanel,
                I18n.get("GUI", "UI.InvalidPolicy.CantSave.Text"),
                I18n.get("GUI", "UI.InvalidPolicy.Title"),
                JOptionPane.ERROR_MESSAGE);
            }
          });

          return new Object();
        }
      });

      // Only a dirty and invalid policy is blocked. For example, an invalid policy that has not
      // been changed skips this branch and is saved.
      return;
    }

    // save under foxtrot, off the event dispatch thread
    Worker.post(new Task() {
      public Object run() throws Exception {
        try {
          SwingUtils.setWaitCursorOnSwingThread(parent);

          cpePanel.setWaitPanel();

          // If savePolicy throws, commitTransaction is skipped and foxtrot rethrows the exception
          // from Worker.post into savePolicy's catch blocks.
          getDataStoreCoordinator().beginTransaction();
          getDataStoreCoordinator().savePolicy(cpePanel);
          getDataStoreCoordinator().commitTransaction();
        }
        finally {
          // Runs whether or not the save succeeded, so the wait panel and wait cursor are always
          // cleared on the event dispatch thread.
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              cpePanel.clearWaitPanel();

              parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
              parent.validate();
              parent.repaint();
            }
          });
        }

        return new Object();
      }
    });
  }

  /**
   * @return whether the policy has unsaved changes
   */
  public boolean hasUnsavedChanges() {
    return cpePanel.isPolicyDirty();
  }

  public boolean validatePolicies() {
    // The && short-circuits, so the external policies are not checked once the panel's own policy
    // is invalid.
    return cpePanel.isPolicyValid() && loader.validateExternalPolicies();
  }

  /**
   * @see AbstractCpeApplet#dispose()
   */
  protected void dispose() {
    cpePanel.dispose();
  }

  /**
   * Determine which RemotePolicyDataStore strategy to use
   *
   * @param startupParameters The startp parameters
   * @return A RemotePolicyDataStore
   * @throws ResourceLoadingException
   */
  private RemotePolicyDataStore createPolicyDataStore(CommandLineStartupParameters startupParameters) throws ResourceLoadingException {
    // The singlePostSave switch chooses the joint store, which the usage text describes as one
    // post for several policies.
    if (startupParameters.isSinglePostSave()) {
      return new RemoteJointPolicyDataStore(this, startupParameters);
    }
    else {
      return new RemotePolicyDataStore(this, startupParameters);
    }
  }

  private void showCachedJarsBugErrorMessage() {
   // The same URL is opened by the link action and shown as the link's tooltip.
   final String url = I18n.getEx("JavaPluginBug.CachedJars.kba.url");
   final AbstractAction action =
     new AbstractAction() {
       public void actionPerformed(final ActionEvent evt) {
         try {
           BrowserUtils.openExternalLink(url);
         }
         catch (IOException ioe) {
           BrowserUtils.showBrowserLaunchException(cpePanel, ioe);
         }
       }
     };
    HyperlinkLabel link =
    new HyperlinkLabel(I18n.getEx("JavaPluginBug.CachedJars.kba.message"), action);
    link.setToolTipText(url);

    String message = I18n.getEx("JavaPluginBug.CachedJars.message");

    JPanel messagePanel = new JPanel(new BorderLayout());
    // The text pane is read-only and transparent, so the message reads as a label with the link
    // placed under it.
    JTextPane messageTextPane = new JTextPane();
    messageTextPane.setOpaque(false);
    messageTextPane.setEditable(false);
    messageTextPane.setText(message);
    messagePanel.add(messageTextPane, BorderLayout.CENTER);
    messagePanel.add(link, BorderLayout.SOUTH);

    JOptionPane.showMessageDialog(cpePanel,
       messagePanel,
       I18n.getEx("JavaPluginBug.CachedJars.title"),
       JOptionPane.ERROR_MESSAGE);
  }
}
