/*
 * Configures the shared traffic-rule table editor for event filters: it passes three column titles
 * and a label to the base constructor, and supplies what the base asks for, namely the
 * adapter-column cell editor, the default clauses for a new row and the intruder/victim wording
 * used by the address and port editors.
 */
package net.talvomex.cpe.plugins;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

public class TrEventFilterTypeComponent extends TrafficRuleTypeComponent {

  /**
   * Titles for the adapter, IP and datagram columns, in the same order as the three default
   * clauses returned by getDefaultClauses.
   */
  private static final String efColumnNames[] = 
  {
    resources.getString("label.efAdapterClauseCol"), resources.getString("label.ipClauseCol"), 
    resources.getString("label.datagramClauseCol")
  };
  
  private static final String efTrLabel = resources.getString("label.eventFilter");

  public TrEventFilterTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker)
  {
    super(typeInstance, errorTracker, efColumnNames, efTrLabel);    
  }

  /* (non-Javadoc)
   * @see TrafficRuleTypeComponent#createAdapterClauseEditor(javax.swing.JTable)
   */
  protected void createAdapterClauseEditor(JTable ef_table) {
    JComboBox actionCB = new JComboBox();

    // The empty item and "not" are the only choices, so an adapter cell holds either nothing or a
    // negation; the empty string is also the adapter default below.
    actionCB.addItem("");
    actionCB.addItem("not");
  
    TableColumn actionColumn = ef_table.getColumnModel().getColumn(ADAPTERCLAUSECOL);
    actionColumn.setCellEditor(new DefaultCellEditor(actionCB));       
  }
  
  protected String[] getDefaultClauses()
  {
    // The IP default uses the same "intruder" and "victim" keywords that the two type getters
    // below return.
    String defaults[] =
      {"","ip intruder addr any victim addr any",
      "proto any"};
    return defaults;
  }

  protected String getClauseEditorDestType() {
    return "victim";
  }
  protected String getClauseEditorSrcType()
  {
    return "intruder";
  }
  protected String getDestAddrPanelLabel() {
    return resources.getString("label.victimaddrs");
  }

  protected String getSrcAddrPanelLabel() {
    return resources.getString("label.intruderaddrs");
  }

  protected String getDestPortPanelLabel() {
    return resources.getString("label.victimports");
  }

  protected String getSrcPortPanelLabel() {
    return resources.getString("label.intruderports");
  }

}
