/*
 * Lets a user keep a list of named policy files for each policy type, and add, edit or delete them
 * through a pop-up editor frame. The policy types come from a support document read when the panel
 * is built. The names for each type come from the component's value string: setValue parses it
 * into policyNamesMap, and getValue writes it back in the form type:name1,name2~type2:... . Add
 * and Edit open a frame holding a CpePanel loaded for the chosen policy, and Save turns that
 * panel's policy into text sent either to a JavaScript call on the hosting applet or to the
 * context's support-document store. Known-accounts policies are read by decrypting the file with a
 * Triple DES key derived from a prompted password, and are saved with an encrypted form of that
 * password attached to their name. Shared fields such as workingPolicyType, workingPolicyName,
 * frame, cpePanel and the Save/Cancel buttons carry state from step to step, so an editor frame
 * must be open before Save or Cancel is pressed.
 */
package net.talvomex.cml.ESPlugin;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.cml.ESPlugin.I18n.I18nStringResolver;
import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpeApplet;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.JavascriptUtils;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.RefreshableComponent;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.StreamPolicyDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategy;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.typecomponent.PasswordPanel;
import net.talvomex.cpe.typecomponent.PasswordTypeComponent2;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.SwingUtils;

//------------------------------------------------------------------

public class PolicyViewerTypeComponent extends TypeComponent implements RefreshableComponent, ActionListener, ItemListener, ListSelectionListener, KeyListener, MouseListener {
	
	/**
	 * Result of setPassword: the strategy-encrypted form of the last password accepted in
	 * handleInput.
	 */
	private String encryptedPassword;
	/**
	 * Encrypts passwords for setPassword and encryptPasswd; any failure it throws is rethrown as
	 * InvalidSchemaException.
	 */
	private EncryptionStrategy encryptionStrategy;
	/**
	 * Only consulted by handleInput when an empty password is entered; while it is null, that
	 * confirmation check is skipped.
	 */
	private PasswordTypeComponent2 passwordTypeComponent;
    /**
     * Source of the context that loads and saves support documents and policy panels, and of the
     * validation listener used after changes.
     */
    private TypeInstance instance;
	/**
	 * Edit and Delete belong to the main panel. Save and Cancel are rebuilt for each editor frame
	 * and cleared after a save, which is why code touching them checks for null.
	 */
	private Button editButton;
    private Button deleteButton;
    private Button saveButton;
    private Button okButton;
    private Button cancelButton;
    
    private JComboBox policyTypesComboBox = new JComboBox();
    /**
     * Editor of the open frame; disposed before a new one is loaded, and read by savePolicy.
     */
    private CpePanel cpePanel = null;
    private JPanel policyViewerPanel = null;
    /**
     * The open editor frame; Add and Edit replace it, and Cancel and Save dispose it.
     */
    private JFrame frame = null;
    /**
     * Shared by every Add frame; addPolicy resets its document and listener each time.
     */
    private JTextField filenameText = new JTextField(32);
    private JList policyNamesList = new JList();
    /**
     * Maps each display name from the policy types file to its PolicyInfoContainer; the combo box
     * shows these same keys.
     */
    private Map policyTypes = new HashMap();
    /**
     * Maps each policy type (not its display name) to a Vector of saved policy names; filled by
     * setValue and changed by delete and save.
     */
    private Map policyNamesMap = new HashMap();
    /**
     * Encrypted password for known-accounts policies, set when such a file is opened in editPolicy
     * or at the first such save. It persists across editor frames, so later saves reuse it instead
     * of prompting.
     */
    private String filePasswd;
    /**
     * Type of the combo box's current entry, set by populatePolicyNames and used to build every
     * policy path.
     */
    private String workingPolicyType;
    /**
     * Name of the policy being worked on: the list selection in editPolicy, or the text typed in
     * the filename field after addPolicy; empty until a name is typed.
     */
    private String workingPolicyName;
    
    //-------------------------------------------------------------
    // Button whose enabled state is controlled both externally and internally.
    //-------------------------------------------------------------
    private class Button extends JButton {
    	
    	private boolean internalState = true;
    	private boolean externalState = true;
    	
    	public Button() {  	
    		super();
    	}
    	
    	/**
    	 * External changes take effect only while the internal state is enabled. After
    	 * internalSetEnabled(false), a call to setEnabled(true) is ignored, and the recorded
    	 * external state stays as it was.
    	 */
    	public void setEnabled(boolean enabled) {
    		
    		if (internalState) {
    			super.setEnabled(enabled);
    			externalState = enabled;
    		}
    	}
    	
    	/**
    	 * Mirror of setEnabled: the component's own changes apply only while the external state is
    	 * enabled, so a button disabled from outside stays disabled whatever list selection or
    	 * name typing does.
    	 */
    	protected void internalSetEnabled(boolean enabled) {
    		if (externalState){
    			super.setEnabled(enabled);
    			internalState = enabled;
    		}
    	}
    }
    /**
     * Button labels and action commands; the constructor replaces these with localized strings,
     * and actionPerformed tells the buttons apart by comparing against them.
     */
    private String ADD_BUTTON = "";
    private String EDIT_BUTTON = "";
    private String DELETE_BUTTON = "";
    private String SAVE_BUTTON = "";
    private String CANCEL_BUTTON = "";
    private String FILENAME_LABEL = "";

    /**
     * Support document listing one policy type per line as type, display name, version and
     * namespace.
     */
    private static final String POLICY_TYPES_FILE = "policyTypes.txt";

    /**
     * Namespaces that select special handling. Known-accounts policies are encrypted and
     * password-protected; in discovery and scan-exclusion text, encoded newlines are turned into
     * commas on save.
     */
    private static final String KA_NS = "http://www.talvomex.net/cml/EnterpriseScanner/knownAccounts";
    private static final String DISCOVERY_NS = "http://www.talvomex.net/cml/EnterpriseScanner/discovery";
    private static final String SCAN_EXCLUSION_NS = "http://www.talvomex.net/cml/EnterpriseScanner/scanExclusion";
    
    private String POLICY_TYPES_LABEL = "";
    private String POLICIES_LABEL = "";
    
    /**
     * Fixed IV shared by every decrypt call, and the count of leading bytes that stripRandomBytes
     * drops from decrypted data.
     */
    private static byte[] iv = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
    private static int randomLength = 8;
    
