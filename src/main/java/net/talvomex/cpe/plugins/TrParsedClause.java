/*
 * Holds the parts an IP clause is parsed into: its type, both address lists and their not flags.
 */
package net.talvomex.cpe.plugins;

public class TrParsedClause
{
	String clauseType = new String("");
	String srcClause = new String("");
	boolean srcNot = false;
	String destClause = new String("");
	boolean destNot=false;

	TrParsedClause() {
	}
}
