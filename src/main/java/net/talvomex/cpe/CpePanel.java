/*
 * Builds a Swing policy editor panel: it loads schemas into a SchemaProcessor, builds a Policy
 * from the loader's policy data store, creates the save, save-as and print actions, and then lays
 * out a tree or tabbed navigation controller above a button panel. The full constructor's order
 * matters, because the processor must exist before the policy, the policy before the save strategy
 * and actions, and the actions before initGui registers saveAction. Validation runs the model
 * check and then schema validation. The snapshot that schema validation takes is later read by
 * handleErrorsAndDirtyBit when a save finishes. In dev mode, a background timer polls log buffers
 * and reveals a diagnostics button once any entries appear.
 */
package net.talvomex.cpe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.config.ConfigController;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.RootCompositePolicyElement;
import net.talvomex.cpe.schema.CategoryGroupFactory;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaProcessor;
import net.talvomex.cpe.testdata.TestResourceLoader;
import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.cpe.view.DependencyManager;
import net.talvomex.cpe.view.GuiComponent;
import net.talvomex.cpe.view.NavigationController;
import net.talvomex.cpe.view.PolicyTree;
import net.talvomex.cpe.view.StateHandler;
import net.talvomex.cpe.view.TabbedNavigationPanel;
import net.talvomex.cpe.view.TreeNavigationPanel;
import net.talvomex.cpe.view.export.PrintAction;
import net.talvomex.gui.SwingUtils;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.util.ThreeTabbedExceptionDialog;

public class CpePanel extends JPanel {

  /**
   * Filled only by createButtonPanel, so addButtonToButtonPanel works only on panels built by a
   * constructor that runs initGui.
   */
  JPanel buttonPanel;
  public final AbstractResourceLoader loader;
  /**
   * Chosen by createSaveStrategy from the data store's single-post-save flag, and called by
   * SaveAction for both Save and Save As.
   */
  public SavePolicyStrategy savePolicyStrategy;
  private Policy policy;
  private SchemaProcessor processor;
  private Action saveAction;
  private Action saveAsAction;
  private Action printAction;
  private JButton mappingsButton;
  /**
   * Set only in dev mode. It is cancelled either by its own task once diagnostics appear or by
   * dispose.
   */
  private Timer missingMappingsTimer;
  private String policyFilename;
  /**
   * Null until initGui runs, so every method that delegates to it needs the GUI-building
   * constructor.
   */
  private NavigationController navigationController;
  private JPanel saveWaitPanel;
  private boolean shouldShowPrintAction;
  /**
   * Snapshot of the dirty bit taken at the start of the last schema validation, read later by
   * handleErrorsAndDirtyBit.
   */
  private boolean dirtyBeforeValidation;
  /**
   * True when the last completed validate call returned a non-null error list. It keeps its old
   * value if validate threw ResourceLoadingException.
   */
  private boolean schemaErrorEncountered;
  
  /**
   * Creates a CPE Panel that displays a
   * test policy using the supplied loader.
   * @param loader TestResourceLoader (or sub-class)
   */
  public static  CpePanel createTestCpePanel(
      TestResourceLoader loader) throws ResourceLoadingException {
    // The no-op tracker means no progress is displayed, and the loader's existing policy data
    // store supplies the policy.
    return new CpePanel(loader, new NullCpePanelProgressTracker());
  }

  /**
   * Creates a CPE Panel that displays a test policy, based
   * on the supplied inputStream.
   * @param loader TestResourceLoader (or sub-class)
   * @param inputStream InputStream containing an XML initialization file
   * @param listener PolicySaveListener for notification of when save is invoked.
   */
  public static CpePanel createTestCpePanel(TestResourceLoader loader,
                                            InputStream inputStream,
                                            final PolicySaveListener listener)
                                throws InvalidSchemaException, ResourceLoadingException {
    // The loader's data store is replaced before construction so that createPolicy reads the
    // policy document from inputStream, and the store is handed the listener.
    loader.policyDataStore = new TestPolicyDataStore(inputStream, 
                                                                           listener);
    return new CpePanel(loader, 
                        new NullCpePanelProgressTracker());
  }
  

