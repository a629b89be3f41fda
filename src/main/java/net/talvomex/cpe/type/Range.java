/*
 * Bounded set of long values that can check, measure and list its members.
 */
package net.talvomex.cpe.type;

import java.util.List;

public interface Range
{
   double size();
   List getValues();
   void assertWithinRange(String number) throws ValidationException;
   long getMin();
   long getMax();
   
}
