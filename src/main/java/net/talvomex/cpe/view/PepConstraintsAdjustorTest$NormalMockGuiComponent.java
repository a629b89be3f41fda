/*
 * Provides a plain mock component named normal for layout tests.
 */
package net.talvomex.cpe.view;

class NormalMockGuiComponent extends MockGuiComponent{
	public NormalMockGuiComponent() {
		super("normal", null);
	}
}