  public static CpePanel createTestCpePanel(TestResourceLoader loader, InputStream inputStream,
      final PolicySaveListener listener, boolean devMode)
          throws InvalidSchemaException, ResourceLoadingException {
      loader.policyDataStore = new TestPolicyDataStore(inputStream,
          listener);
      // Set on the loader before construction, so it is already in place when the constructor
      // reads the loader's dev-mode setting for the SchemaProcessor and the button panel.
      loader.devMode = devMode;
      return new CpePanel(loader, 
              new NullCpePanelProgressTracker());
  }  

  /**
   * Constructor for outside classes to programatically build cpePanel
   * @throws InvalidSchemaException
   * @throws ResourceLoadingException
   */
  public CpePanel(AbstractResourceLoader loader, CpePanelProgressTracker progressTracker) throws InvalidSchemaException, ResourceLoadingException {
    // A null secondary loader makes createPolicy take the single-processor branch.
    this(loader, null, progressTracker);
  }
  
  
  /**
   * Constructor for outside classes to programatically build cpePanel
   * with an optional secondary resource loader
   * @throws InvalidSchemaException
   * @throws ResourceLoadingException
   */
  public CpePanel(AbstractResourceLoader loader, AbstractResourceLoader secondaryrsrcLoader, CpePanelProgressTracker progressTracker) throws InvalidSchemaException, ResourceLoadingException {
    // Installs the row highlight handler in the look-and-feel defaults before any components of
    // this panel are created.
    RowHighlightColorHandler.hookup(UIManager.getLookAndFeelDefaults());

    this.loader = loader;

    // Load Schemas
    progressTracker.setProgress(I18n.get("GUI", "UI.ProgressPanel.progress.loadingSchemas"), 5);
    // The processor must exist before createPolicy, because the Policy is built from it.
    processor = new SchemaProcessor(this.loader, loader.isDevMode());
    
    // Create Policy
    progressTracker.setProgress(I18n.get("GUI", "UI.ProgressPanel.progress.loadingPolicy"),40);
    // Also applies the config, the writable flag and the name from the data store, and then
    // disposes the store's document.
    createPolicy(secondaryrsrcLoader);  // Also creates root composite element.
    
    //determine if print action should be shown
    shouldShowPrintAction = processor.haveCheckBaseTypesBeenInstatiated();
    
    progressTracker.setProgress(55);

    // The strategy and the actions need the policy; createSaveAction also registers a listener on
    // it.
    createSaveStrategy();
    createSaveAction();
    progressTracker.setProgress(56);
    createSaveAsAction();
    progressTracker.setProgress(58);
    createPrintAction();
    progressTracker.setProgress(I18n.get("GUI", "UI.ProgressPanel.progress.initGUI"),
                                60);
    
    // Must follow the action setup, because initGui puts saveAction into the action map.
    initGui();  // initialize the GUI and show it
    
    progressTracker.setProgress(100);
    // Lets the tracker remove whatever it was showing.
    progressTracker.done();

  }
 
  // loads schemas and policy only, without building the GUI
  public CpePanel(AbstractResourceLoader loader) throws InvalidSchemaException, ResourceLoadingException {

    // Skips the actions, the save strategy and initGui, so only the policy and schema accessors
    // are usable on a panel built this way.
    this.loader = loader;

    // Load Schemas
    processor = new SchemaProcessor(this.loader, loader.isDevMode());
    
    // Create Policy
    createPolicy(null);  // Also creates root composite element.
    
  }
  
  /**
   * The timer is cancelled first so that its task stops polling the Log buffers that are cleared
   * next. The log buffer, the category registry and the config are reached through static calls,
   * so they are not owned by this panel alone.
   */
  public void dispose() {
    if (missingMappingsTimer != null) {
      missingMappingsTimer.cancel();
      missingMappingsTimer = null;
    }
    Log.clearBuffer();
    CategoryGroupFactory.clearCategories();
    loader.getSupportDocumentDataStore().disposeExternalPolicies();
    getRootPolicyElement().dispose();
    
    try {
      // A commit failure is reported in a dialog and not rethrown, so dispose still returns
      // normally.
      ConfigController.commit();
    }
    catch(Exception e) {      
      ThreeTabbedExceptionDialog.showDialog(
              this, 
              I18n.getEx("UI.ConfigCommitException.title"),
              I18n.getEx("UI.ConfigCommitException.userMsg"),
              I18n.getEx("UI.ConfigCommitException.detailMsg", e.getLocalizedMessage()), 
              e);      
    }
  }