    //-------------------------------------------------------------
    public PolicyViewerTypeComponent (
            TypeInstance _instance, ErrorTracker _errorTracker, EncryptionStrategy _strategy, boolean validate) {
    	
        super(_instance, _errorTracker);
        instance = _instance;
        // Labels are resolved from the instance's I18n strings before createComponent builds the
        // buttons that use them.
        I18nStringResolver resolver = new I18nStringResolver(instance);
        ADD_BUTTON=resolver.getString("Add");
        EDIT_BUTTON=resolver.getString("Edit");
        DELETE_BUTTON=resolver.getString("Delete");
        SAVE_BUTTON=resolver.getString("Save");
        CANCEL_BUTTON=resolver.getString("Cancel");
        FILENAME_LABEL=resolver.getString("Filename");
        resolver.getString("InvalidPolicy");
        resolver.getString("InvalidPolicyTitle");
        POLICY_TYPES_LABEL=resolver.getString("PolicyTypes");
        POLICIES_LABEL=resolver.getString("Policies");
        this.encryptionStrategy = _strategy;
	}
    
    //-------------------------------------------------------------
    protected void createComponent() {
    	
    	// Builds the panel first so the combo box holds the policy types, then loads the current
    	// value, whose closing populatePolicyNames call needs a selected type.
    	JPanel mainPanel = getPanel();
        mainPanel.setLayout(new BorderLayout(5, 5));

        addContentPanel(mainPanel);
        setValue(relatedInstance.getValue());
    }
    
//----------------------------
    private void addContentPanel(JPanel mainPanel) {
    	
    	// Lays out a grid: row 0 holds the type label and combo box; row 1 holds the list label,
    	// the scrolling name list and a column of Add, Edit and Delete buttons.
    	JPanel policyPanel = new JPanel();
        GridBagLayout policyPanelGBL = new GridBagLayout();
        GridBagConstraints policyPanelConstraints =new GridBagConstraints();
        policyPanel.setLayout(policyPanelGBL);
        
        JLabel policyTypesLabel = new JLabel(POLICY_TYPES_LABEL);
        
        // The listener is attached before the types are added, so adding the first item can
        // already fire itemStateChanged while the buttons do not yet exist; this is why
        // itemStateChanged checks them for null.
        policyTypesComboBox.addItemListener(this);
        populatePolicyTypes();
        // Throws if the types file gave no lines, since index 0 must exist.
        policyTypesComboBox.setSelectedIndex(0);
        policyPanelConstraints.gridx=0;
    	policyPanelConstraints.gridy=0;
        policyPanelConstraints.insets = new Insets(0, 0, 0, 10); // top, left, bottom, right
        policyPanelGBL.setConstraints(policyTypesLabel, policyPanelConstraints);
        policyPanel.add(policyTypesLabel);
        policyPanelConstraints.gridx=1;
    	policyPanelConstraints.gridy=0;
    	policyPanelConstraints.anchor=GridBagConstraints.LINE_START;
        policyPanelGBL.setConstraints(policyTypesComboBox, policyPanelConstraints);
        policyPanel.add(policyTypesComboBox);

        JLabel policiesLabel = new JLabel(POLICIES_LABEL);
        
        // Multiple selection feeds deletePolicy; valueChanged turns Edit off when more than one
        // name is selected.
        policyNamesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        policyNamesList.addListSelectionListener(this);
        policyNamesList.addMouseListener(this);
        JScrollPane scrollPane = new JScrollPane(policyNamesList, 
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(150, 150));
        policyPanelConstraints.gridx=0;
    	policyPanelConstraints.gridy=1;
    	policyPanelConstraints.insets = new Insets(20, 0, 0, 0); // top, left, bottom, right
    	policyPanelConstraints.anchor=GridBagConstraints.FIRST_LINE_START;
        policyPanelGBL.setConstraints(policiesLabel, policyPanelConstraints);
        policyPanel.add(policiesLabel);
        policyPanelConstraints.gridx=1;
    	policyPanelConstraints.gridy=1;
        policyPanelGBL.setConstraints(scrollPane, policyPanelConstraints);
        policyPanel.add(scrollPane);
        
        JPanel buttonsPanel = new JPanel();
        GridBagConstraints buttonsPanelConstraints = new GridBagConstraints();
        buttonsPanel.setLayout(new GridBagLayout());
        
        Button addButton = new Button();
        addButton.setText(ADD_BUTTON);    
        addButton.addActionListener(this);
        
        editButton = new Button();
        editButton.setText(EDIT_BUTTON);    
        editButton.addActionListener(this);
        // Edit and Delete start disabled until valueChanged sees a selection.
        editButton.internalSetEnabled(false);

        deleteButton = new Button();
        deleteButton.setText(DELETE_BUTTON);    
        deleteButton.addActionListener(this);
        deleteButton.internalSetEnabled(false);
        
        // Add Button
        buttonsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanelConstraints.gridx = 0;
        buttonsPanelConstraints.gridy = 0;
        buttonsPanelConstraints.insets = new Insets(0, 20, 0, 0); //top,left,bottom,right
        buttonsPanel.add(addButton, buttonsPanelConstraints);

        // Edit Button
        buttonsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanelConstraints.gridx = 0;
        buttonsPanelConstraints.gridy = 1;
        buttonsPanelConstraints.insets = new Insets(20, 20, 0, 0); //top,left,bottom,right
        buttonsPanel.add(editButton, buttonsPanelConstraints);

        // Delete Button
        buttonsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanelConstraints.gridx = 0;
        buttonsPanelConstraints.gridy = 2;
    	buttonsPanelConstraints.insets = new Insets(20, 20, 0, 0); //top,left,bottom,right
        buttonsPanel.add(deleteButton, buttonsPanelConstraints);
        
        policyPanelConstraints.gridx=2;
        policyPanelConstraints.gridy=1;
        policyPanelGBL.setConstraints(buttonsPanel, policyPanelConstraints);
        policyPanel.add(buttonsPanel);
        
        mainPanel.add(policyPanel, BorderLayout.NORTH);
        
        // Built here but not added to the main panel; addPolicy and editPolicy fill it and place
        // it in their pop-up frame.
        policyViewerPanel = new JPanel();
        policyViewerPanel.setLayout(new BoxLayout(policyViewerPanel, BoxLayout.Y_AXIS));
        policyViewerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    }
    //---------------------------------------------------------------------
    private void populatePolicyTypes() {
    	
        // Reads the types file line by line. Each comma-separated line fills up to four fields of
        // a PolicyInfoContainer in order; for example, "discovery, Discovery, 1, ns" gives type
        // discovery and display name Discovery, with each field trimmed.
        policyTypes.clear();
        
        BufferedReader br = null;
        try {
        	InputStream is = instance.getContext().loadSupportDocument(POLICY_TYPES_FILE, new Object[] {POLICY_TYPES_FILE, ""});
        	br = new BufferedReader(new InputStreamReader(is));
        	String line = br.readLine();
        	while (line != null) {
        		StringTokenizer st = new StringTokenizer(line, ",");
        		PolicyInfoContainer container = new PolicyInfoContainer();
        		int inx = 0;
        		while (st.hasMoreTokens()) {
        			
        			if (inx == 0) {
        				container.policyType = st.nextToken().trim();
        			} else if (inx == 1) {
                        container.policyTypeDisplayName = st.nextToken().trim();
        			} else if (inx == 2) {
                        container.policyVersion = st.nextToken().trim();
        			} else if (inx == 3) {
                        container.policyNamespace = st.nextToken().trim();
        			}
            		inx++;
        		}
        		
        		// Entries are keyed by display name, so two lines sharing a display name leave
        		// only the later one in the map, but both appear in the combo box.
        		policyTypes.put(container.policyTypeDisplayName, container);
        		policyTypesComboBox.addItem(container.policyTypeDisplayName);
        		
        		line = br.readLine();
        	}
   
        } catch (IOException e) {
        	// A read failure is reported in a dialog; types read before the failure stay in place.
        	e.printStackTrace();
        	JOptionPane.showMessageDialog(null, e.getMessage(), "loadPolicyTypesFile", JOptionPane.ERROR_MESSAGE);
        } finally {
        	// Closing here releases the stream whether the loop finished or failed.
        	if (br != null) {
        		try {
        			br.close();
        		} catch (IOException e) {
        		}
        	}
        }
    }
    
