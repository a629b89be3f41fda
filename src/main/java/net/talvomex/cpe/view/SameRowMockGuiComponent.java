/*
 * Gui component double named samerow that answers every property lookup with SAMEROW.
 */
package net.talvomex.cpe.view;

class SameRowMockGuiComponent extends MockGuiComponent {
	public SameRowMockGuiComponent() {
		super("samerow",null);
	}
	
	public String getGuiProperty(String propName) {
		return "SAMEROW";
	}
}
