package net.talvomex.cpe;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * Class to hold information about the policy located on the local file system.
 */
public class FilePolicyDataStore extends PolicyDataStore {

  /** The special option in the list of policies in a repository to browse for a policy. */
  private static final String BROWSE_OPTION = I18n.get("GUI", "UI.BrowsePolicyLabel");

  /**
   * The policy file this store reads and writes; a save as replaces it. It is null after init when
   * no path is given or the proxy file cannot be read.
   */
  private File policyFile;

  /** The component to use as a parent when displaying any modal dialogs. */
  private Component parent;

  /**
   * Whether callers may offer save as. It is fixed at construction and never changed here.
   */
  private boolean supportSaveAs;

  /**
   * Set by a completed save as and cleared after every save attempt, so only the first save after
   * a save as renames the policy.
   */
  private boolean saveAsPerformed = false;

  /**
   * Creates a data store that with a policy define in the startup parameters.
   * @param parent parent component for any popup dialogs
   * @param parameters startup parameters containing information about the policy to load
   * @throws ResourceLoadingException
   */
  public FilePolicyDataStore(Component parent, CommandLineStartupParameters parameters)
          throws ResourceLoadingException {
    // A proxy file, when given, overrides the policy file path from the parameters.
    this(parent, parameters.getPolicyFile(), parameters.getPolicyProxyFile(),
            !parameters.getProhibitSaveAs());

    // Neither a path nor a readable proxy produced a file. The prompt throws ShutdownNowException
    // if the user cancels.
    if (policyFile == null) { // prompt for a policy
      policyFile = getUserPolicySelection(parameters.getPolicyRepository());
    }
  }

  /**
   * Creates a data store that with a policy located on the local file system.
   * @param parent parent component for any popup dialogs
   * @param policyFilePath absolute path to the policy represented by this data store
   * @param policyFileNameProxyPath absolute path to a proxy file naming the policy represented by this data store
   * @throws ResourceLoadingException
   */
  public FilePolicyDataStore(Component parent, String policyFilePath,
                             String policyFileNameProxyPath, boolean supportSaveAs)
          throws ResourceLoadingException {
    init(parent, policyFilePath, policyFileNameProxyPath, supportSaveAs);
  }

  public FilePolicyDataStore(Component parent, String policyFilePath, boolean supportSaveAs)
          throws ResourceLoadingException {
    init(parent, policyFilePath, null, supportSaveAs);
  }

  /**
   * Sets initialization values.
   * @param parent parent component for any popup dialogs
   * @param policyFilePath absolute path to the policy represented by this data store
   */
  private void init(Component parent, String policyFilePath, String policyFileNameProxyPath,
                    boolean supportSaveAs) {
    this.parent = parent;
    if (policyFileNameProxyPath != null) {
      // The proxy wins over policyFilePath even when it cannot be read; the path then becomes null
      // and no file is set.
      policyFilePath = getFilenameFromProxy(policyFileNameProxyPath);
    }
    if (policyFilePath != null) {
      policyFile = new File(policyFilePath);
    }
    this.supportSaveAs = supportSaveAs;
  }

  /**
   * Returns the name of the current policy.
   */
  public String getPolicyName() {
    return XmlUtil.removeStandardExtensions(policyFile.getName());
  }

  /**
   * Returns the URL of the policy.
   * @return URL of the policy file (or proxy to the policy file)
   * @throws net.talvomex.cpe.schema.ResourceLoadingException
   */
  public URL getPolicyUrl() throws ResourceLoadingException {
    return UrlUtilities.fileToUrl(policyFile, "BadPolicy.BadPolicyPath");
  }

  public InputStream getPolicyStream() throws ResourceLoadingException {
    try {
      // Each call opens a new stream that the caller must close.
      return new FileInputStream(policyFile);
    } catch (FileNotFoundException e) {
      throw new ResourceLoadingException(
              I18n.getEx("BadPolicy.FileNotFound", (policyFile.getAbsolutePath())),
              e.getMessage());
    }
  }