    /**
     * Looks up the selected display name to set workingPolicyType, then shows a sorted copy of
     * that type's names, so the stored Vector keeps its own order. A selected combo entry is
     * required: with none, the lookup yields null and reading policyType fails.
     */
    private void populatePolicyNames() {
    
    	policyNamesList.removeAll();
        PolicyInfoContainer container = 
            (PolicyInfoContainer)policyTypes.get(policyTypesComboBox.getSelectedItem());
        
        workingPolicyType = container.policyType;
        
        Vector policyNamesContainer = (Vector)policyNamesMap.get(workingPolicyType);
        Vector policyNames = new Vector();
        // With no entry for the type, it returns after setting workingPolicyType and gives the
        // list no new data.
        if (policyNamesContainer == null) {
        	return;
        }
        for (int inx = 0; inx < policyNamesContainer.size(); inx++) {
        	policyNames.add(policyNamesContainer.get(inx));
        }
        Collections.sort(policyNames);   
        policyNamesList.setListData(policyNames);
    }
    //-------------------------------------------------------------------------------
    private void updateSaveButton() {
        
        // Save is enabled only for a non-empty name; saveButton is null when no editor frame is
        // open or after a save has cleared it.
        if (workingPolicyName.equals("")){
            if (saveButton != null){
                saveButton.internalSetEnabled(false);
            }
        }
        else {
            if (saveButton != null){
                saveButton.internalSetEnabled(true);
            }
        }
   }
    
    public void keyTyped(KeyEvent event) {
    	  
    }
    
    public void keyPressed(KeyEvent event) {
  	  
    }
    
    public void keyReleased(KeyEvent event) {
  	  
    	// Keys that produce no character, such as Shift or the arrows, leave the name unchanged
    	// and are ignored.
    	if (event.getKeyChar() == KeyEvent.CHAR_UNDEFINED) return;
    	
    	// The name must be cleaned and stored before updateSaveButton tests it.
    	verifyFilename();
    	updateSaveButton();
    }
    
    public void verifyFilename() {

    	// The caret is saved first because setText moves it; it is restored below, clamped to the
    	// possibly shortened text.
    	int caretPosition = filenameText.getCaretPosition();

        // Keeps only letters, digits and underscores, cuts the result to 32 characters and stores
        // it as workingPolicyName. Example: typing "my policy!" with the caret at 10 gives
        // "mypolicy", and the caret is clamped to the new length of 8.
        String tmpPolicyName = filenameText.getText().replaceAll("[\\W]", "");

        if (!tmpPolicyName.equals(filenameText.getText())) {
        	filenameText.setText(tmpPolicyName);
        }
        
        if (tmpPolicyName.length() > 32) {
        	tmpPolicyName = tmpPolicyName.substring(0, 32);
        	filenameText.setText(tmpPolicyName);
        }
        
        workingPolicyName = filenameText.getText();
        filenameText.setCaretPosition(Math.min(caretPosition, filenameText.getText().length()));
    }
    
    public void itemStateChanged(ItemEvent event) {
    	
        // Runs for both the deselect and the select event of a change, and reloading twice is
        // harmless. The list contents are replaced, so Edit and Delete are turned off until there
        // is a new selection.
        populatePolicyNames();
        if (editButton != null) {
        	editButton.internalSetEnabled(false);
        }
        if (deleteButton != null) {
        	deleteButton.internalSetEnabled(false);
        }
    }
    
    public void valueChanged(ListSelectionEvent event) {
    	
    	// With two or more names selected, only Delete applies; with exactly one, both apply. With
    	// none selected, neither branch runs and the buttons keep their last state.
    	if ((editButton != null) 
    			&& (deleteButton != null) 
    			&& (policyNamesList.getSelectedIndices().length) > 1) {
    		editButton.internalSetEnabled(false);
    		deleteButton.internalSetEnabled(true);
    	} else if ((editButton != null) 
    			&& (deleteButton != null) 
    			&& (policyNamesList.getSelectedIndices().length) == 1) {
    		editButton.internalSetEnabled(true);
    		deleteButton.internalSetEnabled(true);
    	}
    }
    
    public void mouseClicked(MouseEvent event) {
    	
    	// A double-click opens the editor only when a non-empty name is selected; editPolicy reads
    	// the selection, not the clicked row.
    	Object selectedValue = policyNamesList.getSelectedValue();
    	String tmpString = (selectedValue == null) ? "" : selectedValue.toString();
    	if ((event.getClickCount() == 2) && (!policyNamesList.isSelectionEmpty()) && (tmpString.length() > 0)) {
   			editPolicy();
    	}
    }
    
    public void mousePressed(MouseEvent event) {
    	
    }
    
    public void mouseReleased(MouseEvent event) {
    	
    }
    
    public void mouseEntered(MouseEvent event) {
    	
    }
    
    public void mouseExited(MouseEvent event) {
    	
    }
    
    /**
     * Required by RefreshableComponent; it does nothing here, and neither does forceCheck.
     */
    public void refresh(PolicyDescriptor descriptor) {
    	
    }
    
    public void forceCheck(PolicyDescriptor descriptor) {
    	
    }
    
