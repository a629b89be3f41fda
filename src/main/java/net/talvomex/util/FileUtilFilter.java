/*
 * Accepts file names case-insensitively, either by a '*' wildcard mask or by a required start and
 * end. accept picks the mask rule whenever the start string is empty.
 */
package net.talvomex.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/*
A FilenameFilter for use with directories (java.io.File)
*/
public class FileUtilFilter implements FilenameFilter {
	protected String strEndsWith = "";
	protected String strBeginsWith = "";
	protected String strMask = "";
	protected Logger trace;

	public FileUtilFilter(String fileMask) {
		super();
		// Get the logger
		trace = Logger.getLogger(FileUtilFilter.class.getName());

		strMask = fileMask.toLowerCase();
		if (trace.isDebugEnabled()) {
			trace.debug("Filter files on mask = " + strMask);
		}
	}

	public FileUtilFilter(String fileBeginsWith, String fileEndsWith) {
		super();
		// Get the logger
		trace = Logger.getLogger(FileUtilFilter.class.getName());

		strBeginsWith = fileBeginsWith.toLowerCase();
		strEndsWith = fileEndsWith.toLowerCase();
		if (trace.isDebugEnabled()) {
			trace.debug("Filter files that start with = " + strBeginsWith);
		}

		if (trace.isDebugEnabled()) {
			trace.debug("Filter files that end with = " + strEndsWith);
		}

	}

	public boolean accept(File dir, String file) {

		// Find out if accepted or not
		boolean rc = false;
		// make the file lower case to match mask
		file = file.toLowerCase();
		int idx = 0;
		boolean wild = false;
		if (file != null) {
			if (strBeginsWith.compareTo("") == 0) {
				// Walks the mask with '*' kept as tokens, advancing idx through the name. A
				// literal must sit exactly at idx, except after a '*', where idx first jumps to
				// that literal's next occurrence. A final '*', or a final literal that ends the
				// name, moves idx to the end. Example: "*.txt" on "a.txt" finds ".txt" at 1, idx
				// becomes 5, equal to the length, so it is accepted.
				for (final StringTokenizer tokens = new StringTokenizer(strMask, "*", true);
					 tokens.hasMoreTokens(); ) {
					String token = tokens.nextToken();
					if (wild) {
						wild = false;
						if (file.indexOf(token, idx) > idx) idx = file.indexOf(token, idx);
					}
					if (token.equals("*")) {
						wild = true;
					} else if (file.indexOf(token, idx) == idx) idx += token.length();
					else break;
					if (!tokens.hasMoreTokens() && (token.equals("*") || (strMask.indexOf('*') >= 0 && file.endsWith(token)))) idx = file.length();
				}

				return idx == file.length();
			} else if (file.startsWith(strBeginsWith) && file.endsWith(strEndsWith)) {
				rc = true;
				return rc;
			}
		}
		return rc;
	}
}
