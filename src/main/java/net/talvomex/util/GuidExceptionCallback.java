package net.talvomex.util;

import java.security.NoSuchAlgorithmException;

/**
 * Does nothing by default; subclass it to react when the digest algorithm is missing.
 */
public class GuidExceptionCallback
{
  public GuidExceptionCallback()
  {
  }
  
  /**
   * Callback that gets called by Guid object in the event of a NoSuchAlgorithmException
   * @param e the NoSuchAlgorithmException exception
   */
  public void callback( NoSuchAlgorithmException e )
  {
  }
  
}
