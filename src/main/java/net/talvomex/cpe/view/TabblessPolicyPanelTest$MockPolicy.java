/*
 * Test policy that registers with the enclosing test's state handler when built, and reports
 * itself invalid only while the last state map passed in held an "error" key.
 */
package net.talvomex.cpe.view;

import java.util.Map;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;

class MockPolicy extends Policy
{
  private boolean valid = true;

  public MockPolicy( TabblessPolicyPanelTest outer )
  {
    outer.getStateHandler().addStateHandler( this );
  }

  public void setStates( Map states, PolicyElement element )
  {
    if ( states.containsKey("error"))
    {
      valid = false;
    }
    else
    {
      valid = true;
    }
  }

  public boolean isValid()
  {
    return valid;
  }

}
