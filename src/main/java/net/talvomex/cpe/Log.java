/*
 * Keeps named in-memory message buffers in one static map shared by the whole process, and drops
 * any message that starts with a filter prefix. Callers append with log or logUnique, read with
 * isEmpty or bufferToString, and reset with clearBuffer; assertLogIsNull combines the read and the
 * reset.
 */
package net.talvomex.cpe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Log {
	private static Map buffers = new HashMap(0);
	
	private static Set filterStrings;

	public static void setMessageFilter(Set filterStrings) {
		Log.filterStrings = filterStrings;
	}
	
	/**
	 * Backs the buffer with a HashSet, so repeated messages collapse and order is lost. A buffer
	 * name must stay with one of logUnique and log, because each casts the stored collection to
	 * its own type.
	 */
	public static void logUnique(CpeLogConstants bufferName, String message) {
		if (filterContains(message)) return;		
		Set updates = (Set) buffers.get(bufferName);
		if (updates == null) {
			updates = new HashSet(0);
			buffers.put(bufferName, updates);
		}
		updates.add(message);
	}
	
	public static void log(CpeLogConstants bufferName, String message) {
		if (filterContains(message)) return;
		List updates = (List) buffers.get(bufferName);
		if (updates == null) {
			updates = new ArrayList(0);
			buffers.put(bufferName, updates);
		}
		updates.add(message);
	}

	private static boolean filterContains(String message) {
		if (filterStrings == null) return false;
		// Prefix match: with the filter {"DEBUG"}, "DEBUG: x" is dropped while "x DEBUG" is kept.
		for (Iterator iter = filterStrings.iterator(); iter.hasNext();) {			
			if (message.startsWith( ( (String) iter.next()) ) ) return true;
		}	
		return false;
	}

	public static String bufferToString(CpeLogConstants bufferName) {
		Collection updates = (Collection) buffers.get(bufferName);
		if (updates == null) return null;
		StringBuffer buffer = new StringBuffer();
		for (Iterator iter = updates.iterator(); iter.hasNext();) {
			buffer.append(iter.next().toString());
			buffer.append("\n");
		}
		return buffer.toString();
	}
	
	public static boolean isEmpty(CpeLogConstants bufferName) {
		Collection updates = (Collection) buffers.get(bufferName);
		if (updates == null) return true;
		return updates.isEmpty();
	}
	
	public static void clearBuffer(CpeLogConstants bufferName) {
		buffers.remove(bufferName);
	}
	
	public static void clearBuffer() {
		buffers.clear();
	}
	
	public static void assertLogIsNull(CpeLogConstants bufferName) {
		String extraMessage = bufferToString(bufferName);
		// Clears the buffer before the check, so the next assertion starts empty even after this
		// one throws.
		clearBuffer(bufferName);
		if (extraMessage != null) {
			throw new RuntimeException("Expected '" + bufferName + "' log to be null, but was: " + extraMessage);
		}
	}
}
