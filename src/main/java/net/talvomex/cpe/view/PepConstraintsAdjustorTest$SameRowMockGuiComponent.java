/*
 * Provides a mock component that answers SAMEROW for every GUI property.
 */
package net.talvomex.cpe.view;

class SameRowMockGuiComponent extends MockGuiComponent {
	public SameRowMockGuiComponent() {
		super("samerow", null);
	}
	public String getGuiProperty(String name) {
		return PepConstraintsAdjustor.SAMEROW_LAYOUT_CONSTRAINT;
	}
}
