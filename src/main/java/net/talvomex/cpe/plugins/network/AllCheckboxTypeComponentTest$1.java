package net.talvomex.cpe.plugins.network;

/**
 * A non String object whose string form is "ALL".
 */
final class AllCheckboxTypeComponentTest$1 {
	final AllCheckboxTypeComponentTest this$0;

	AllCheckboxTypeComponentTest$1(AllCheckboxTypeComponentTest test) {
		this$0 = test;
	}

	/**
	 * Lets tests confirm that setValue matches "ALL" by string form, not by String type.
	 */
	public String toString() {
		return "ALL";
	}
}
