package net.talvomex.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over a collection that has only one element
 *
 */
public class OneElementIterator implements Iterator
{
  /**
   * May be null; it is returned as given.
   */
  private final Object theOneAndOnly;

  /**
   * Becomes false after the first next and is never reset.
   */
  private boolean hasNext = true;

  /**
   * Creates the iterator
   */
  public OneElementIterator(Object child)
  {
    theOneAndOnly = child;
  }

  /** @see java.util.Iterator#hasNext() */
  public boolean hasNext()
  {
    return hasNext;
  }

  /** @see java.util.Iterator#next() */
  public Object next()
  {
    if(hasNext)
    {
      hasNext = false;
      return theOneAndOnly;
    }
    else
      throw new NoSuchElementException();
  }

  /** @see java.util.Iterator#remove() */
  public void remove()
  {
    // The single element cannot be removed.
    throw new UnsupportedOperationException();
  }
}