    public void actionPerformed(ActionEvent event) {
    	
    	// Each button's action command defaults to its text, so dispatch relies on the localized
    	// labels being distinct; if two labels matched, the earlier branch would win.
    	if ( event.getActionCommand().equals(ADD_BUTTON)){
    		addPolicy();
    	} else if (event.getActionCommand().equals(EDIT_BUTTON)){
    		editPolicy();
    	} else if (event.getActionCommand().equals(DELETE_BUTTON)){
    		deletePolicy();
    	} else if (event.getActionCommand().equals(SAVE_BUTTON)){
    		savePolicy();
    	} else if (event.getActionCommand().equals(CANCEL_BUTTON)){
            // Closes the editor frame without saving and clears the field.
            frame.dispose();
    		frame = null;
    	}
    }	
    //------------------------------------------------------------------------------------------
    void deletePolicy(){
    	
    	// With OK_CANCEL_OPTION, the OK answer comes back as OK_OPTION, which has the same value
    	// as YES_OPTION, so the comparison below accepts OK.
    	int option = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete file(s)?", "Confirm File Delete", JOptionPane.OK_CANCEL_OPTION);
        
    	if (option == JOptionPane.YES_OPTION) {
    		// Removes every selected name from the stored Vector for the current type, then
    		// re-sorts and shows it; that type must already have a Vector.
    		Vector policyNames = (Vector)policyNamesMap.get(workingPolicyType);
            Object[] selectedItems = policyNamesList.getSelectedValues();
            for (int inx = 0; inx < selectedItems.length; inx++) {
            	policyNames.remove(selectedItems[inx]);
            }
            Collections.sort(policyNames);
            policyNamesMap.put(workingPolicyType, policyNames);
            policyNamesList.setListData(policyNames);
        }
	    // The buttons are disabled whether or not the delete was confirmed.
	    deleteButton.internalSetEnabled(false);
	    editButton.internalSetEnabled(false);

	    // The name list is part of the value getValue reports, so the model is resynced after a
	    // possible change.
	    instance.getValidationListener().syncModelAndGui();
    }    
    //------------------------------------------------------------------------------------------
    void addPolicy() {

        // The viewer panel is shared by every editor frame, so its previous content is removed
        // first.
        if (policyViewerPanel != null){
            policyViewerPanel.removeAll();
        }
        policyTypesComboBox.getSelectedIndex();
        PolicyInfoContainer policyInfo = 
            (PolicyInfoContainer)policyTypes.get(policyTypesComboBox.getSelectedItem());
        // Path of the type's default policy, used only to load the starting content; for type
        // discovery it is discovery/defaultdiscovery.xml. workingPolicyType matches the selected
        // type because populatePolicyNames set it.
        workingPolicyName = workingPolicyType + "/" + "default" +policyInfo.policyType + (".xml");	
        String workingPolicyNamespace = policyInfo.policyNamespace;
        String workingPolicyVersion   = policyInfo.policyVersion;
    	PolicyDescriptor descriptor = new PolicyDescriptor(workingPolicyNamespace, workingPolicyVersion, workingPolicyName);

    	JPanel filenamePanel = new JPanel();
		filenamePanel.setLayout(new BoxLayout( filenamePanel, BoxLayout.X_AXIS ) );
		JLabel filenameLabel = new JLabel(FILENAME_LABEL);
		filenamePanel.add(filenameLabel);
    	
        // A fresh document limited to 32 characters replaces the previous one, and with it any
        // earlier text.
        filenameText.setDocument(new net.talvomex.util.MaxLengthDocument(32));
        // Punctuation and space keystrokes are bound to an empty action name; verifyFilename
        // strips these characters from the name in any case.
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('~'), "");        
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('`'), "");        
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('!'), "");        
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('@'), "");        
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('#'), "");        
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('$'), "");        
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('%'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('^'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('&'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('*'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('('), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke(')'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('-'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('_'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('+'), "");  
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('='), "");  
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('{'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('}'), "");  
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('['), "");  
        filenameText.getInputMap().put(KeyStroke.getKeyStroke(']'), "");  
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('|'), ""); 
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('\\'), "");   
        filenameText.getInputMap().put(KeyStroke.getKeyStroke(':'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke(';'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('"'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('\''), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('<'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke(','), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('>'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('.'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('?'), ""); 
        filenameText.getInputMap().put(KeyStroke.getKeyStroke('/'), "");
        filenameText.getInputMap().put(KeyStroke.getKeyStroke(' '), "");
    
        filenameText.setText("");
        filenameText.setMaximumSize(new Dimension(225, 70));
        filenameText.setMinimumSize(new Dimension(225, 70));
        // filenameText is reused by every Add, so the listener is removed before being added
        // again; this keeps one registration and one verifyFilename call per key.
        filenameText.removeKeyListener(this);
        filenameText.addKeyListener(this);
        filenamePanel.add(filenameText);
        
        policyViewerPanel.add(Box.createVerticalStrut(10));
        policyViewerPanel.add(filenamePanel);
        policyViewerPanel.add(Box.createVerticalStrut(10));
        
        
        // The frame is shown with a wait cursor while the policy loads; a load failure closes it
        // and leaves no editor.
        frame = getNewFrame(policyInfo.policyTypeDisplayName, policyInfo.policyType);
        frame.setVisible(true);
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        try {
        	// External policies held by the support store are dropped, and any earlier CpePanel is
        	// disposed before a new one is loaded.
        	instance.getContext().getResouceLoader().getSupportDocumentDataStore().disposeExternalPolicies();
        	if (cpePanel != null) {
        		cpePanel.dispose();
                cpePanel.removeAll();
        		cpePanel = null;
        	}
        	cpePanel = instance.getContext().loadCpePanel(this, descriptor, new NullCpePanelProgressTracker());
        } catch (ResourceLoadingException e) {
        	e.printStackTrace();
        	frame.dispose();
        	return;
        } catch (IOException e) {
        	e.printStackTrace();
        	frame.dispose();
        	return;
        }
        
        JPanel buttonsPanel = new JPanel();
        GridBagConstraints buttonsPanelConstraints = new GridBagConstraints();
        buttonsPanel.setLayout(new GridBagLayout());
        
        saveButton = new Button();
        saveButton.setText(SAVE_BUTTON);    
        saveButton.addActionListener(this);
        // Save starts disabled and is enabled by updateSaveButton once a name is typed.
        saveButton.internalSetEnabled(false);

        cancelButton = new Button();
        cancelButton.setText(CANCEL_BUTTON);    
        cancelButton.addActionListener(this);

    	buttonsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanelConstraints.gridx = 0;
        buttonsPanelConstraints.gridy = 0;
        buttonsPanelConstraints.insets = new Insets(20, 0, 0, 0); //top,left,bottom,right       
        buttonsPanel.add(saveButton, buttonsPanelConstraints);
      
        buttonsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanelConstraints.gridx = 1;
        buttonsPanelConstraints.gridy = 0;
        buttonsPanelConstraints.insets = new Insets(20, 20, 0, 0); //top,left,bottom,right      
        buttonsPanel.add(cancelButton, buttonsPanelConstraints);

        if (cpePanel != null) {
            JScrollPane pane = new JScrollPane(cpePanel, 
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Sized after cpePanel is set, since the assessment case also resizes cpePanel.
            setSize(pane, policyInfo.policyType);

            policyViewerPanel.add(pane);
        }

        policyViewerPanel.add(Box.createVerticalStrut(10));
        policyViewerPanel.add(buttonsPanel);
        policyViewerPanel.add(Box.createVerticalStrut(10));
        
        frame.add(policyViewerPanel);
        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The default path was only for loading; the saved name comes from what the user types, so
        // it starts empty.
        workingPolicyName = "";
    	centerFrame(frame);
        frame.setVisible(true);
    }
    
  //--------------------------------------------------------------
    private String encryptPasswd(String passwd) {
    	
        // Any failure of the strategy, checked or not, is rethrown as InvalidSchemaException,
        // keeping its cause and message.
        try {
           passwd = encryptionStrategy.encrypt(passwd);
         } catch (Exception e) {
        	 throw new InvalidSchemaException(e.getCause(),e.getMessage());
         }
        return passwd;
    }
    //------------------------------------------------------------------------
    //    editPolicy
    //--------------------
    void editPolicy() {
    	
        // The viewer panel is emptied because each frame rebuilds its content.
        if (policyViewerPanel != null) {
        	policyViewerPanel.removeAll();
        }
        PolicyInfoContainer policyInfo = 
            (PolicyInfoContainer)policyTypes.get(policyTypesComboBox.getSelectedItem());
        // The first selected name is edited. Example: type knownAccounts with name lab1 gives
        // knownAccounts/lab1.xml.
        workingPolicyName = (String)policyNamesList.getSelectedValue();
        String workingFullPolicyName = workingPolicyType + "/" + workingPolicyName + (".xml");
        String workingPolicyNamespace = policyInfo.policyNamespace;
        String workingPolicyVersion   = policyInfo.policyVersion;
        PolicyDescriptor descriptor = new PolicyDescriptor(workingPolicyNamespace, workingPolicyVersion, workingFullPolicyName);
        frame = getNewFrame(policyInfo.policyTypeDisplayName, policyInfo.policyType);
        frame.setVisible(true);
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {        
        	
        	// Known-accounts files are encrypted, so they are decrypted here and handed to a
        	// CpePanel through a stream-backed loader; other types load through the context by
        	// descriptor.
        	if (workingPolicyNamespace.equals(KA_NS)) {

            	boolean validPolicy = false;
            	String passwd = "";
            	String fileData = "";
            	// Allows up to three password attempts. Cancelling the prompt closes the frame,
            	// and a failed decrypt gives null. Decrypted text without "Account " is also
            	// treated as a wrong password, which catches a wrong key whose output happens to
            	// pass the padding check.
            	for (int inx = 0; inx < 3; inx++) {
            		passwd = displayPasswordPrompt();
            		if (passwd == null) {
            			frame.dispose();
            			return;
            		}
            		fileData = getUnencryptedFile(workingFullPolicyName, passwd);

                	if (fileData == null) {
                		JOptionPane.showMessageDialog(null, "Invalid Password! ", "Invalid Password", JOptionPane.ERROR_MESSAGE);
                	} else { 
                		int indexOfFirstAccount = fileData.indexOf(("Account "));
                		if (indexOfFirstAccount == -1) {
                			JOptionPane.showMessageDialog(null, "Password Incorrect", "Invalid Password", JOptionPane.ERROR_MESSAGE);
                		} else {
                			validPolicy = true;
                			break;
                		}
                	}
            	}

            	if (!validPolicy) {
            		frame.dispose();
                	return;
            	}
            	
            	// The password is kept in encrypted form so savePolicy can attach it without
            	// prompting again.
            	filePasswd = encryptPasswd(passwd);
            	
        		// Everything after the closing tag is cut off; 9 is the length of </policy>.
        		int endIndex = fileData.indexOf("</policy>");
        		String newfileData = (fileData.substring(0, endIndex+9));
        		
        		// The name attribute holding the full support-files path is replaced by
        		// knownAccounts before the panel parses the XML.
        		newfileData = newfileData.replaceFirst("name='/var/www/html/viewers/SupportFiles/knownAccounts/([A-Z,a-z,0-9_]*.[A-Z,a-z,0-9_]*)'", "name='knownAccounts'");
                byte[] xmlBytes = newfileData.getBytes();
                ByteArrayInputStream  byteArrayInputStream  = new ByteArrayInputStream(xmlBytes);
        		
                PolicyDataStore policyDataStore = new StreamPolicyDataStore(byteArrayInputStream, workingFullPolicyName);
                SchemaDataStore schemaDataStore = instance.getContext().getResouceLoader().getSchemaDataStore();
            	
                SupportDocumentDataStore supportDocumentDataStore = instance.getContext().getResouceLoader().getSupportDocumentDataStore();
                
                StartupParameters startupParameters = instance.getContext().getResouceLoader().getStartupParameters();
                
                // Schema, support documents and startup parameters come from the context's loader;
                // only the policy data is replaced by the decrypted stream.
                AbstractResourceLoader loader = new ResourceLoader(policyDataStore, schemaDataStore, supportDocumentDataStore, startupParameters);
                
                if (cpePanel != null) {
                    cpePanel.dispose();
                    cpePanel.removeAll();
                    cpePanel = null;
                }
                cpePanel = new CpePanel(loader, new NullCpePanelProgressTracker());
                
        	} else {
        	
        		instance.getContext().getResouceLoader().getSupportDocumentDataStore().disposeExternalPolicies();

	        	if (cpePanel != null) {
	        		cpePanel.dispose();
	                cpePanel.removeAll();
	        		cpePanel = null;
	        	}
        		cpePanel = instance.getContext().loadCpePanel(this, descriptor, new NullCpePanelProgressTracker());
           	}
        } catch (ResourceLoadingException e) {
        	e.printStackTrace();
        	frame.dispose();
        	return;
        } catch (IOException e) {
        	e.printStackTrace();
        	frame.dispose();
        	return;
        }
        JPanel buttonsPanel = new JPanel();
        GridBagConstraints buttonsPanelConstraints = new GridBagConstraints();
        buttonsPanel.setLayout(new GridBagLayout());
        
        saveButton = new Button();
        saveButton.setText(SAVE_BUTTON);    
        saveButton.addActionListener(this);
        // Save starts enabled because an existing name is being edited.
        saveButton.internalSetEnabled(true);

        cancelButton = new Button();
        cancelButton.setText(CANCEL_BUTTON);    
        cancelButton.addActionListener(this);

    	buttonsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanelConstraints.gridx = 0;
        buttonsPanelConstraints.gridy = 0;
        buttonsPanelConstraints.insets = new Insets(20, 0, 0, 0); //top,left,bottom,right       
        buttonsPanel.add(saveButton, buttonsPanelConstraints);
      
        buttonsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanelConstraints.gridx = 1;
        buttonsPanelConstraints.gridy = 0;
        buttonsPanelConstraints.insets = new Insets(20, 20, 0, 0); //top,left,bottom,right      
        buttonsPanel.add(cancelButton, buttonsPanelConstraints);
        
        if (cpePanel != null) {
          JScrollPane pane = new JScrollPane(cpePanel, 
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          setSize(pane, policyInfo.policyType);

          // The viewer panel uses a vertical BoxLayout, which ignores the border constraints, so
          // the pane sits above the buttons by add order.
          policyViewerPanel.add(pane, BorderLayout.CENTER);
        }

        policyViewerPanel.add(buttonsPanel, BorderLayout.SOUTH);
        
        frame.add(policyViewerPanel);
        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        centerFrame(frame);
        frame.setVisible(true);
    }
  //-----------------------------------------------------
    JFrame getNewFrame(String title, String frameType) {
        
    	// Closing the window disposes only this frame. The frame is sized and centred before any
    	// content is added, so centring uses the size chosen for the type.
    	JFrame frame = new JFrame(title);
    	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    	setSize(frame, frameType);
    	centerFrame(frame);
    	return frame;
    }
  //-----------------------------------------------------
    void setSize(Container container, String frameType) {
    	
        // Starts from the container's current size, so a type not listed below keeps that size. A
        // zero screen dimension falls back to 1024 by 768.
        int height = container.getHeight();
        int width  = container.getWidth();
        
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = dim.width;
        int h = dim.height;
        
        if (w == 0) {
        	w = 1024;
        }
        if (h == 0) {
        	h = 768;
        }

        // Assessment and network-services sizes scale with the screen, while the other types use
        // fixed pixels; a scroll pane gets a smaller size than a frame so it fits inside one with
        // the buttons. Example on a 1920 by 1080 screen: an assessment pane gets (int)(1080*.78) =
        // 842 high and (int)(1920*.84) = 1612 wide, and cpePanel gets 90% of those, 1450 by 757.
        if (frameType.equals("assessment")) {
        	height = (int)(h*.93);
        	width = (int)(w*.87);
            if (container instanceof JScrollPane) {
            	height = (int)(h*.78);
            	width = (int)(w*.84);
            }
            // cpePanel is sized to 90% of whichever container is being sized; in addPolicy and
            // editPolicy, the scroll-pane call comes after the new panel is loaded.
            if (cpePanel != null) {
                cpePanel.setSize((int)(width*.9), (int)(height*.9));
                cpePanel.setPreferredSize(new Dimension((int)(width*.9), (int)(height*.9)));
            }
        } else if(frameType.equals("knownAccounts")) {
        	// Known accounts: the frame is 660 by 630 and the pane 630 by 500.
        	height = 630;
        	width = 660;
        	if (container instanceof JScrollPane) {
        		height=500;
        		width = width-30;
        	}
        } else if(frameType.equals("discovery")) {
        	height = 420;
        	width = 640;
        	if (container instanceof JScrollPane) {
        		height=300;
        		width = width-30;
        	}
        } else if(frameType.equals("networkServices")) {
        	height = (int)(h*.93);
        	width = (int)(w*.9);
            if (container instanceof JScrollPane) {
            	height = (int)(h*.78);
            	width = (int)(w*.88);
            }
        } else if(frameType.equals("scanExclusion")) {
        	height = 420;
        	width = 660;
        	if (container instanceof JScrollPane) {
        		height=300;
        		width = width-30;
        	}
        }
        container.setSize(width, height);
        container.setPreferredSize(new Dimension(width, height));
    }
    //-------------------------------------------------------------
    void centerFrame(JFrame frame) {
    	
    	// Places the frame's top-left corner so the frame is centred; a 660 by 630 frame on a 1920
    	// by 1080 screen gets x = 630 and y = 225. The pointer is then moved to the screen centre,
    	// and if a Robot cannot be created the move is skipped.
    	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    	int w = frame.getSize().width;
    	int h = frame.getSize().height;
    	int x = (dim.width - w)/2;
    	int y = (dim.height - h)/2;
    	frame.setLocation(x, y);
    	int xx;
        int yy;

    	try {
    		Robot robot = new Robot();
    		xx = dim.width/2;
    		yy = dim.height/2;
    		robot.mouseMove(xx, yy);
    	} catch (AWTException e) {
    		
    	}
    }
    //-----------------------------
  //----------------------------------------------------------------------------------------------------
    public static String decrypt(byte[] cipherText, SecretKeySpec key) throws NoSuchAlgorithmException, NoSuchPaddingException, 
    InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {

        // Uses Triple DES in CBC mode with PKCS5 padding; a wrong key usually ends in
        // BadPaddingException from doFinal. The first randomLength bytes of the plaintext are
        // dropped before the rest is read as UTF-8.
        String clearText = null;
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        byte[] clearBytesRandom = cipher.doFinal(cipherText);    
        byte[] clearBytes = stripRandomBytes(clearBytesRandom);
        clearText = new String(clearBytes, "UTF-8");

        return clearText;
    }
    // Drops the leading random bytes from the decrypted data
    private static byte[] stripRandomBytes(byte[] byteArrayRandom) {

    	// Example: 20 decrypted bytes give the 12 bytes from index 8 on; input shorter than 8
    	// bytes is returned as is.
    	if (byteArrayRandom.length >= randomLength) {
    		byte[] byteArrayReturn = new byte[byteArrayRandom.length-randomLength];
    		for (int i = randomLength; i < byteArrayRandom.length; i++) {
    			byteArrayReturn[i-randomLength] = byteArrayRandom[i];
    	    }
    		return byteArrayReturn;
    	}
    	return byteArrayRandom;
    }
    //--------------------------------------

    public byte[] readFile(String filename) throws IOException {
    	
        // Loads the document twice: the first pass counts its bytes, and the second reads it
        // through a buffer of that size. For an empty document, the buffer has length 0, read
        // returns 0 and the result is an empty array.
        InputStream is = instance.getContext().loadSupportDocument(filename, new Object[] {filename, ""});
        int count = 0;
        int tempbyte = is.read();
        while(tempbyte != -1) {
        	count++;
        	tempbyte = is.read();
        }
        is.close();
        
        InputStream istr = instance.getContext().loadSupportDocument(filename, new Object[] {filename, ""});
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[count]; 
        int len;
        while ((len = istr.read(buf)) > 0) {
          bos.write(buf, 0, len);
        }
        byte[] bytes = bos.toByteArray();
        istr.close();
        return bytes;
    }
   //-----------------

    public String getUnencryptedFile(String filename, String passwd) {
    	
    	// Returns the decrypted text, or null when any step fails. Only a read failure also shows
    	// a dialog, so editPolicy's prompt loop treats every other failure as a wrong password.
    	String unencryptedFile = null;
        try {
          // Key is the HMAC-SHA1 of the password, padded to 24 bytes with 'x'
          SecretKey secretKey = new SecretKeySpec(passwd.getBytes(), "HmacSHA1");
          Mac messageAuthenticationCode = Mac.getInstance("HmacSHA1");
          messageAuthenticationCode.init(secretKey);
          // doFinal with no data gives the HMAC of an empty message under the password, which is
          // 20 bytes for SHA-1.
          byte[] hash = messageAuthenticationCode.doFinal();

          ByteBuffer bb = ByteBuffer.allocate(24); 
          bb.put(hash);
          // Writes offsets 20 to 23 one at a time, since DESede keys are 24 bytes long.
          for (int oset = hash.length; oset < 24; oset++) {
            bb.position(oset);
            bb.put((byte) 'x');
          }
          byte[] finalHash = new byte[24];
          // The bytes are copied out with absolute gets, so the buffer position does not matter.
          bb.rewind();
          int limit = bb.limit();
          for (int offset = 0; offset < limit; offset++) {
            finalHash[offset] = bb.get(offset);
          }      
          SecretKeySpec key = new SecretKeySpec(finalHash, "DESede");

          byte[] newbyte = readFile(filename);  
          unencryptedFile = decrypt(newbyte, key);
          
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        } catch (NoSuchPaddingException e) {
        	e.printStackTrace();
        } catch (InvalidKeyException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        	JOptionPane.showMessageDialog(null, e.getMessage(), "loadFileTypesFile", JOptionPane.ERROR_MESSAGE);
        } catch (IllegalBlockSizeException e) {
        	e.printStackTrace();
        } catch (BadPaddingException e) {
        	e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	// an empty password gives an empty key, which is refused like a wrong password
        	e.printStackTrace();
        }

        return unencryptedFile;    
    }
    //----------------------------
	
	String displayPasswordPrompt() {
		
		// Shows the same panel again until handleInput accepts the answer; Cancel ends the loop at
		// once. Returns null after Cancel, or if the panel cannot supply a password.
		PasswordPanel passwdPanel =new PasswordPanel(true);
		boolean isPasswordValid = false;
		int option = JOptionPane.CANCEL_OPTION;
		String passwd = null;

		while (!isPasswordValid) {
			option = showInputDialog(passwdPanel);
			isPasswordValid = handleInput(passwdPanel, option);
		}
		
		if (option != JOptionPane.CANCEL_OPTION) {
			try {
				passwd = passwdPanel.getPassword();
			} catch (PasswordPanel.PasswordException pwe) {
			}
		}
		return passwd;
	}

    //------------------------------------------------------------------------------------------
    protected boolean handleInput(PasswordPanel pwdPanel,int option) {
    	
    	// Returns true to close the prompt and false to show it again. A PasswordException from
    	// the panel clears its fields and asks again.
    	if (option==JOptionPane.OK_OPTION) {
    		try {

    			String password=pwdPanel.getPassword();

    			// An empty password that differs from the password component's value needs
    			// confirmation. Cancel accepts it without storing anything, No asks again, and any
    			// other answer, such as Yes, goes on to store the empty password.
    			if ((password==null || password.length() == 0) && passwordTypeComponent != null && !passwordTypeComponent.getValue().equals(password)) {

    				int clearOption = JOptionPane.showConfirmDialog(null, I18n.get("GUI","UI.Password.verify.clear.title"));
    				
    				if (clearOption == JOptionPane.CANCEL_OPTION) {
    					return true;
    				}
    				else if (clearOption == JOptionPane.NO_OPTION) {
    					return false;
    				}
    			}
    			setPassword(password);
    			return true;
    		} catch (PasswordPanel.PasswordException pwe) {
    			pwdPanel.clearPasswords();
    		}
    		return false;
    	}
    	// Any option other than OK, such as Cancel, closes the prompt.
    	return true;
    } 
    //----------------------------------------
    protected int showInputDialog(PasswordPanel pwdPanel) {
    	
    	// The dialog from createDialog is modal, so setVisible blocks until the user closes it;
    	// the chosen option is then read from the pane.
    	JOptionPane optionPane = new JOptionPane(pwdPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null);
     	optionPane.setInitialValue(pwdPanel);
     	JDialog dialog = optionPane.createDialog(null,"Enter Policy Password");
      	dialog.setVisible(true);
    	 
    	return SwingUtils.getOptionPaneSelection(optionPane);
     }
    //------------------------------------------------------------------------------------------
    void savePolicy() {
    	
        try {        	
            // Reads the edited policy from the open editor's CpePanel, so an editor frame must be
            // open.
            Policy policy = (Policy)cpePanel.getPolicyDomPolicy();
            String policyText = "<?xml version='1.0' encoding='UTF-8'?>" + policy.getXml();
            
            String workingFullPolicyName = workingPolicyType + "/" + workingPolicyName + (".xml");
            
            // An invalid policy keeps the frame open so it can be fixed.
            if(!policy.isValid()){
    			JOptionPane.showMessageDialog(null, "Fix errors before saving policy", "Error Saving Policy", JOptionPane.ERROR_MESSAGE);
    			return;
    		}
            
            Vector policyNames = (Vector)policyNamesMap.get(workingPolicyType);
                
            // Editing an existing policy always meets this check, since its name is in the list;
            // declining keeps the frame open.
            if (policyNames != null && policyNames.contains(workingPolicyName)) {
        	    String message = "Policy," + workingPolicyName + ", already exists, do you want to replace it?";
        	    int option = JOptionPane.showConfirmDialog(null, message, "Confirm File Replace", JOptionPane.OK_CANCEL_OPTION);
        	    
        	    if (option != JOptionPane.YES_OPTION) {
        		    return;
        	    }
            }
    		Container ancestor = this.getComponent().getTopLevelAncestor();

    		String newPolicyName = null;
    		String namespace = (policy.getNamespace().getURI());
    		String schemaVersion = policy.getSchemaVersion();
    			
    		if(namespace.equals(KA_NS)) {
    			// A known-accounts policy must hold at least one account; this is the same marker
    			// that editPolicy looks for after decrypting.
    			int indexOfFirstAccount = policyText.indexOf(("Account "));
    			if (indexOfFirstAccount == -1) {
    	    		JOptionPane.showMessageDialog(null, "Please add an account before saving", "Error Saving Policy", JOptionPane.ERROR_MESSAGE);
    	    		return;
    			}

    			// Prompts only when no password was kept from an earlier open or save.
    			if (filePasswd == null) {
        			String passwd = displayPasswordPrompt();
        			filePasswd = encryptPasswd(passwd);
    			}
    			
	        	// Example: for knownAccounts/lab1.xml, the name becomes the support-files path of
	        	// that file followed by a colon and the encrypted password.
	        	String newPwd = ":" + filePasswd;
	        	newPolicyName = "name='/var/www/html/viewers/SupportFiles/" + workingFullPolicyName + newPwd + "'";
	        	
    		} else {
    			newPolicyName = "name='/var/www/html/viewers/SupportFiles/" + workingFullPolicyName + "'";
    		}
    		
    		// The name attribute is rewritten only when the text does not already carry the
    		// support-files path, and only the first name='word' attribute is replaced.
    		int inx = policyText.indexOf("/var/www/html/viewers", 0);
    		if (inx == -1) {
    		    policyText = policyText.replaceFirst("name='[A-Za-z0-9_]*'", newPolicyName);
    		}
    		// The payload is namespace~version~xml. Single quotes become double quotes before
    		// &apos; entities become single quotes; the reverse order would turn those restored
    		// quotes into double quotes too. Example: name='a' with text it&apos;s becomes
    		// name="a" with it's.
    		policyText = namespace + "~" + schemaVersion + "~" + policyText;
    		policyText = policyText.replaceAll("'", "\"");
    		policyText = policyText.replaceAll("&apos;", "'");

    		if (namespace.equals(DISCOVERY_NS) || namespace.equals(SCAN_EXCLUSION_NS)) {
    			// &#xA; is an encoded newline, and these two types get a comma in its place.
    			policyText = policyText.replaceAll("&#xA;", ",");
    		}
    		if (namespace.equals(KA_NS)) {
				// The whole payload, prefix included, is URL-encoded as UTF-8.
				policyText = URLEncoder.encode(policyText, "UTF-8");
    		}
    		String[] args = new String[] {policyText};
    		
    		// Inside the applet, the text goes to the page's saveCMLPolicy function. Otherwise it
    		// is written through the context under the type/name.xml path, with its bytes in the
    		// platform's default charset.
    		if (ancestor instanceof CpeApplet) {
    			JavascriptUtils.callJavascriptMethod((CpeApplet)ancestor, "saveCMLPolicy", args);
    		} else {
                instance.getContext().saveSupportDocument(workingFullPolicyName, null, policyText.getBytes());
    		}
            
            // The name list is updated after the save so getValue reports the new name.
            addToPolicyList();

            instance.getValidationListener().syncModelAndGui();
        } catch (IOException e) {
		    e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "loadFileTypesFile", JOptionPane.ERROR_MESSAGE);
		}
        // Reached after a successful save or an IOException; the validation and confirmation
        // returns above skip it. Clearing Save and Cancel makes updateSaveButton a no-op until a
        // new frame is built.
        frame.dispose();
        saveButton = null;
        cancelButton = null;
    }

    
    //--------------------------------------------------
    public void setPassword(String clearTextPassword) {
    	 
        try {
            // Stores the encrypted form; a strategy failure is rethrown as InvalidSchemaException.
            encryptedPassword = encryptionStrategy.encrypt(clearTextPassword);
          } catch (Exception e) {
       	     throw new InvalidSchemaException(e.getCause(),e.getMessage());
            }
    }
    
  //----------------------------------------------
    private void addToPolicyList() {

    	// Adds the name once, then sorts the stored Vector in place and shows it; the current type
    	// must already have a Vector in policyNamesMap.
    	Vector policyNames = (Vector)policyNamesMap.get(workingPolicyType);

    	if (!policyNames.contains(workingPolicyName)) {
        	policyNames.add(workingPolicyName);
        	policyNamesMap.put(workingPolicyType, policyNames);
        }
        
        Collections.sort(policyNames);
        policyNamesList.setListData(policyNames);
    }
    
    
    //--------------------------------------------
    private String commaSepNames(Vector data) {
        
        // Joins the names with commas and no trailing comma: a, b and c give a,b,c, and an empty
        // Vector gives an empty string.
        String names = "";
        
        for (int inx = 0; inx < data.size(); ) {
             names += data.get(inx);
             if (++inx < data.size()) {
                names += ",";           
             }
        }
        return names;
    }
    //-------------------------------------------------------------------------------------------
    public static boolean validate(String value) {
    	
        // Accepts every value.
        return true;
	}
    //-------------------------------------------------------------------------------------------
    public void setValue(Object value) {
        
        // The default lists the five known types, each with no names.
        if ("".equals(value)) {
        	value = "discovery:~assessment:~knownAccounts:~networkServices:~scanExclusion";
        }
        
        // Entries are split on ~ and each has the form type:names, with names split on commas and
        // trimmed. Example: discovery:a,b~assessment: maps discovery to [a, b] and assessment to
        // an empty Vector.
        StringTokenizer st = new StringTokenizer((String)value, "~");
        String line = "";
        Vector names;
        String allNames = "";
        String policyType = "";
        
        while (st.hasMoreTokens()) {
            line = st.nextToken().trim();
            StringTokenizer st1 = new StringTokenizer(line, ":");
            allNames = "";
            while (st1.hasMoreTokens()) {
                policyType = st1.nextToken().trim();
                if(st1.hasMoreTokens()) {
                    allNames = st1.nextToken().trim();
                }
            }
            StringTokenizer st2 = new StringTokenizer(allNames, ",");
            names = new Vector();
            
            while (st2.hasMoreTokens()) {
                names.add(st2.nextToken().trim());
            }
            
            // Each entry replaces any earlier list for the same type; types missing from the value
            // keep theirs.
            policyNamesMap.put(policyType, names);
        }
        
        // Refreshes the list for the type now selected.
        populatePolicyNames();
    }
    //-------------------------------------------------------------------------------------------
    public Object getValue() {
        
        String value = "";
        // Walks the types from the types file in HashMap order, which is not the file order,
        // writing type:names entries joined by ~. Each type must have an entry in policyNamesMap.
        // Example: discovery with a and b and assessment with none give discovery:a,b~assessment:
        // or the same two entries in the other order.
        Object[] keySet = (policyTypes.keySet()).toArray();
        PolicyInfoContainer container;
        String type;
        String commaSepNames;
        Vector names;
        
        for (int inx = 0; inx < keySet.length; ) {
            container = (PolicyInfoContainer)policyTypes.get(keySet[inx]);
            type = container.policyType;
            value += type + ":";
            names = (Vector)policyNamesMap.get(type);
            commaSepNames = commaSepNames(names);
            value += commaSepNames;
            if (++inx < policyTypes.size()) {
                value += "~";
            }
        }
        return(value);
    }
    //-------------------------------------------------------------------------------------------
    private class PolicyInfoContainer {
       
        /**
         * One line of the types file: the type key used in paths and in the value string, the
         * display name shown in the combo box, and the version and namespace passed to
         * PolicyDescriptor.
         */
        String policyType;
        String policyTypeDisplayName;
        String policyVersion;
        String policyNamespace;
    }
}
