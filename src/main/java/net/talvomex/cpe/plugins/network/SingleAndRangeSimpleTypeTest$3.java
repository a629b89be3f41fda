/*
 * Its toString gives "ALL", so getRenderingValue returns the translated label instead of the
 * value.
 */
package net.talvomex.cpe.plugins.network;

final class AllValue3 {
	private final SingleAndRangeSimpleTypeTest test;

	  AllValue3(SingleAndRangeSimpleTypeTest test) {
		this.test = test;
	}

	public String toString() {
		return "ALL";
	}

}
