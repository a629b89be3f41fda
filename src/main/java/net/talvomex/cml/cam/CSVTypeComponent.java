/*
 * Edits a value by picking a check name from a sortable table of checks read from the "checks.csv"
 * support document. createComponent reads the rows, builds the table inside an option-pane dialog
 * opened by the "..." button, and shows the chosen name in a label; it must run before setValue or
 * getValue, which use the table it creates. setValue selects the row whose name matches, and
 * getValue returns the selected name and records its id in selectedCheckId. Clicking a name opens
 * a help page named after it.
 */
package net.talvomex.cml.cam;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.talvomex.cpe.api.dom.PolicyDomPolicy;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.BrowserUtils;
import net.talvomex.cpe.view.ErrorTracker;

public class CSVTypeComponent extends TypeComponent {

    protected JTable table;
    private JDialog listControlDialog;
    private JLabel checkNameLabel;
    /**
     * Filled by ReadRecords and then handed with columnNames to the table model, so reading has to
     * happen before the model is built.
     */
    private Vector<Vector<String> > rowData = new Vector<Vector<String> >();
    private Vector<String> columnNames = new Vector<String>();
    private TypeInstance m_TypeInstance;
    /**
     * Set by getValue to the column 2 id of the selected row; it stays null until a row has been
     * selected and read.
     */
    String selectedCheckId = null;
    protected PolicyDomPolicy _policy;
    private static final String helpTopicURLSuffix = ".htm";
    protected long AddButtonRefCount = 0; 
    
    public CSVTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker) {
        super (typeInstance, errorTracker);
        m_TypeInstance = typeInstance;
        // Column order must match the fields ReadRecords puts in each row: name from field 3, risk
        // from field 12, id from field 0.
        columnNames.add("Check Name");
        columnNames.add("X-Force Assigned Risk");
        columnNames.add("CheckId");
    }
    
    protected void createComponent()
    {
        getPanel().setLayout(new BoxLayout(getPanel(), BoxLayout.X_AXIS));

        // Read CSV file and Record Count
        ReadRecords();
 
        // Create sortable table model
        TableSorter sorter = new TableSorter(new DefaultTableModel(rowData,columnNames) );
        // initialize table
        table = new JTable( sorter );
		// Single selection because the label, setValue and getValue each work with one selected
		// row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel panel = new JPanel();
        checkNameLabel = new JLabel("Select an event name");
        JButton button = new JButton("...");
        
        JScrollPane sp = new JScrollPane(table);

        final JOptionPane optionPane = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE);
        		
        // dialog for choosing an event name
		listControlDialog  = optionPane.createDialog(null, "Select event name");
		listControlDialog.setContentPane(optionPane);
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {				
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getSource() != optionPane)
				return;
                    // The option pane sets its "value" property when the user closes it; only
                    // then, and only if a row is selected, the column 0 name of that view row goes
                    // to the label and the dialog is disposed.
                    if(e.getPropertyName().equalsIgnoreCase("value") && (table.getSelectedRow() >= 0)) {
                        checkNameLabel.setText((String) table.getValueAt(table.getSelectedRow(), 0));
						checkNameLabel.repaint();
                        listControlDialog.dispose();
                    }
                }                             
        });
  		//Add button
        button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
   	            // Counts how many times the button has opened the dialog.
   	            AddButtonRefCount++;
                listControlDialog.pack();
                listControlDialog.setVisible(true);

              }
        });

		// add label and button to panel & panel to main
        panel.add(checkNameLabel);	    
		panel.add(button);

        sorter.setTableHeader(table.getTableHeader());
        table.addFocusListener( (FocusListener)getValidationListener());
        // Column reordering stays off because the mouse listener, the renderer and getValue take
        // view column 0 as the name column.
        table.getTableHeader().setReorderingAllowed(false);
        
        // Launch web browser when event name is clicked
    	table.addMouseListener(new MouseAdapter() {								
    		public void mouseClicked(MouseEvent e) {
				
				JTable theTable = (JTable)e.getSource();
                // Only clicks in the name column open help; a name "Foo" opens "Foo.htm". An
                // IOException from the browser is printed, not passed on.
                if (theTable.getSelectedColumn() == 0)
                {
                    String eventName = (String) theTable.getValueAt(theTable.getSelectedRow(),
                        theTable.getSelectedColumn());
                	String urlString = eventName + helpTopicURLSuffix;
					                        	
		    		try{
	    		 		BrowserUtils.openExternalLink(urlString);
				    }catch(IOException ioE){
		    		    ioE.printStackTrace();
					};
                }
      		}
    	});
					        
        // Set cell renderer for column 0, which allows click to launch web browser
        table.getColumnModel().getColumn(0).
        setCellRenderer(sorter.new HyperLinkCellRenderer(table.
        getDefaultRenderer(table.getModel().getColumnClass(0))));

		getPanel().add(panel);
    }
    
    public void setValue(Object value)
    {        
        int selectedRow = 0;
        boolean rowFound = false;
        
        // The model is the sorter wrapped around the data, so index is a view row and can go
        // straight to setRowSelectionInterval.
        TableModel theModel = table.getModel();
        
        int numOfRows = theModel.getRowCount();
        for (int index = 0; index < numOfRows; index++)
        {
            String aValue = (String) theModel.getValueAt(index,0);
            // Matching ignores case and the loop does not stop, so the last matching row wins;
            // with no match, or a null value, selection and label stay as they were.
            if (aValue.equalsIgnoreCase((String)value))
            {
                selectedRow = index;
                rowFound = true;
            }
        }
        
		if(rowFound == true)
		{
			table.setRowSelectionInterval(selectedRow, selectedRow);
			checkNameLabel.setText((String) value);
		}
    }
    
    public Object getValue()
    {
		if(table.getSelectedRow() >= 0)
		{
           // The id is read through the same sorter model, so it comes from the selected view row.
           selectedCheckId = (String) table.getModel().getValueAt(table.getSelectedRow(),2);
           return table.getValueAt(table.getSelectedRow(),0);
		}
		else
		{
			return null;
		}	   
	}

    /*
     * Get data from CSV and Read in the data from the CSV file  
     */
    private int ReadRecords()
    {
        int iCount = 0;
        InputStream is = null;
        try {
            is =  m_TypeInstance.getContext().loadSupportDocument("checks.csv", new Object[]{ "checks.csv", "" });
            InputStreamReader csvFile = new InputStreamReader(is);
            BufferedReader br = new BufferedReader (csvFile);
    		CsvRecord rec = CsvReader.CsvRecordRead(br);
    		while (rec != null) 
    		{
                // Each row holds field 3, field 12 and field 0 in that order, matching the column
                // names.
                Vector <String> v = new Vector<String>();
                v.add(rec.CsvRecordField(3));		 
                v.add(rec.CsvRecordField(12));		 
                v.add(rec.CsvRecordField(0));
                rec = CsvReader.CsvRecordRead(br);
                rowData.add(v);
                iCount++;
    		}
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return iCount;
    }    
}