  /**
   * Returns null when the current view has no relative help URL; otherwise the loader prefixes its
   * help path.
   */
  public URL getCurrentHelpURL() throws MalformedURLException {
    String currentRelativeHelpURL = navigationController.getCurrentRelativeHelpURL();
    if (currentRelativeHelpURL != null) {
      return loader.prependPathForHelp(currentRelativeHelpURL);
    }
    return null;
  }
  
  /**
   * With a support-document loader, the Policy is given that loader and possibly a second
   * processor; otherwise it is built from the primary processor alone.
   */
  private void createPolicy(AbstractResourceLoader supportDocLoader) throws ResourceLoadingException
  {
    if (supportDocLoader != null) {
      policy = new Policy(processor, 
                          getSecondarySchemaProcessor(supportDocLoader), 
                          loader.getPolicyDataStore().getPolicyDocument(),
                          supportDocLoader);
      
    }
    else {
      policy = new Policy(processor, loader.getPolicyDataStore().getPolicyDocument());
    }
    // Needs the policy already built, because the config key comes from its root element.
    ConfigController.setConfig(getRootPolicyElement().getConfigDocumentKey(), loader.shouldDisableConfig());
    // The policy is writable exactly when the data store does not report it as read-only.
    policy.setWriteable(!loader.getPolicyDataStore().isPolicyReadOnly());
    policy.setPolicyName(loader.getPolicyDataStore().getPolicyName());
    
    // now that everything's loaded into 
    // the policy we can dispose the document
    loader.getPolicyDataStore().disposePolicyDocument();
  }

  /**
   * Returns null when both loaders' support document stores are equal by equals(), so the Policy
   * then receives no second processor.
   */
  private SchemaProcessor getSecondarySchemaProcessor(AbstractResourceLoader supportDocLoader) throws ResourceLoadingException {
    if (!supportDocLoader.getSupportDocumentDataStore().
        equals(loader.getSupportDocumentDataStore())) {
      //set the schemaprocessor only if the support document stores differ
      return new SchemaProcessor(supportDocLoader, loader.isDevMode());
    }
    return null;
  }
  
  // note: must be created after the policy is created
  private void createSaveStrategy() {
    // Stores that use a single-post save get the strategy that skips validation; all other stores
    // get the default SavePolicyStrategy.
    if (loader.getPolicyDataStore().isSinglePostSave()) {
      savePolicyStrategy = 
          new SaveWithoutValidatePolicyStrategy(this);
    }
    else {
      savePolicyStrategy = 
        new SavePolicyStrategy(this);
    }
  }  
  
  // note: must be created after the policy is created
  private void createSaveAction() {     
    // The false flag makes this the plain Save action.
    saveAction = new SaveAction(this, 
                                false, 
                                "UI.SavePolicyAction.Mnemonic", 
                                "UI.SavePolicyAction.Tooltip",
                                "UI.SavePolicyAction.Name");
    // Each attribute change re-derives the enabled state from the writable flag. For example,
    // after a save the store may report the policy as read-only; savePolicy then sets it
    // non-writable, and the next attribute change disables Save.
    policy.addPolicyAttributeChangedListener(new PolicyAttributeChangedListener() {
      public void policyAttributeChanged(final Policy policy) {
        saveAction.setEnabled(policy.isWriteable());
      }
    });
  }
  
  // note: must be created after the policy is created
  private void createSaveAsAction() {
    // The true flag makes this Save As. No listener is attached, so its enabled state never
    // follows the writable flag.
    saveAsAction = new SaveAction(this, 
                                  true, 
                                  "UI.SaveAsPolicyAction.Mnemonic", 
                                  "UI.SaveAsPolicyAction.Tooltip",
                                  "UI.SaveAsPolicyAction.Name");
  }
  
  /**
   * Delegates to the navigation controller, which shows the save wait panel; requires the GUI.
   */
  public void setWaitPanel() {
  	navigationController.setWaitPanel();
  }
  
