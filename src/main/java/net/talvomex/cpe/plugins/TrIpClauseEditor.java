/*
 * Edits an IP clause as two address lists, source and destination, each shown in a ListButtonPanel
 * with add, edit, remove and not controls. Add and edit open a TrAddressEditor and change the list
 * only when that dialog returns OK. updateClauseText joins both lists, their not flags, the clause
 * type and the inherited source and destination keywords into clauseText through the parser;
 * clauseTextUpdated parses clauseText back and refills the lists. create must run first, because
 * both methods use the panels it builds.
 */
package net.talvomex.cpe.plugins;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class TrIpClauseEditor extends TrClauseEditor {

	  private ListButtonPanel srcAddressPanel;
	  private ListButtonPanel destAddressPanel;

	  private  Action addAddressAction;
	  private  Action editAddressAction;
	  private  Action removeAddressAction;

	  private TrafficRuleParser trParser;
	  
	public TrIpClauseEditor( )
	{
		super();
		trParser = new TrafficRuleParser();
		// Default clause type; clauseTextUpdated overwrites it with the type carried by the parsed
		// text.
		clauseType = new String("ip");
		// The panel labels start empty and are read once, when create builds the panels, so they
		// must be set before create to appear.
		srcPanelLabel = new String("");
		destPanelLabel = new String("");
	}
	public void create( )
	{
		editorTitle = resources.getString("label.ipClauseEditorTitle");
		setLayout(new BorderLayout( ));

		// source address table panel
	  Action addSrcAddrAction =
	  new AbstractAction(resources.getString("label.addButton")) {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
	      // Each action is bound to one panel, so the same handler methods serve both the source
	      // and the destination list.
	      handleAdd(srcAddressPanel);
	    }
	  };

	  Action editSrcAddrAction =
	    new AbstractAction(resources.getString("label.editButton")) {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
	      handleEdit(srcAddressPanel);
	    }
	  };

	  Action removeSrcAddrAction =
		new AbstractAction(resources.getString("label.removeButton")) {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
	      handleRemove(srcAddressPanel);
	    }
	  };

	  Action notSrcAction =
		new AbstractAction(resources.getString("label.notCheck")) {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
	      handleNotChange(srcAddressPanel);
	    }
	  };
	  
	  srcAddressPanel =
	    new ListButtonPanel(addSrcAddrAction,
	                            removeSrcAddrAction,
	                            editSrcAddrAction,
	      notSrcAction,
	                        srcPanelLabel);

	  add(srcAddressPanel, BorderLayout.CENTER);

	  // destination address table panel
	  Action addDestAddrAction =
	    new AbstractAction(resources.getString("label.addButton")) {
	      public void actionPerformed(java.awt.event.ActionEvent e) {
	        handleAdd(destAddressPanel);
	      }
	  };

	  Action editDestAddrAction =
	    new AbstractAction(resources.getString("label.editButton")) {
	      public void actionPerformed(java.awt.event.ActionEvent e) {
	        handleEdit(destAddressPanel);
	      }
	  };

	  Action removeDestAddrAction =
	    new AbstractAction(resources.getString("label.removeButton")) {
	      public void actionPerformed(java.awt.event.ActionEvent e) {
	        handleRemove(destAddressPanel);
	      }
	  };

	  Action notDestAction =
			new AbstractAction(resources.getString("label.notCheck")) {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
		      handleNotChange(destAddressPanel);
		    }
		  };
	  
	  destAddressPanel =
	    new ListButtonPanel(addDestAddrAction,
	                            removeDestAddrAction,
	                            editDestAddrAction,
	  		      notDestAction,	                        
	    destPanelLabel);

	  add(destAddressPanel, BorderLayout.SOUTH);		
	}

	private void handleNotChange(ListButtonPanel editorPanel) {
  }
	
	private void handleRemove(ListButtonPanel panel) {
		panel.removeSelectedItem();
	}
	private void handleEdit(ListButtonPanel panel) {
	    // A new editor is built for each edit and seeded with the text of the selected item.
	    TrAddressEditor addressEditor = new TrAddressEditor( );
	    addressEditor.create();
	    addressEditor.setText(panel.getSelectedItem());
	    // Only an OK result writes the edited text back over the selected item; any other result
	    // leaves the list unchanged.
	    int dialogSelection = addressEditor.showEditorValidate(null, panel);

	    if (dialogSelection == JOptionPane.OK_OPTION) {
	    	panel.setSelectedItem(addressEditor.getText());
	    }

  }
  
  private void handleAdd(ListButtonPanel panel) {
    TrAddressEditor addressEditor = new TrAddressEditor( );
    addressEditor.create();
    // Adding starts from empty text and appends to the list only when the dialog returns OK.
    addressEditor.setText("");
    int dialogSelection = addressEditor.showEditorValidate(null, panel);

    if (dialogSelection == JOptionPane.OK_OPTION) {
    	panel.addItem(addressEditor.getText());
    }
  }

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.plugins.TrClauseEditor#updateClauseText()
	 */
	protected void updateClauseText( ) {
    String srcExprs = srcAddressPanel.getItemsCsv();
    boolean srcNot = srcAddressPanel.getNot();
    String destExprs = destAddressPanel.getItemsCsv();
    boolean destNot = destAddressPanel.getNot();
    
    // srcType and destType come from the base class and go to the parser together with the
    // comma-separated items and the not flags of each side.
    clauseText = trParser.getIpClause(clauseType, srcExprs, srcType, srcNot,
  		  destExprs, destType, destNot);
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.plugins.TrClauseEditor#clauseTextUpdated()
	 */
	protected void clauseTextUpdated( ) {
    // Both lists are emptied first so entries from earlier text never mix with the newly parsed
    // ones.
    srcAddressPanel.removeAllItems();
    destAddressPanel.removeAllItems();
    
    TrParsedClause parsedClause = trParser.parseIpClause(clauseText);
    clauseType = parsedClause.clauseType;
    // A side is filled only when its parsed clause is non-empty; an empty side stays an empty list
    // and its not flag is left as it was.
    if ( parsedClause.srcClause.length () > 0 ) {
    	srcAddressPanel.setNot(parsedClause.srcNot);
    	srcAddressPanel.setItemsCsv(parsedClause.srcClause);
    }
    if ( parsedClause.destClause.length () > 0 ) {
    	destAddressPanel.setNot(parsedClause.destNot);
    	destAddressPanel.setItemsCsv(parsedClause.destClause);
    }
	}
}
