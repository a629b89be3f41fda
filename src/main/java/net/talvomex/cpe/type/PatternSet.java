/*
 * Set of compiled patterns that accepts a string matching at least one pattern. An empty set
 * accepts everything.
 */
package net.talvomex.cpe.type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.schema.InvalidSchemaException;

import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

public class PatternSet implements Matchable
{
   private List patterns = new ArrayList(0);
   /**
    * One matcher is reused by every match call on this set.
    */
   private Perl5Matcher matcher = new Perl5Matcher();

   public void add(String pattern) throws InvalidSchemaException
   {
      // Throws InvalidSchemaException for a malformed pattern.
      patterns.add(PatternFactory.compile(pattern));
   }

   public boolean match(String toMatch)
   {
      if (patterns.isEmpty()) return true;
      for (Iterator it = patterns.iterator(); it.hasNext();)
      {
         if (matcher.matches(toMatch, (Perl5Pattern)it.next())) return true;
      }
      return false;
   }
}
