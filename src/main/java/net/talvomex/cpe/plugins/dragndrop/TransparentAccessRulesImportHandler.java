/*
 * Same as AccessRulesImportHandler except that getNamespace returns the tfwm namespace constant.
 */
package net.talvomex.cpe.plugins.dragndrop;

import net.talvomex.cpe.PluginContext;

public class TransparentAccessRulesImportHandler extends AccessRulesImportHandler {
	private static final String TFWM_NAMESPACE="http://www.vendor.example/cml/NetworkProtector/tfwm";
	
	public TransparentAccessRulesImportHandler(PluginContext context) {
		super(context);
	}

	@Override
	protected String getNamespace() {
		return TFWM_NAMESPACE;
	}
}
