/*
 * Compiles schema regular expressions into whole-string Perl5 patterns and caches them by source
 * text.
 */
package net.talvomex.cpe.type;

import java.util.WeakHashMap;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.InvalidSchemaException;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;

public class PatternFactory
{
   private static Perl5Compiler compiler = new Perl5Compiler();
   /**
    * Weak keys let unused entries be dropped; a dropped pattern is recompiled on the next request.
    */
   static WeakHashMap allPatterns = new WeakHashMap(30);

   public static Pattern compile(String pattern)
   {
	  Pattern rv = (Pattern) allPatterns.get(pattern);
	  if (rv == null)
	  {
		  try
		  {
		     // Anchoring forces a full-string match: "a+" matches "aaa" but not "baa".
		     rv = compiler.compile("^" + pattern + '$');
		     allPatterns.put(pattern, rv);
		  }
		  catch (MalformedPatternException e)
		  {
		     throw new InvalidSchemaException(I18n.getEx("BadSchema.BadPattern",pattern,e.getMessage()));
		  }      
	  }
      return rv;        
   }
}
