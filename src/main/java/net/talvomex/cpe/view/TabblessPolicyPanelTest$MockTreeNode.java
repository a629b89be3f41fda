/*
 * Test tree node that makes a mock policy element from its key, listens to that element's state,
 * and ignores any added error handlers or components.
 */
package net.talvomex.cpe.view;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.cpe.model.MockPolicyElement;

class MockTreeNode extends StateHandlingTreeNode implements
	PolicyElementControllerTreeNode
{
  private PolicyElementController panel = new MockPolicyElementController();

  public MockTreeNode( String key )
  {
    super( null );
    MockPolicyElement pe = new MockPolicyElement( null, key );
    pe.addStateHandler( this );
    // Replaces the field's default controller, so getAssociatedPolicyElementController returns one
    // that wraps the keyed element.
    panel = new MockPolicyElementController( pe );
  }

  public PolicyElementController getAssociatedPolicyElementController()
  {
    return panel;
  }

  protected void addErrorHandler( MutableTreeNode c )
  {
    // intentionally does nothing
  }

  public void add( GuiComponent component )
  {
    // intentionally does nothing
  }
}
