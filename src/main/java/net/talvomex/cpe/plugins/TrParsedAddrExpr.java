package net.talvomex.cpe.plugins;

/**
 * container that holds address parser info
 */
public class TrParsedAddrExpr {
		/**
		 * ExprType starts at 0. The values start as empty strings, not null.
		 */
		public int ExprType = 0;
		public String val1 = new String("");
		public String val2 = new String("");
}
