/*
 * Configures the shared traffic-rule table editor for packet filters: it passes three column
 * titles and a label to the base constructor, and supplies the adapter-column cell editor, the
 * default clauses for a new row and the src/dst wording that the address and port editors use.
 */
package net.talvomex.cpe.plugins;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

public class TrPacketFilterTypeComponent extends TrafficRuleTypeComponent {
  /**
   * Titles for the adapter, IP and datagram columns, in the same order as the three default
   * clauses returned by getDefaultClauses.
   */
  static final String pfColumnNames[] = 
  {
    resources.getString("label.pfAdapterClauseCol"), resources.getString("label.ipClauseCol"), 
    resources.getString("label.datagramClauseCol")
  };
  
  static final String pfTrLabel = resources.getString("label.packetFilter");
  
  public TrPacketFilterTypeComponent(TypeInstance typeInstance, ErrorTracker errorTracker)
  {
    super(typeInstance, errorTracker, pfColumnNames, pfTrLabel);
  }

  /* (non-Javadoc)
   * @see TrafficRuleTypeComponent#createAdapterClauseEditor(javax.swing.JTable)
   */
  protected void createAdapterClauseEditor(JTable pf_table) {
    JComboBox actionCB = new JComboBox();

    // The adapter cell is limited to these three direction choices; "any" is also the adapter
    // default below.
    actionCB.addItem("any");
    actionCB.addItem("inbound");
    actionCB.addItem("outbound");
  
    TableColumn actionColumn = pf_table.getColumnModel().getColumn(ADAPTERCLAUSECOL);
    actionColumn.setCellEditor(new DefaultCellEditor(actionCB));       
  }

  protected String[] getDefaultClauses()
  {
    String defaults[] =
      {"any","ip src addr any dst addr any",
      "proto any"};
    return defaults;
  }
  
  protected String getClauseEditorDestType() {
  	// Returns "dst", not "dest", which matches the keyword used in the default IP clause.
  	return new String("dst");
  }
  protected String getClauseEditorSrcType()
  {
    return new String("src");
  }
  
	protected String getDestAddrPanelLabel() {
		return resources.getString("label.destaddrs");
	}

	protected String getSrcAddrPanelLabel() {
		return resources.getString("label.srcaddrs");
	}

	protected String getDestPortPanelLabel() {
		return resources.getString("label.destports");
	}

	protected String getSrcPortPanelLabel() {
		return resources.getString("label.srcports");
	}

}
