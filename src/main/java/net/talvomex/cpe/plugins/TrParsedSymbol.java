package net.talvomex.cpe.plugins;

/**
 * container that holds symbol parser info
 */
public class TrParsedSymbol {
		/**
		 * Starts as a non-negated, empty list.
		 */
		public boolean not = false; 
		public String csvList = new String("");
}