  public void clearWaitPanel() {
  	navigationController.clearWaitPanel();
  }

  private void createPrintAction(){    	    	
  	// Created for every GUI panel; callers check shouldShowPrintAction before offering it.
  	printAction = new PrintAction(this, policy);  	    	
  }
  
  /** 
   * @return root dom policy element.
   */
  public PolicyDomPolicy getPolicyDomPolicy()
  {
    return policy.getRootPolicyElement().getPolicyDomPolicy();
  }
  
  public RootCompositePolicyElement getRootPolicyElement()
  {
    return policy.getRootPolicyElement();
  }
    
  /**
   * Registers a StateHandler with the model.
   *
   */
  public void addStateHandler(StateHandler handler){
    getRootPolicyElement().addStateHandler(handler);
  }
  
  public void setPolicyName(String name)
  {
    policy.setPolicyName(name);
  }
  
  public boolean isPolicyDirty()
  {
    // Reads the dirty bit directly; it is cleared only through handleErrorsAndDirtyBit.
    return policy.dirtyBit.isSet();
  }
  
  public boolean isPolicyValid(){
    // Validates without showing any error dialog.
    return isPolicyValid(false);
  }
  
  
  /**
   * The model check runs first; schema validation and its error dialog are reached only when
   * policy.isValid() is true. The error a previous schema validation posted on the root is
   * cleared first, so that it does not fail the model check.
   */
  public boolean isPolicyValid(boolean displayErrorDialog){
  	policy.getRootPolicyElement().clearState("error");
  	if ( policy.isValid() ){  	
      return schemaValidation(displayErrorDialog);
  	}
    
    return false;
  }
    
  
  /**
   * @param displayErrorDialog a error dialog should be displayed if any
   * @return true if the schema validation is kosher. false otherwise.
   */
  private boolean schemaValidation(boolean displayErrorDialog)
  {
    try {
      // Taken before validate, so that handleErrorsAndDirtyBit can tell whether the policy was
      // already dirty before this check.
      dirtyBeforeValidation = policy.dirtyBit.isSet();
      // A null result means the policy is valid. Any non-null list fails, even an empty one:
      // schemaErrorEncountered becomes true and the method returns false.
      List errors = processor.validate(policy);
      schemaErrorEncountered = errors != null;
      if (errors != null) {
        String schemaErrors = listToString(errors);
        if (displayErrorDialog) {
          // Created only so the dialog has an exception to show in its details.
          Exception logDetails = new Exception();
          ThreeTabbedExceptionDialog.showDialog(
              this, 
              I18n.getEx("UI.SchemaValidationFailed.title"),
              I18n.getEx("UI.SchemaValidationFailed.userMsg"),
              I18n.getEx("UI.SchemaValidationFailed.detailMsg", schemaErrors), 
              logDetails);
        }
        // Left in place until handleErrorsAndDirtyBit or the next validation clears it.
        policy.getRootPolicyElement().postState("error",null);
        return false;
      }
      return true;
    } catch (ResourceLoadingException e) {
      // On a load failure, dirtyBeforeValidation has already been updated but
      // schemaErrorEncountered is unchanged, and the method returns false.
      if(displayErrorDialog){
        ThreeTabbedExceptionDialog.showDialog(
            this,
            I18n.getEx("UI.ResourceLoadingException.title"),
            I18n.getEx("UI.ResourceLoadingException.userMsg"),
            I18n.getEx("UI.ResourceLoadingException.detailMsg", e.resourceName), 
            e);
      }
    }
    
    return false;
  }
  
  private String listToString(List errors) {
    // Appends each error's string form followed by a newline; for example, errors "a" and "b" give
    // "a\nb\n", and an empty list gives "".
    StringBuffer errorMsg = new StringBuffer();
    for (Iterator i = errors.iterator(); i.hasNext();) {
      errorMsg.append(i.next());
      errorMsg.append('\n');
    }
    return errorMsg.toString();
  }

  public Action getSaveAction()
  {
  	return saveAction;
  }
  public Action getSaveAsAction()
  {
  	return saveAsAction;
  }
  
  public Action getPrintAction() {
	 return printAction;  
  }
  
