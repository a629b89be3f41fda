package net.talvomex.cpe;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;

import org.apache.oro.text.perl.Perl5Util;

/**
 * Filters files which are compatible versions of a given schema.
 * 
 * For example, for the schema nsc-1_0.xsd the filter accepts
 * nsc-1_1.xsd, nsc-1_2.xsd ... nsc-1_10.xsd in the same directory,
 * but not nsc-2_0.xsd.
 */
public class LatestCompatibleSchemaFilter implements FileFilter {
	private static final Perl5Util perl5Util = new Perl5Util();
	
	private final File initialSchemaDir;
	private final String compatibleFilenamePattern;
	
	public LatestCompatibleSchemaFilter(URL initialSchema) {
		final File received = new File(initialSchema.getFile());
		initialSchemaDir = received.getParentFile();
		// Replaces "_<digits>.xsd" in the name with a "_\d+.xsd" pattern and wraps it in slashes
		// for Perl5Util. For example, "nsc-1_0.xsd" becomes "/nsc-1_\d+.xsd/". Dots stay
		// unescaped, so they match any character.
		compatibleFilenamePattern = "/" + perl5Util.substitute("s#_\\d+.xsd#_\\\\d+.xsd#", received.getName()) + "/";
	}
	
	/**
	 * Accepts the file if it lies in the directory of the initial schema
	 * and its whole name matches the compatible filename pattern.
	 */
	public boolean accept(File pathname) {
		perl5Util.match(compatibleFilenamePattern, pathname.getName());
		// preMatch and postMatch read the state left by the most recent match on the shared
		// perl5Util. The match must therefore run just before them. When both are empty, the whole
		// name matched.
		return initialSchemaDir.equals(pathname.getParentFile())
			&& perl5Util.match(compatibleFilenamePattern, pathname.getName())
			&& perl5Util.preMatch().length() == 0
			&& perl5Util.postMatch().length() == 0;
	}
}
