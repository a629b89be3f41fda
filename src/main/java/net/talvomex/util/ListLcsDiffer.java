/*
 * Supplies the sizes and elements of two lists through the protected length and value methods,
 * with the from list as X and the to list as Y, so the inherited subsequence logic can work on
 * lists.
 */
package net.talvomex.util;

import java.util.Comparator;
import java.util.List;

/**
 * Longest common subsequence of two lists.
 */
public class ListLcsDiffer extends LongestCommonSubsequence
{
  /**
   * Both lists are held by reference; later changes to them are seen by this object.
   */
  private List x;
  private List y;


  //-------------------------------------------------------------------------
  // constructor
  //-------------------------------------------------------------------------
  public ListLcsDiffer(List from, List to)
  {
    // Passes a null comparator; how null is treated is up to the base class.
    this(from, to, null);
  }

  public ListLcsDiffer(List from, List to, Comparator comparator)
  {
    super(comparator);

    x = from;
    y = to;
  }

  //-------------------------------------------------------------------------
  // protected methods
  //-------------------------------------------------------------------------
  protected int lengthOfY() { return y.size(); }

  protected int lengthOfX() { return x.size(); }

  /**
   * The index must be in 0 to size minus 1, or List.get throws IndexOutOfBoundsException.
   */
  protected Object valueOfX(int index) { return x.get(index); }

  protected Object valueOfY(int index) { return y.get(index); }
}