  /**
   * Returns the filename of the proxied policy file.
   * @param proxyFilePath path to the proxy file
   * @return The filename of the proxied policy file. Null if
   *         the proxy file cannot be read.
   */
  private String getFilenameFromProxy(String proxyFilePath) {
    File proxyFile = new File(proxyFilePath);
    Document proxyDocument = null;
    // Any open, read or parse failure leaves proxyDocument null, so the caller only ever sees a
    // null filename.
    try {
      proxyDocument = net.talvomex.util.XmlUtil.parse(new FileInputStream(proxyFile));
    } catch (FileNotFoundException e) {

    } catch (JDOMException e) {

    } catch (IOException e) {

    }
    if (proxyDocument == null) {
      return null;
    }

    return net.talvomex.util.XmlUtil.getValue(proxyDocument.getRootElement(), "/proxy.policyFilename");
  }

  /**
   * Prompts user for a policy from a repository.
   * @param repositoryDirectory
   * @return the policy to use
   * @exception ShutdownNowException
   */
  private File getUserPolicySelection(String repositoryDirectory) {
    String selectedPolicyPath = null;
    File selectedPolicy;

    File repositoryDir = new File(repositoryDirectory);

    // Identity comparison against BROWSE_OPTION works because selectPolicy returns that same
    // instance, either directly or as the chosen element of the list it was added to.
    String selection = selectPolicy(repositoryDir);
    if (selection == null) {
      // Cancelling the policy list ends the application.
      throw new ShutdownNowException();
    } else if (selection == BROWSE_OPTION) { // Browse for a possibly different location
      selectedPolicy = browseForPolicy(repositoryDir);
      if (selectedPolicy == null) { // browse dialog cancelled
        throw new ShutdownNowException();
      }
    } else {
      // List entries are bare file names, so they are resolved against the repository directory.
      selectedPolicy = new File(repositoryDir, selection);
    }
    return selectedPolicy;
  }

  /**
   * Allows user to select a policy from the list of policies in the repository.
   * User can select <i>Browse</i> to browse to another location.
   * @return name of the selected policy from the repository, <i>Browse</i> if
   *         user selects the browse option, or <code>null</code> if the user cancels the dialog
   */
  private String selectPolicy(File policyRepository) {
    List policyList = listPolicyFiles(policyRepository);

    // When no policies in directory, go right to the browse dialog
    if (policyList.isEmpty()) {
      return BROWSE_OPTION;
    }

    // Browse goes last so the first real policy stays the default selection.
    policyList.add(BROWSE_OPTION);
    Object[] policyArray = policyList.toArray();
    // showInputDialog returns the chosen array element, or null when the dialog is cancelled.
    return (String)JOptionPane.showInputDialog(parent,
                                               I18n.get("GUI", "UI.SelectPolicyLabel"),
                                               I18n.get("GUI", "UI.SelectPolicyTitle"),
                                               JOptionPane.INFORMATION_MESSAGE, null, policyArray,
                                               policyArray[0]);
  }

  /**
   * Lists the policy files in a directory.
   * This method only lists files accepted by the policy file filter.
   * @param policyDirectory the directory to list policy files from
   * @return list of policy file names (not including directories)
   */
  private static List listPolicyFiles(File policyDirectory) {
    // listFiles returns null for a missing or unreadable directory. That yields an empty list,
    // which sends the user straight to the browse dialog.
    File[] files = policyDirectory.listFiles(PolicyFileFilter.getFileOnlyInstance());
    List policyList = new ArrayList(0);
    if (files != null) {
      for (int i = 0 ; i < files.length ; i++ ) {
        policyList.add(files[i].getName());
      }
    }
    return policyList;
  }

