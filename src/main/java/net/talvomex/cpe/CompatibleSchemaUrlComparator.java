package net.talvomex.cpe;

import java.net.URL;
import java.util.Comparator;

import org.apache.oro.text.perl.Perl5Util;

/**
 * CompatibleSchemaUrlComparator.java
 *
 * The comparator used by a compatible schema url map
 */
public class CompatibleSchemaUrlComparator implements Comparator {

  /**
   * One instance is shared by all comparators. match stores the groups that group(1) reads right
   * after it.
   */
  private static final Perl5Util perl5Util = new Perl5Util();

  /**
   * Captures the digits after an underscore and before ".xsd". For example, "cml_411.xsd" gives
   * 411.
   */
  private static final String COMPATIBLE_REVISION_PATTERN = "/_(\\d+).xsd/";

  /**
   * Implements the Comparator interface method
   *
   * @param o1
   * @param o2
   * @return 1, 0, or -1
   */
  public int compare(final Object o1, final Object o2) {
    URL url1 = (URL) o1;
    URL url2 = (URL) o2;

    if (url1 == url2) {
      return 0;
    }
    else if (url1.equals(url2)) {
      return 0;
    }
    else {
      // Distinct URLs with the same revision compare as 0, so a sorted map keeps only one of them.
      return getCompatibleRevision(url1).compareTo(getCompatibleRevision(url2));
    }
  }

  /**
   * Determines the compatible revision number of the CML schema URL.   The number is the number before the .xsd.
   * i.e., *_411.xsd return 411.  If url ends in '_latest.xsd', returns Integer.MAX_VALUE saying it is newer than any
   * number. Throws IllegalArgumentException if the url passed isn't in the right format.
   *
   * @param url
   * @return The compatible revision number
   */
  private Integer getCompatibleRevision(final URL url) {
    Integer result = null;
    String urlStr = url.toString();
    if (perl5Util.match(COMPATIBLE_REVISION_PATTERN, urlStr)) {
      // Digits beyond int range make new Integer throw NumberFormatException.
      result = new Integer(perl5Util.group(1));
    }
    else {
      // a url without an _N.xsd revision may end in _latest.xsd,
      // which ranks above every numbered revision
      if (urlStr.endsWith("_latest.xsd")) {
        result = new Integer(Integer.MAX_VALUE);
      }
      else {
        // A URL in neither form cannot be ordered.
        throw new IllegalArgumentException();
      }
    }

    return result;
  }

  /**
   * The comparator has no state, so all instances are equal, and hashCode is constant to match.
   */
  public boolean equals(Object obj) {
    return obj instanceof CompatibleSchemaUrlComparator;
  }

  public int hashCode() {
    return 17;
  }
}
