package net.talvomex.cml.ESPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class FilelistTypeComponent extends TypeComponent implements ActionListener 
	{
	private JComboBox fileList;
	String type = ""; 
	static final String NO_FILE_SELECTED = "-------";
	/**
	 * The selected value of this instance of the component.
	 */
	String selectedItem;
	private static final String LMI_POLICY_MANAGEMENT_FILE = "lmiPolicyManagement1_0.xml";
	private TypeInstance relatedInstance;

	public FilelistTypeComponent(TypeInstance instance, ErrorTracker errorTracker) 
		{
		super(instance, errorTracker);
		this.relatedInstance = instance;
		}

	public void dispose()
		{
		super.dispose();
		}
	
	protected void createComponent()
		{
		JPanel mainPanel = getPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		addContentPanel(mainPanel);
		// Runs after populateList, which sets the selection to the placeholder, so the instance's
		// stored value replaces it.
		this.setValue(relatedInstance.getValue());
		
		fileList.addFocusListener((FocusListener)getValidationListener());
		}

	private void addContentPanel(JPanel mainPanel) 
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		fileList = new JComboBox();
		populateList();
		fileList.addActionListener(this);
		panel.add(fileList);
		mainPanel.add(panel);
	}
	
	/**
	 * this method will populate the dropdown list with lMI policy management xml's entry based on the filetype type 
	 */
	@SuppressWarnings("unchecked")
	private void populateList()
	{
		// The policy attribute name is the key looked up in the PolicyViewer entries.
		String filetype = relatedInstance.getPolicyDomAttribute().getName();
		try
		{
			InputStream is = relatedInstance.getContext().loadSupportDocument(LMI_POLICY_MANAGEMENT_FILE, new Object[] {LMI_POLICY_MANAGEMENT_FILE, ""});
			SAXBuilder builder = new SAXBuilder();
			Document doc;
			try
			{
				doc = builder.build(is);
			}
			finally
			{
				is.close();
			}
			// Reads only the first child of the root and then that child's first child; any later
			// entries are ignored.
			Element element = (Element)doc.getRootElement().getChildren().get(0);	// get Filetype
			element = (Element)element.getChildren().get(0);	// get Filetype/type
			// Holds "~"-separated entries of the form filetype:file1,file2. An empty attribute
			// leaves the drop-down with no items at all, not even the placeholder.
			String value = element.getAttributeValue("PolicyViewer");
			if (!value.equals(""))
			{
				String filelist = getFilelist(value, filetype);
				StringTokenizer token = new StringTokenizer(filelist, ",");
				// The placeholder is always the first item, ahead of the listed files.
				selectedItem = NO_FILE_SELECTED;
				fileList.addItem(selectedItem);
				while (token.hasMoreElements())
					fileList.addItem(token.nextToken());
			}
		}
		catch (IOException e)
		{
			// On a read or parse failure, the error is shown in a dialog and the list stays empty.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "loadPolicyTypesFile", JOptionPane.ERROR_MESSAGE);
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "loadPolicyTypesFile", JOptionPane.ERROR_MESSAGE);
		}

	}
	
	// parse the lmiPolicyManagement file
	private String getFilelist(String value, String filetype)
	{
		// tokenize the value using "~" delimiter
		StringTokenizer entryToken = new StringTokenizer(value, "~");
		// Example: value "a:x,y~b:z" with filetype "b" returns "z". The first match wins. A
		// matching entry with nothing after ":", or no match at all, returns "".
		int totalCount = entryToken.countTokens(); 
		// loop through the entry elements in the xml file to find a match
		// return empty string if found is false
		for (int inx = 0; inx < totalCount; inx++)
		{
			// tokenize the entry using ":" delimiter
			String currentToken = entryToken.nextToken();
			StringTokenizer token = new StringTokenizer(currentToken, ":");
			// check if the token has another element
			if (token.hasMoreTokens())
			{
				String foundFileType = token.nextToken();
				// check if the filetype found matches the current filetype
				if (foundFileType.equals(filetype))
				{
					// return the appropriate list if a match is found
					if (token.hasMoreTokens())
						return token.nextToken();
					else
						return "";	// return an empty list if token is empty
				}
			}
		}
		return "";
	}

	public void actionPerformed(ActionEvent ae)
	{
		// JComboBox uses this command for selection changes; other commands are ignored.
		if (ae.getActionCommand().equals("comboBoxChanged"))
		{
			this.setValue(fileList.getSelectedItem());
			// Pushes the new selection to the model right away instead of waiting for focus loss.
			this.relatedInstance.getValidationListener().syncModelAndGui();
		}
	}

	public void setValue(Object value)
		{
		selectedItem = (String)value;
		fileList.setSelectedItem(value);
		}

	public Object getValue()
		{
		return selectedItem;
		}	

	}
