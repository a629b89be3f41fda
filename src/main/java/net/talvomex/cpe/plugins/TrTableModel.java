/*
 * Table model for a traffic rule, with one row per statement split by the parser into clause
 * columns, and rebuilt into a single rule string from all rows.
 */
package net.talvomex.cpe.plugins;

import java.util.Vector;

/**
 * traffic rule model that extends the vector table model.
 *
 */
public class TrTableModel extends VectorTableModel {
	private TrafficRuleParser trParser;
	
  public TrTableModel(String columnNames[]) {
  	super(columnNames);
  	trParser = new TrafficRuleParser();
  }

 
  protected void rowUpdated(int rowNum)
  {
    // Columns 1 and 2 hold the IP and datagram clauses; a row is removed only when both are empty,
    // whatever its adapter column holds.
    String ipClause = (String) getValueAt( rowNum, 1);
    String datagramClause = (String) getValueAt( rowNum, 2);
    if ( ipClause.length () == 0 && datagramClause.length () == 0 )
    {
      removeRow(rowNum);
    }
  }
    
  public void setRule( String s )
  {
    Vector v = trParser.parseRuleIntoStmts( s );
      
    // Parsed rows are appended after any existing rows; nothing is cleared first.
    for ( int i = 0; i < v.size (); i++ )
    {
      String stmt     = (String) v.get(i);
      String[] clause = trParser.parseStmtIntoClauses(stmt);
    	appendRow(clause);
    }
  }
  
  public String getRule( ) {
    return trParser.getRule(rows);
  }
}