  /**
   * Show a dialog that allows user to browse to a policy.
  * @return null if the user cancels the dialog
   */
  private File browseForPolicy(File policyRepository) {
    JFileChooser browseDialog = new JFileChooser(policyRepository);
    browseDialog.setDialogTitle(I18n.get("GUI", "UI.SelectPolicyTitle"));
    browseDialog.setDialogType(JFileChooser.OPEN_DIALOG);
    browseDialog.setMultiSelectionEnabled(false);
    browseDialog.setFileFilter(PolicyFileFilter.getFileAndDirectoryInstance());

    int userSelection = browseDialog.showOpenDialog(parent);
    if (userSelection == JFileChooser.CANCEL_OPTION) {
      return null;
    }
    return browseDialog.getSelectedFile();
  }

  /**
   * @see PolicyDataStore#supportsSaveAs
   */
  public boolean supportsSaveAs() {
    return supportSaveAs;
  }

  /**
   * @see PolicyDataStore#shouldForceSaveAs()
   */
  public boolean shouldForceSaveAs() {
    // A file that does not exist is not read-only, so a new path never forces a save as.
    return FileUtilities.fileExistsAndIsReadOnly(policyFile);
  }

  /** @see PolicyDataStore#setNewPolicyFromSaveAs() */
  public boolean setNewPolicyFromSaveAs() {

    try {
      // Any exception from the chooser, such as an interrupted invokeAndWait, counts as a failed
      // save as and leaves the current file unchanged.
      File newPolicy = showNonReadOnlyFileChooser();

      if (newPolicy == null) { // cancel option
        return false;
      }
      // The policy is renamed on the next save, not here.
      policyFile = newPolicy;
      saveAsPerformed = true;

    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Saves the policy to the file associated with this data store.
   */
  public boolean savePolicy(Policy policy) {
   return savePolicy(policy, policy.getXml());
  }

  /**
   * Saves the censored version of the policy to the file associated with this data store.
   */
  public boolean saveCensoredPolicy(Policy policy) {
    return savePolicy(policy, policy.getCensoredXml());
  }

  /**
   * Saves the printing version of the policy to the file associated with this data store.
   */
  public boolean savePrintingXmlPolicy(Policy policy) {
    return savePolicy(policy, policy.getPrintingXml());
  }

  /**
   * The name is changed to the file's base name only after a save as. If the write fails, the
   * previous name is restored and an error dialog is shown. The save-as flag is cleared in every
   * case.
   */
  private boolean savePolicy(Policy policy, String policyXml) {
    String previousPolicyName = null;
    try {
      previousPolicyName = policy.getPolicyName();
      setPolicyNameForSaveAs(policy, XmlUtil.removeStandardExtensions(policyFile.getName()));
      writePolicyFile(policyFile, policyXml);
      policy.setWriteable(policyFile.canWrite());
      return true;
    } catch (IOException e) {
      setPolicyNameForSaveAs(policy, previousPolicyName);
      ThreeTabbedExceptionDialog.showDialog(parent, I18n.getEx("UI.SavePolicy.ErrorTitle"),
                                            I18n.getEx("UI.SavePolicy.ErrorText"), null, e);
      return false;
    } finally {
      clearSaveAsFlags();
    }
  }

  /**
   * Sets the policy name if a save as operation was last performed.
   * @param newName New name for the policy
   */
  private void setPolicyNameForSaveAs(Policy policy, String newName) {
    if (saveAsPerformed) {
      policy.setPolicyName(newName);
    }
  }

  /**
   * Clear the flags used to indicate whether a save as was last performed.
   */
  private void clearSaveAsFlags() {
    saveAsPerformed = false;
  }

  /**
   * Automatically add lower case extension if needed.
   *
   * @param fileChooserFile the file selected by the user
   * @return a new file that is the selected file plus suffix
   */
  private static File addXmlExtension(File fileChooserFile) {
    String selectedAbsolutePath = fileChooserFile.getAbsolutePath();
    String xmlExtension = ".xml";

    // The check ignores case, so "a.XML" is kept as is, "a" becomes "a.xml" and "a.txt" becomes
    // "a.txt.xml".
    if (!selectedAbsolutePath.toLowerCase().endsWith(xmlExtension)) {
      fileChooserFile = new File(new StringBuffer().append(selectedAbsolutePath).append(xmlExtension)
              .toString());
    }

    return fileChooserFile;
  }

  /**
   * Shows a file chooser that prevents access to file that are read only.
   * @return null if <code>JFileChooser.CANCEL_OPTION</code> is selected
   * @throws InvocationTargetException if the file chooser threw an exception
   * @throws InterruptedException
   */
  File showNonReadOnlyFileChooser() throws InvocationTargetException, InterruptedException {
    // The chooser opens at the current policy file.
    final NonReadOnlyFileChooser fileChooser = new NonReadOnlyFileChooser(policyFile);
    Runnable chooserRunner = new Runnable() {
      public void run() {
        fileChooser.showSaveDialog(parent);
      }};

    // Swing dialogs must run on the event dispatch thread. invokeAndWait throws when called from
    // that thread, so there the runner is called directly.
    if (SwingUtilities.isEventDispatchThread()) {
      chooserRunner.run();
    } else {
      SwingUtilities.invokeAndWait(chooserRunner);
    }

    if (fileChooser.getReturnValue() == JFileChooser.CANCEL_OPTION) {
      return null;
    }

    // The extension is added before the overwrite check, so choosing "a" is checked as "a.xml".
    File newFile = addXmlExtension(fileChooser.getSelectedFile());

    if (shouldVerifyOverwrite(newFile)) {
      String saveAsExistsText = I18n.get("GUI", "UI.SaveAsExistsText", newFile.getAbsolutePath());
      String saveAsExistsTitle = I18n.get("GUI", "UI.SaveAsExistsTitle");
      switch (JOptionPane.showConfirmDialog(parent, saveAsExistsText,
              saveAsExistsTitle, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
        case JOptionPane.YES_OPTION: return newFile;
        // No reopens the chooser by recursion; each further No adds a call level.
        case JOptionPane.NO_OPTION: return showNonReadOnlyFileChooser();
        case JOptionPane.CLOSED_OPTION:
        case JOptionPane.CANCEL_OPTION: return null;
      }
    }

    return newFile;
  }

  /**
   * Determines if user should be prompted to overwrite the existing file.
   * Returns false if the specified save as file does not exist or the save-as-file is the
   * same as the current policy.
   */
  private boolean shouldVerifyOverwrite(File newFile) {
    if (newFile.exists()) {
      String newPath = null;
      String policyPath = null;
      try { // catch needed to make compiler happy
        policyPath = policyFile.getCanonicalPath();
        newPath =  newFile.getCanonicalPath();
      } catch (IOException e) { // no op (will lead to different paths)
      }
      // Canonical paths make a relative or differently spelled path to the current policy count as
      // the same file, so re-saving over it does not prompt.
      if (!newPath.equals(policyPath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Writes the content to the specified file. Does not modify the current policy.
   * @throws IOException
   */
  void writePolicyFile(File fileToUse, String policyXml) throws IOException {
    // Opening the stream truncates any existing content.
    FileOutputStream fos = new FileOutputStream(fileToUse);
    try {
      // Write data
      OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
      // The text is written as UTF-8. The writer is closed before the file stream so its buffered
      // characters reach the file.
      writePolicyWithHeader(policyXml, osw);
      osw.close();
    } finally {
      fos.close();
    }
  }

  /**
   * @see PolicyDataStore#isPolicyReadOnly()
   */
  public boolean isPolicyReadOnly() {
    // canWrite is false for a file that does not exist, so a missing policy reports as read-only.
    return !policyFile.canWrite();
  }

  public String toString() {
    return policyFile.getPath();
  }
}