  public boolean shouldShowPrintAction() {
	  return this.shouldShowPrintAction;
  }
  
  public boolean shouldShowGroupAction() {
	  // The group action is offered only when at least one category has been registered with the
	  // factory.
	  return !CategoryGroupFactory.categories().isEmpty();
  }
  
  public Action getGroupAction() {
    return navigationController.getGroupAction();
  }
  
  /**
   * Sets up main panel.
   */
  private void initGui() {
    // The navigation controller goes in the center and the button panel in the south.
    setLayout(new BorderLayout());
    // Runs before any navigation components are created.
    setHeavyweightPopups();
    // A null tabbed-navigation location selects the tree layout; any other value selects the
    // tabbed layout. Either one receives the save wait panel.
    if (loader.getTabbedNavigationLocation() == null) {
      navigationController = new TreeNavigationPanel(policy, loader, createSaveWaitPanel());
    }
    else {
      navigationController = new TabbedNavigationPanel(policy, loader, createSaveWaitPanel());
    }
    // The cast requires the controller implementation to be a JPanel.
    add((JPanel)navigationController, BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);

    // Registers saveAction under the key that SavePolicyStrategy defines, so that code holding
    // this panel can find it through the action map.
    getActionMap().put(SavePolicyStrategy.SAVE_ACTIONMAP_KEY, saveAction);
  }
  
  private JPanel createSaveWaitPanel() {
  	// Replaces the field on each call and hands the same panel to the navigation controller.
  	saveWaitPanel = new JPanel();
  	saveWaitPanel.setLayout( new BorderLayout());
  	JLabel waitingLabel = new JLabel(I18n.get("GUI", "UI.SaveWaitingPanel.Text"));
  	waitingLabel.setHorizontalAlignment(JLabel.CENTER);
  	saveWaitPanel.add(waitingLabel, BorderLayout.CENTER);
	return saveWaitPanel;
  }
  
  public void refreshFromModel(){
    // Calls refreshFromModel on every GUI component registered with the dependency manager;
    // requires the GUI.
    Object[] guis = getDependencyManager().guiComponents.values().toArray();
    
    for( int k = 0; k < guis.length; k++ )
    {
      ((GuiComponent)guis[k]).refreshFromModel();
    }
  }

  /**
   * Forces tooltips and popup menus to be heavyweight so that they
   * are painted over heavyweight components.
   */
  private void setHeavyweightPopups() {
  	// Both settings are global, so they affect tooltips and popups across the whole application,
  	// not only this panel.
  	ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
  	JPopupMenu.setDefaultLightWeightPopupEnabled(false);
  }
  
  private JPanel createButtonPanel() {
    buttonPanel = new JPanel();

    // Only dev mode gets the diagnostics button and the timer; in other modes the panel stays
    // empty until addButtonToButtonPanel is called.
    if (loader.isDevMode()) {
      AbstractAction missingMappingsAction = new AbstractAction("Schema Errors/Warnings",
                                                                getWarningIcon()) {
        public void actionPerformed(ActionEvent e) {
          showMissingMappings();
        }
      };

      String missingKeysActionName = "mappings";
      // Ctrl+M triggers the action whenever focus is inside this panel, even while the button is
      // still hidden.
      getActionMap().put(missingKeysActionName, missingMappingsAction);
      getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                                                                     ActionEvent.CTRL_MASK),
                                              missingKeysActionName);

      mappingsButton = new JButton(missingMappingsAction);
      // Hidden until the timer finds a non-empty diagnostic buffer.
      mappingsButton.setVisible(false);
      buttonPanel.add(mappingsButton);
      
