/*
 * Edits one numeric expression as any value, a single value or a start-end range, chosen with
 * three grouped radio buttons. create calls createPanel, which builds the widgets and must run
 * before clauseTextUpdated or validateContents, since both read them. The shared TrParsedExpr
 * holds the chosen kind: button actions set it, updateClauseText fills its values from the text
 * fields and has the parser render clauseText, and clauseTextUpdated parses clauseText back into
 * it and mirrors the result in the widgets. The bound and the three button captions are read only
 * while the panel is being built.
 */
package net.talvomex.cpe.plugins;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.util.MaxUnsignedIntDocument;

public class TrExpressionEditor extends TrClauseEditor {
	private JTextField       singleVal;
	private JTextField       startRange;
	private JTextField       endRange;
	private JLabel           dashLabel;
	private JPanel           ipPanel;
	private JPanel           rngPanel;
	private JPanel           maskPanel;
	
	private  Action          anyAction;
	private  Action          singleValAction;
	private  Action          rangeAction;

	private JRadioButton    anyButton;
	private JRadioButton    singleButton;
	private JRadioButton    rngButton;
	
	private TrafficRuleParser trParser;
	/**
	 * Current kind and values; clauseTextUpdated replaces this object rather than changing it.
	 */
	private TrParsedExpr      exprs;
	
	/**
	 * Passed to each field's MaxUnsignedIntDocument when createPanel runs, so setMaxValue must be
	 * called before create for the bound to reach the fields.
	 */
	private int maxValue = 65535;
	
	/**
	 * Button captions are copied into the actions when createPanel runs, so their setters only
	 * take effect if called before create.
	 */
	private String lblAnyValue = new String("");
	private String lblSingleValue   = new String("");
	private String lblRangeValue   = new String("");

	public TrExpressionEditor( )
	{
		super();
		super.editorTitle = new String("");
		trParser = new TrafficRuleParser( );		
		exprs = new TrParsedExpr();
	}

