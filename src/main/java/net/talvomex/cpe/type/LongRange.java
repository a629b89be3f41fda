/*
 * Inclusive interval of long values, used both for numeric bounds and for string length limits.
 * Bounds are checked when the range is built. Bad schema bounds raise InvalidSchemaException,
 * while bad or out-of-range user input raises ValidationException with a localized message.
 */
package net.talvomex.cpe.type;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.InvalidSchemaException;

public class LongRange implements Range
{
   /**
    * Spans every long. RegExSimpleType starts with it, so a string with no length facets has no
    * length limit.
    */
   static public final LongRange LARGEST_RANGE = new LongRange(Long.MIN_VALUE, Long.MAX_VALUE);
   public final long min;
   public final long max;

   //-----------------------------------------------------------------
   public LongRange(String min, String max)
   {
      // Both bounds are parsed before the long constructor runs, so a non-numeric bound fails
      // before the order check.
      this(parseBound(min), parseBound(max));
   }

   //-----------------------------------------------------------------
   public LongRange(long min, long max)
   {
      this.min = min;
      this.max = max;
      // Bounds must not decrease. Equal bounds are allowed, so every range holds at
      // least one value.
      if (this.min > this.max)
         throw new InvalidSchemaException(I18n.getEx("BadSchema.BadNumberBound2",
                                                      Long.toString(this.min),
                                                      Long.toString(this.max)));
   }

   //---------------------------------------------------------------
   static private long parseBound(String bound)
   {
      try
      {
         return Long.parseLong(bound);
      }
      catch(NumberFormatException e) { throw new InvalidSchemaException(I18n.getEx("BadSchema.BadNumberBound1",e.getMessage())); }
   }

   /**
    * Unlike parseBound, a bad number here is a user input error, not a schema error.
    */
   protected long parseInput(String input) throws ValidationException
   {
      try
      {
         return Long.parseLong(input);
      }
      catch (NumberFormatException e)
      {
         throw new ValidationException(I18n.getEx("UI.Validate.NumberNotParsable",input));
      }
   }
   
   //---------------------------------------------------------------
   public void assertWithinRange(String value) throws ValidationException
   {
       assertWithinRange(parseInput(value));
   }
   
   public void assertStringLegnthWithinRange(String value) throws ValidationException
   {
      // The string's length is checked, not its content: with min 3 and max Long.MAX_VALUE, "ab"
      // has length 2 and gets the too-short message naming 3.
      if (isOutOfRange(value.length()))
      {
          String msg=null;
          // Long.MAX_VALUE stands for no upper length limit, so only the lower bound is reported.
          if(max==Long.MAX_VALUE){
              msg = I18n.getEx("UI.Validate.StringTooShort", Long.toString(min));
          }else{
              msg = I18n.getEx("UI.Validate.StringLengthOutOfBounds",Long.toString(min), Long.toString(max));
          }
          throw new ValidationException(msg);
      }
   }

   //---------------------------------------------------------------
   public void assertWithinRange(long value) throws ValidationException
   {
      if (isOutOfRange(value))
         throw new ValidationException(I18n.getEx("UI.Validate.BoundedNumberOutOfBounds",
                                Long.toString(min),Long.toString(max)));
   }

   private boolean isOutOfRange(long value)
   {
      return value < min || value > max;
   }

   //---------------------------------------------------------------
   public double size()
   {
      // Computed in double, so the result is the distance between the bounds, one less than the
      // count: 1..5 gives 4.0.
      return (double)max - min;
   }
   
   //---------------------------------------------------------------
   public List getValues()
   {
      List r = new ArrayList((int)size());
      // The loop runs up to size inclusive, so 1..5 yields the five strings "1" to "5". Every
      // value is stored, so the cost grows with the range.
      for (long i = 0; i <= size(); i++)
         r.add(Long.toString(min+i));
      return r;
   }
   
   public long getMin()
   {
      return min;
   }

   public long getMax()
   {
      return max;
   }
}
