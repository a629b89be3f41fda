/*
 * Holds namespace prefixes mapped to JDOM Namespace objects for a schema. Every put first checks
 * that the URI matches an http pattern. It also refuses to bind a prefix that is already present
 * to a different URI. Re-adding a prefix with the same URI simply replaces the entry. putAll goes
 * through put, so a merged map gets the same checks and stops at the first bad entry.
 */
package net.talvomex.cpe.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.talvomex.cpe.I18n;

import org.apache.oro.text.perl.Perl5Util;
import org.jdom.Namespace;

public class NamespaceMap {

	// --------------------------------------------------------------------------
	// Validation.
	// --------------------------------------------------------------------------

	// ISS CML/CPE namespace URI pattern.
	private static final String ISS_NAMESPACE_URI_PATTERN = "/^http:\\/\\/\\S+$/";
	
	// --------------------------------------------------------------------------
	// Non-behavioral configuration and other attributes.
	// --------------------------------------------------------------------------

	// Hash with namespace prefix as key and Namespace as value.
	private HashMap theMap;

	/**
	 * Constructor.
	 */
	public NamespaceMap() {
		// Starts empty with zero initial capacity; the HashMap grows as prefixes are added.
		theMap = new HashMap(0);
	}

	// --------------------------------------------------------------------------
	// Methods.
	// --------------------------------------------------------------------------

	/**
	 * Put.
	 */
	public void put(Namespace ns) throws InvalidSchemaException {
		final String prefix = ns.getPrefix();
		final String uri = ns.getURI();
		final Namespace existingNs = get(prefix);

		// Assert URI is valid.
		validateNamespaceUri(uri);

		// Assert we're not redefining a namespace prefix improperly.
		if ((existingNs != null) && !existingNs.getURI().equals(uri)) {
			// The same prefix with the same URI is accepted; only a differing URI for a prefix
			// already in the map throws.
			throw new InvalidSchemaException(
					I18n.getEx(
							"BadSchema.RedefinitionOfNamespacePrefix", 
							prefix,
							existingNs.getURI(),
							uri));
		}
		theMap.put(prefix, ns);
	}

	/**
	 * Get.
	 */
	public Namespace get(String prefix) {
		return (Namespace)theMap.get(prefix);
	}

	/**
	 * ContainsKey.
	 */
	public boolean containsKey(Object key) {
		return theMap.containsKey(key);
	}

	/**
	 * Values.
	 */
	public Collection values() {
		return theMap.values();
	}

	/**
	 * PutAll.
	 */
	public void putAll(NamespaceMap input) {
		// Entries added before a failing one stay in this map.
		for (Iterator i=input.values().iterator(); i.hasNext(); ) {
			put((Namespace)i.next());
		}   	
	}

	// --------------------------------------------------------------------------
	// Validation.
	// --------------------------------------------------------------------------

	/**
	 * ValidateNamespaceUri.
	 */
	public static void validateNamespaceUri(String uri) throws InvalidSchemaException {
		Perl5Util perl5Util = new Perl5Util();
		if (!perl5Util.match(ISS_NAMESPACE_URI_PATTERN, uri)) {
			throw new InvalidSchemaException(
					I18n.getEx(
							"BadSchema.InvalidNamespace", 
							uri));
		}
	}
}
