/*
 * Single test of whether a string satisfies a pattern.
 */
package net.talvomex.cpe.type;

public interface Matchable
{
   boolean match(String stringToMatch);
}
