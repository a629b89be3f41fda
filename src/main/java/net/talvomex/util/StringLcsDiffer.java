/*
 * Runs the inherited longest-common-subsequence logic over two strings, character by character. It
 * supplies the lengths and boxed Character values through the protected hooks, then turns the
 * resulting diff entries into text.
 */
package net.talvomex.util;

import java.util.Iterator;
import java.util.List;

/**
 * StringLcsDiffer enhances the LongestCommonSubsequence class by providing vanilla string diffs.
 */

public class StringLcsDiffer extends LongestCommonSubsequence
{
   private String x;

   private String y;

   public
   StringLcsDiffer(String from, String to)
   {
      // Passes null to the base constructor; the sequences come instead from the overridden
      // lengthOfX, lengthOfY, valueOfX and valueOfY.
      super(null);
      this.x = from;
      this.y = to;
   }

   protected int lengthOfY()
   {
      return y.length();
   }

   protected int lengthOfX()
   {
      return x.length();
   }

   protected Object valueOfX(int index)
   {
      return new Character(x.charAt(index));
   }

   protected Object valueOfY(int index)
   {
      return new Character(y.charAt(index));
   }

   public String
   getDiff()
   {
      StringBuffer buf = new StringBuffer();
      List diffList = diff();
      Iterator it = diffList.iterator();
      while (it.hasNext())
      {
         DiffEntry entry = (DiffEntry)it.next();
         // Each entry goes on its own line: type 1 is prefixed with " + ", type -1 with " - ", and
         // any other type is written bare.
         switch (entry.getType())
         {
         case 1:
            buf.append(" + "+entry.getValue()+"\n");
            break;
         case -1:
            buf.append(" - "+entry.getValue()+"\n");
            break;
         default:
            buf.append(entry.getValue()+"\n");
            break;
         }
      }
      return buf.toString();
   }

   /**
    * Prints the LCS length, edit distance, backtrack and diff for the sample pair "ABC" and
    * "DABC".
    */
   public static void main(String[] args)
   {
      StringLcsDiffer seq = new StringLcsDiffer("ABC", "DABC");
      System.out.println("LCS: "+seq.getLcsLength());
      System.out.println("Edit Dist: "+seq.getMinEditDistance());
      System.out.println("Backtrack: "+seq.backtrack());
      System.out.println("Diff: \n"+seq.getDiff());
   }
}
