/*
 * Saves a policy as a UTF-8 XML support document under a fixed file name. It returns false when
 * saving throws an IOException, while unchecked exceptions from the store still propagate.
 */
package net.talvomex.cpe;

import java.io.IOException;

import net.talvomex.cpe.model.Policy;

public class PluginPolicySaveListener implements PolicySaveListener {

	private PluginContext context;
	private String fileName;

	public PluginPolicySaveListener(PluginContext context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	public boolean savePolicy(Policy policy) {
		try {
			String contents = "<?xml version='1.0' encoding='UTF-8'?>" + policy.getXml();
			context.saveSupportDocument(fileName, null, contents.getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
