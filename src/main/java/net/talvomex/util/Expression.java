/*
 * Declares a single boolean test applied to an arbitrary object.
 */
package net.talvomex.util;

public interface Expression
{
 public boolean evaluate( Object obj );
}