	public void createPanel( )
	{
		GridBagLayout gridbag = new GridBagLayout();
		this.setLayout(gridbag);

	  GridBagConstraints c = new GridBagConstraints();
	  c.fill = GridBagConstraints.BOTH;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;

    anyAction = new AbstractAction(lblAnyValue) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				handleAny();
			}
		};

		anyButton = new JRadioButton(anyAction);
		// Any is the initial choice; the text fields keep their default enabled state until an
		// action or clauseTextUpdated calls one of the enable methods.
		anyButton.setSelected(true);

    singleValAction = new AbstractAction(lblSingleValue) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				handleSingle();
			}
		};
		
		singleButton    = new JRadioButton(singleValAction);
		singleVal = new JTextField(6);
	
		MaxUnsignedIntDocument singleValDoc = new MaxUnsignedIntDocument(maxValue);
		singleVal.setDocument(singleValDoc);

		/*
		 * Single value panel
		 */
    ipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    ipPanel.add(singleVal);

    rangeAction = new AbstractAction(lblRangeValue) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				handleRange();
			}
		};

    rngButton = new JRadioButton(rangeAction);
		startRange = new JTextField(6);

		MaxUnsignedIntDocument startDoc = new MaxUnsignedIntDocument(maxValue);
		startRange.setDocument(startDoc);

    dashLabel = new JLabel("-");
		endRange = new JTextField(6);

		MaxUnsignedIntDocument endDoc = new MaxUnsignedIntDocument(maxValue);
		endRange.setDocument(endDoc);

    rngPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    rngPanel.add(startRange);
    rngPanel.add(dashLabel);
    rngPanel.add(endRange);

    // Grouping makes the three buttons exclusive, so only one kind can be selected at a time.
    ButtonGroup group = new ButtonGroup();
    group.add(anyButton);
    group.add(rngButton);
    group.add(singleButton);
    
    // Each widget gets its own grid row, giving top to bottom: any button, single button, single
    // field, range button, range fields.
    c.gridy = 1;
    gridbag.setConstraints(anyButton, c);
	  add(anyButton);
	  
    c.gridy = 2;
    gridbag.setConstraints(singleButton, c);
	  add(singleButton);
	  
    c.gridy = 3;
    gridbag.setConstraints(ipPanel, c);
	  add(ipPanel);

    c.gridy = 4;
    gridbag.setConstraints(rngButton, c);
	  add(rngButton);
	  
    c.gridy = 5;
    gridbag.setConstraints(rngPanel, c);
	  add(rngPanel);
	}
	
	private void enableSymbol( ) {
		singleVal.setEnabled(false);
	  startRange.setEnabled(false);
	  endRange.setEnabled(false);	  
		singleVal.setEditable(false);
		startRange.setEditable(false);
		endRange.setEditable(false);
	}

	/**
	 * Each handle method records the kind in exprs first and then enables only the fields that
	 * kind uses, so updateClauseText and validateContents act on the same choice the buttons show.
	 */
	private void handleRange( ) {
		exprs.ExprType = TrafficRuleParser.EXPRRANGE;
		enableRange();
	}
	private void enableRange( ) {
		singleVal.setEnabled(false);
	  startRange.setEnabled(true);
	  endRange.setEnabled(true);	  
		singleVal.setEditable(false);
		startRange.setEditable(true);
		endRange.setEditable(true);
	}

	private void handleSingle( ) {
		exprs.ExprType = TrafficRuleParser.EXPRSINGLE;
		enableSingle();
	}
	private void enableSingle( ) {
		singleVal.setEnabled(true);
	  startRange.setEnabled(false);
	  endRange.setEnabled(false);	  
		singleVal.setEditable(true);
		startRange.setEditable(false);
		endRange.setEditable(false);
	}

	private void handleAny( ) {
		exprs.ExprType = TrafficRuleParser.EXPRANY;
		enableAny();
	}
	private void enableAny( ) {
		singleVal.setEnabled(false);
	  startRange.setEnabled(false);
	  endRange.setEnabled(false);	  
		singleVal.setEditable(false);
		startRange.setEditable(false);
		endRange.setEditable(false);
	}

	/* (non-Javadoc)
   * @see net.talvomex.cpe.plugins.TrClauseEditor#create()
   */
  public void create( )
  {
  	createPanel();
  }
  
  protected void updateClauseText( )
  {
  	// Only the fields that belong to the current kind are copied; for any nothing is read and
  	// exprs keeps its previous val1 and val2.
  	switch (exprs.ExprType)
  	{
  	case TrafficRuleParser.EXPRANY:
  		break;
  	case TrafficRuleParser.EXPRSINGLE:
  		exprs.val1 = singleVal.getText();
  		break;
  	case TrafficRuleParser.EXPRRANGE:
  		exprs.val1 = startRange.getText ();
  		exprs.val2 = endRange.getText();
  		break;
  	}
  	
  	// Turning the kind and values into text is left to the parser, which receives the whole
  	// TrParsedExpr.
  	clauseText = trParser.getExpr(exprs);
  }

  // show clause text in the gui...
  protected void clauseTextUpdated( ) {
  	// Replacing exprs here makes the parsed kind the current one for later updateClauseText and
  	// validateContents calls.
  	exprs = trParser.parseExpr(clauseText);
   	switch (exprs.ExprType)
  	{
  	case TrafficRuleParser.EXPRANY:
  		// setSelected does not fire the button's action, so the matching enable method is called
  		// explicitly to put the fields into the right state.
  		anyButton.setSelected(true);;
      enableAny();
  		break;
  	case TrafficRuleParser.EXPRSINGLE:
      singleButton.setSelected(true);;
  		singleVal.setText(exprs.val1);
      enableSingle();
  		break;
  	case TrafficRuleParser.EXPRRANGE:
    	rngButton.setSelected(true);;
  		startRange.setText(exprs.val1);
  		endRange.setText(exprs.val2);
      enableRange();
  		break;
  	}
  }

  public int getMaxValue() {
		return maxValue;
	}
	
	public void setMaxValue( int maxValue ) {
		this.maxValue = maxValue;
	}
	/**
	 * @return Returns the lblRangeValue.
	 */
	public String getLblRangeValue() {
		return lblRangeValue;
	}
	/**
	 * @return Returns the lblSingleValue.
	 */
	public String getLblSingleValue() {
		return lblSingleValue;
	}
	/**
	 * @param lblRangeValue The lblRangeValue to set.
	 */
	public void setLblRangeValue(String lblRangeValue) {
		this.lblRangeValue = lblRangeValue;
	}
	/**
	 * @param lblSingleValue The lblSingleValue to set.
	 */
	public void setLblSingleValue(String lblSingleValue) {
		this.lblSingleValue = lblSingleValue;
	}
	/**
	 * @return Returns the lblAnyValue.
	 */
	public String getLblAnyValue() {
		return lblAnyValue;
	}
	/**
	 * @param lblAnyValue The lblAnyValue to set.
	 */
	public void setLblAnyValue(String lblAnyValue) {
		this.lblAnyValue = lblAnyValue;
	}



	protected boolean validateContents( )
  {
  	// Starts false and becomes true only when the current kind passes its checks; any always
  	// passes.
  	boolean bRet = false;

  	switch (exprs.ExprType)
		{
  	case TrafficRuleParser.EXPRANY:
  		bRet = true;
  		break;
  	case TrafficRuleParser.EXPRSINGLE:
  		// For a single value only non-empty text is checked here; an empty field shows an error
  		// dialog and returns false.
  		if ( singleVal.getText().length () > 0 )
  			bRet = true;
  		else
  		{
          JOptionPane.showMessageDialog(null,
              resources.getString("error.msg.badSingleValue"), 
              resources.getString("label.expressionError"),
                    JOptionPane.ERROR_MESSAGE);  		  
  		}
  		break;
  	case TrafficRuleParser.EXPRRANGE:
  		{
				boolean bStartValid = true;
				boolean bEndValid = true;;
				boolean bRangeValid = true;
				// Missing start and missing end are tracked separately so the message can say
				// which end is absent.
				if ( startRange.getText().length () <= 0 )
				{
					bStartValid = false;
					bRet = false;
				}
				if ( endRange.getText().length () <= 0 )
				{
					bEndValid = false;
					bRet = false;
				}
				
				// The numeric comparison runs only when both ends have text; for example start 10
				// and end 5 gives start > end, so bRangeValid becomes false, while an equal pair
				// such as 7 and 7 is accepted.
				if ( bStartValid && bEndValid )
				{
					int start = Integer.parseInt(startRange.getText());
				  int end   = Integer.parseInt(endRange.getText());
				  if ( start > end )
				  {
				  	bRangeValid = false;
				  }
				}
				
				String Msg = new String("");
				// Messages are chosen in priority order: both ends missing, start missing, end
				// missing, then a reversed range; only the first that applies is shown.
				if ( !(bStartValid) && !(bEndValid ) )
				{
					Msg = resources.getString("error.msg.badStartEndRange");
				}
				else
				if ( !(bStartValid) )
				{
					Msg = resources.getString("error.msg.badStartRange");
				}
				else
				if ( !(bEndValid) )
				{
					Msg = resources.getString("error.msg.badEndRange");
				}
				else
				if ( !(bRangeValid) )
				{
					Msg = resources.getString("error.msg.badRange");
				}
				
				// An empty message means every range check passed, which is the only path that
				// sets bRet true for a range.
				if ( Msg.length() > 0 )
				{
		        JOptionPane.showMessageDialog(null,
		            Msg, 
		            resources.getString("label.expressionError"),
		                  JOptionPane.ERROR_MESSAGE);  		  
				}
				else
					bRet = true;
   		}
  		break;
		}
		
		return bRet;
  }
}
