package net.talvomex.cpe.plugins;

/**
 * container that holds expression parser info.
 * ExprType: 0 = any, 1 = single value, 2 = range.
 */
public class TrParsedExpr {
		/**
		 * Defaults describe "any" with empty, non-null values.
		 */
		public int ExprType = 0;
		public String val1 = new String("");
		public String val2 = new String("");
}