      createMissingMappingsTimer();
    }

    return buttonPanel;
  }
  
  private Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  /**
   * Ideally, we would like to display missing mappings to developers only
   * after loading has been completed.  It is difficult to ascertain
   * when loading has been completed.
   * 
   * As a work-around, we start a timer, and once it detects 
   * missing mappings, the missing mapping button is made visible
   * and the timer is cancelled.
   */
  private void createMissingMappingsTimer() {
    // A daemon timer, so its thread does not keep the JVM alive.
    missingMappingsTimer = new Timer(true);
    
    TimerTask missingMappingsTimerTask = new TimerTask() {
      public void run() {
        // Any one of the five log categories being non-empty is enough to reveal the button.
        if (haveMissingResourceKeys() ||
            haveMissingHelpKeys() ||
            haveIconErrors() ||
            haveUnrenderableContent() ||
            haveUnsupSimpleTypes()) {
          if (mappingsButton != null) {
            mappingsButton.setVisible(true);
          }
          // Stops further runs, so polling ends after the first hit instead of repeating every
          // second.
          missingMappingsTimer.cancel();
        }
      }
    };
    
    // The first check runs after one second and then every second until diagnostics appear or
    // dispose cancels the timer.
    missingMappingsTimer.scheduleAtFixedRate(missingMappingsTimerTask, 1000, 1000);
  }

  private void showMissingMappings() {
    // Each section after the first starts with two newlines, so when no resource keys are missing
    // the text begins with a blank gap.
    StringBuffer missingMappingsBuf = new StringBuffer();

    if (haveMissingResourceKeys()) {
      missingMappingsBuf.append("Missing Resource Keys:\n");
      missingMappingsBuf.append(getMissingResourceKeys());
    }

    if (haveMissingHelpKeys()) {
      missingMappingsBuf.append("\n\n");
      missingMappingsBuf.append("Missing Help Keys:\n");
      missingMappingsBuf.append(getMissingHelpKeys());
    }

    if (haveIconErrors()) {
      missingMappingsBuf.append("\n\n");
      missingMappingsBuf.append("Icon Errors:\n");
      missingMappingsBuf.append(getIconErrors());
    }

    if (haveUnsupSimpleTypes()) {
      missingMappingsBuf.append("\n\n");
      missingMappingsBuf.append("The following simple type errors occurred:\n");
      missingMappingsBuf.append(getUnsupSimpleTypes());
    }
    
    if (haveUnrenderableContent()) {
      missingMappingsBuf.append("\n\n");
      missingMappingsBuf.append("The following content could not be rendered:\n");
      missingMappingsBuf.append(getUnrenderableContent());
    }

    JTextArea mappings = new JTextArea();
    mappings.setText(missingMappingsBuf.toString());
    mappings.setEditable(false);
    // Puts the caret at the start so the scroll pane opens at the top of the text.
    mappings.setCaretPosition(0);

    // OK and Cancel both just close the dialog; the chosen option is not read.
    final JOptionPane missingMappingsOptionPane = new JOptionPane(new JScrollPane(mappings),
                                                                  JOptionPane.PLAIN_MESSAGE,
                                                                  JOptionPane.OK_CANCEL_OPTION);
    final Dialog missingMappingsDialog = missingMappingsOptionPane.createDialog(this,
                                                                                 "Missing Keys");
    missingMappingsDialog.pack();
    missingMappingsDialog.setResizable(true);
    // Set after pack, so the dialog opens at 600 by 500 rather than at its packed size.
    missingMappingsDialog.setSize(600, 500);
    SwingUtils.centerWindow(missingMappingsDialog);
    missingMappingsDialog.setVisible(true);
  }
  
  /**
   * Each has* check is true when the Log buffer for its constant is non-empty, and the matching
   * get* method returns that buffer as text.
   */
  private boolean haveMissingResourceKeys() {
    return !Log.isEmpty(CpeLogConstants.MISSING_KEYS);
  }
  
  private boolean haveMissingHelpKeys() {
    return !Log.isEmpty(CpeLogConstants.MISSING_HELP);
  }

  private boolean haveIconErrors() {
    return !Log.isEmpty(CpeLogConstants.ICON_ERROR);
  }

  private boolean haveUnsupSimpleTypes() {
    return !Log.isEmpty(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
  }

  private boolean haveUnrenderableContent() {
    return !Log.isEmpty(CpeLogConstants.UNRENDERABLE_CONTENT);
  }

  private String getMissingResourceKeys() {
    return Log.bufferToString(CpeLogConstants.MISSING_KEYS);
  }

  private String getMissingHelpKeys() {
    return Log.bufferToString(CpeLogConstants.MISSING_HELP);
  }

  private String getIconErrors() {
    return Log.bufferToString(CpeLogConstants.ICON_ERROR);
  }

  private String getUnsupSimpleTypes() {
    return Log.bufferToString(CpeLogConstants.UNSUPPORTED_SIMPLE_TYPE);
  }
  
  private String getUnrenderableContent() {
    return Log.bufferToString(CpeLogConstants.UNRENDERABLE_CONTENT);
  }
    
  /**
   * Returns 'true' if the Policy was saved.
   * @return 'true' if the Policy was saved.
   */
  public boolean savePolicy() {
    // The loader performs the save itself. On success the writable flag is re-read, because the
    // store's read-only state may have changed.
    boolean policySaved = loader.savePolicy(policy);
    if (policySaved) {
      policy.setWriteable(!loader.getPolicyDataStore().isPolicyReadOnly());
    }
    // Runs whether or not the save succeeded, so the error state posted on the root is always
    // cleared.
    handleErrorsAndDirtyBit(policySaved);
    return policySaved;
  }
  
  public boolean setNewPolicyFromSaveAs() {
    return loader.getPolicyDataStore().setNewPolicyFromSaveAs();
  }
  
  public boolean shouldForceSaveAs() {
    return loader.getPolicyDataStore().shouldForceSaveAs();
  }

  public boolean supportsSaveInvalid() {
    return loader.supportSaveInvalid();
  }
  
  /**
   * Assigns a listener to be notified when the attributes
   * of the policy have changed.
   * 
   * @param listener PolicyAttributeChangedListener for notifying caller.
   */
  public void addPolicyAttributeChangedListener(PolicyAttributeChangedListener listener) {
    policy.addPolicyAttributeChangedListener(listener);
  }
  
  /**
   * Returns a PolicyDescriptor containing the URI, schema version, and name
   * of the Policy.
   *  
   * @return PolicyDescriptor containing the URI, schema version, and name
   * of this Policy.
   */
  public PolicyDescriptor getPolicyDescriptor() {
    // The name comes from the data store via getPolicyName, not from the policy object.
    return new PolicyDescriptor(policy.getNamespace().getURI(),
                                policy.getSchemaVersion(),
                                getPolicyName());
  } 
  
  public void performClear() {
  	navigationController.performClear();
  }
  
  
  public String[] performSearch(String searchText) throws IOException, ResourceLoadingException {
    return navigationController.performSearch(searchText);
  }
  
  public PolicyTree getTree() {
    return navigationController.getTree();
  }

  public BrowserPanel getBrowserPanel() {
	  return navigationController.getBrowserPanel();
  }
  
  public void categorizeTree() {
    navigationController.categorizeTree();
  }
  
  public void setSearchResults(String[] searchResults) {
    navigationController.setSearchResults(searchResults);
  }
  


  /**
   * The error state is cleared first. The dirty bit is cleared when the save succeeded, or when
   * the policy was clean before the last validation and schema errors were found. For example,
   * validPolicy false, dirtyBeforeValidation true gives no clear; instead listeners are notified,
   * which re-derives the Save action's enabled state.
   */
  public void handleErrorsAndDirtyBit(boolean validPolicy) {    
    policy.getRootPolicyElement().clearState("error");
    // attempting to set dirty bit and notify
    if (validPolicy || (!dirtyBeforeValidation && schemaErrorEncountered)) {
      policy.dirtyBit.clear();
    }
    else {
      policy.firePolicyAttributeChanged();
    }
  }

  public void addButtonToButtonPanel(Action action) {
    // Needs buttonPanel, which exists only after initGui.
    JButton button = new JButton(action);
    buttonPanel.add(button);
  }

  public void setTreeCellRenderer(TreeCellRenderer treeCellRenderer) {
    navigationController.setTreeCellRenderer(treeCellRenderer);
  }
  
  public void setSelectedNode(String nodeName) {
    navigationController.setSelectedNode(nodeName);
  }
  
  public String getPolicyName() {
    // Read from the data store, so a name given to the policy through setPolicyName is not what
    // this returns.
    return loader.getPolicyDataStore().getPolicyName();
  }

  
  public String getPolicyFilename() {
    // Holds only what setPolicyFilename stored; nothing else in this class sets it.
    return policyFilename;
  }
  
  public void setPolicyFilename(String policyFilename) {
    this.policyFilename = policyFilename;
  }

  public DependencyManager getDependencyManager() {
    return navigationController.getDependencyManager();
  }

  public PolicyDataStore getPolicyDataStore() {
    return loader.getPolicyDataStore();
  }

  /**
   * Shared action for Save and Save As, which differ only in the flag passed to the save strategy
   * and in their localized name, tooltip and mnemonic.
   */
  private class SaveAction extends AbstractAction {
  		
      private final boolean saveAsFlag;
      private final Component parent;
  		
      public SaveAction(Component parent,
                        boolean saveAsFlag, 
                        String mnemonicKey, 
                        String tooltipKey,
                        String nameKey) {
          this.saveAsFlag = saveAsFlag;
          this.parent = parent; //to be used with changing the cursor to wait cursor
          // The mnemonic, tooltip and name all come from localized resource keys.
          net.talvomex.cpe.view.SwingUtils.setMnemonic(this, mnemonicKey);
          putValue(SHORT_DESCRIPTION, I18n.get("GUI", tooltipKey));
          putValue(NAME, I18n.get("GUI", nameKey));
      }

      public void actionPerformed(ActionEvent e){
          try{
          	// The wait cursor and the wait panel are shown before the strategy runs; the finally
          	// block restores both even if saving throws.
          	net.talvomex.cpe.view.SwingUtils.setWaitCursorOnSwingThread(parent);
          	setWaitPanel();
          	savePolicyStrategy.savePolicy(this.saveAsFlag);
          }
          finally{
          	//set back the default cursor
          	clearWaitPanel();
          	net.talvomex.cpe.view.SwingUtils.setDefaultCursorOnSwingThread(parent);
          	// Revalidating and repainting after the wait panel is removed redraws the restored
          	// navigation view.
          	parent.validate();
        	parent.repaint();
          }
      }
  }

  // This method is for testing purposes only

  public static void main(String[] args) throws Exception
  {                         
    String policyFilename = "C:/CommonPolicyEditor/Dev/CPE/SchemaDev/CpeExamples/NetworkObjects.xml";
    String policyFilename2 = "C:/CommonPolicyEditor/Dev/CPE/SchemaDev/CpeExamples/ipm.xml";
    String[] progLdrArgs = new String[] {
        "--tabbedNavigation", "T"
    };
    // Builds two panels for different policy files that share the same schema and support stores,
    // selects the same node in each, and compares their help URLs.
    CommandLineStartupParameters progLdrParams = new CommandLineStartupParameters(progLdrArgs);
    FileSchemaDataStore schemaDataStore = new FileSchemaDataStore(progLdrParams);
    
    FileSupportDocumentDataStore supportDocumentDataStore = new FileSupportDocumentDataStore(progLdrParams);
    FilePolicyDataStore policyDataStore = new FilePolicyDataStore(null, policyFilename, false);
    ResourceLoader loader = new ResourceLoader(policyDataStore,
                                               schemaDataStore,
                                               supportDocumentDataStore,
                                               progLdrParams);
    CpePanel cpePanel = new CpePanel(loader, new NullCpePanelProgressTracker());
    cpePanel.setSelectedNode(".policy.NotificationConfig");
    URL helpUrl = cpePanel.getCurrentHelpURL();
    System.out.println("Spam URL: " + helpUrl);
    FilePolicyDataStore policyDataStore2 = new FilePolicyDataStore(null, policyFilename2, false);
    ResourceLoader loader2 = new ResourceLoader(policyDataStore2, 
                                               schemaDataStore,
                                               supportDocumentDataStore,
                                               progLdrParams);
    CpePanel ipmCpePanel = new CpePanel(loader2, new NullCpePanelProgressTracker());
    ipmCpePanel.setSelectedNode(".policy.NotificationConfig");
    URL ipmHelpUrl = ipmCpePanel.getCurrentHelpURL();
    System.out.println("IPM URL: " + ipmHelpUrl);
    
    // Equal URLs for the two policies print the warning message.
    if (helpUrl.equals(ipmHelpUrl)) {
      System.out.println("WRONG!!!!!!!!!!!");
    }
    
  }
}
