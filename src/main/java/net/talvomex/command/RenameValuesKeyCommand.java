package net.talvomex.command;

import java.util.Map;

/**
 * Command to rename a key in a values map.
 */
public class RenameValuesKeyCommand extends CommandTemplate {
	
	String oldKey;
	String newKey;
	
	/**
	 * Create new instance
	 * @param oldkey the old key
	 * @param newKey the new key
	 */
	public RenameValuesKeyCommand(String oldkey, String newKey) {
		this.oldKey = oldkey;
		this.newKey = newKey;
	}


	/* (non-Javadoc)
	 * @see net.talvomex.command.CommandTemplate#execute(java.util.Map)
	 */
	protected void execute(Map values) throws CommandAbortedException, Throwable {
		if (!values.containsKey(oldKey)) {
			throw new IllegalArgumentException("Unable to find key '" + oldKey + "' in values to rename to '" + newKey +"' .");
		}
		
		// Skipped when the keys are equal, since put then remove would otherwise delete the entry.
		// A null newKey throws NullPointerException here.
		if (!newKey.equals(oldKey)) {
			// Overwrites any value already held under newKey.
			values.put(newKey, values.get(oldKey));
			values.remove(oldKey);
		}
	}
	
	
}
