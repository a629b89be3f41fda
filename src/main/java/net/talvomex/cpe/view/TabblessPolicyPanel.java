/*
 * Shows a policy element panel as one scrollable view while still implementing the tabbed-panel
 * interface, so it can be used wherever that interface is expected. Both component getters return
 * the panel itself. The tab-selection methods accept a GUID or an index but change nothing,
 * because there are no tabs to select.
 */
package net.talvomex.cpe.view;

import java.awt.Component;

import javax.swing.tree.TreeModel;

import net.talvomex.cpe.model.Policy;

/**
 * A <code>TabbedPolicyPanelInterface</code> implementation that displays
 * its content without any tabs.
 */
public class TabblessPolicyPanel extends PolicyElementTabPanel
  implements TabbedPolicyPanelInterface
{
  public TabblessPolicyPanel( PolicyElementController p_panel,
    TreeModel p_treeModel, Policy policy )
  {
    super( p_panel );
    setName( "TabbedPolicyPanel" );
    getVerticalScrollBar().setUnitIncrement( SwingUtils.FASTER_SCROLLBAR_INCREMENT );
    setupErrorHandler( p_treeModel, policy );
  }

  private void setupErrorHandler( TreeModel p_treeModel, Policy policy )
  {
    // The tree model's root must be a StateHandlingTreeNode, because any other root type makes
    // this cast, and so construction, fail with a ClassCastException.
    StateHandlingTreeNode rootNode =
      ( StateHandlingTreeNode )p_treeModel.getRoot();
  }

  /////////////////////////////////////////////////////////////
  // TabbedPolicyPanelInterface methods
  // tabless implementations
  /////////////////////////////////////////////////////////////
  public java.awt.Component getComponent()
  {
    return this;
  }

  public java.awt.Component getSelectedComponent()
  {
    return this;
  }

  public void setSelectedTab( String guid )
  {
  }

  public void setSelectedIndex( int index )
  {
  }
}
