/*
 * Holds a three-part numeric version parsed from text and orders versions by major, then minor,
 * then compatible. It renders the version back joined with '.' or '_'. isCompatible matches on
 * major and minor alone, while equals, hashCode and compareTo also weigh the compatible part.
 */
package net.talvomex.policy;

public class SchemaVersion implements Comparable {

    private int major;
    private int minor;
    private int compatible;

    /**
     * Parses a version of the form major.minor[.compatible], with '.' or '_' as delimiter.
     */
    public SchemaVersion(String schemaVersion) {
       // The limit of 4 keeps any text after a third delimiter in a fourth token that is ignored.
       // "1_2" gives major 1, minor 2 and compatible 0. Input with no delimiter throws
       // ArrayIndexOutOfBoundsException at tokens[1], and a non-numeric part throws
       // NumberFormatException.
       String[] tokens = schemaVersion.split("\\.|_", 4);
       this.major = Integer.parseInt(tokens[0]);
       this.minor = Integer.parseInt(tokens[1]);
        if (tokens.length > 2) {
            this.compatible = Integer.parseInt(tokens[2]);
        } else {
            this.compatible = 0;
        }

    }

    /**
     * Because compatible takes part in equals and hashCode, clearing it changes both results for
     * an instance already held in a hash-based collection.
     */
    public void clearCompatible() {
        this.compatible = 0;
    }

    public boolean isCompatible(SchemaVersion version) {
        return (version.major == this.major) && (version.minor == this.minor);

    }

    // implementation of Comparable interface
    public int compareTo(Object o) {
        // Throws ClassCastException for anything but a SchemaVersion. For example, 2.1.0 against
        // 2.0.5 has equal majors, so compareMinor returns 1 since 1 > 0, and the compatible parts
        // are never compared.
        SchemaVersion version = (SchemaVersion)o;
        return compareMajor(version);
    }

    private int compareMajor(SchemaVersion version) {
        if (this.major > version.major) {
           return 1;
        }
        else if(this.major == version.major) {
           return compareMinor(version);
        }
        else {
           return -1;
        }

    }

    private int compareMinor(SchemaVersion version) {
        if (this.minor > version.minor) {
           return 1;
        }
        else if(this.minor == version.minor){
           return compareCompatible(version);
        }
        else {
           return -1;
        }
    }

    private int compareCompatible(SchemaVersion version) {
        if (this.compatible > version.compatible) {
           return 1;
        }
        else if(this.compatible == version.compatible) {
           return 0;
        }
        else {
           return -1;
        }
    }

    public String toMajorMinorScheme() {
        StringBuffer sb = new StringBuffer();
        sb.append( major);
        sb.append(".");
        sb.append(minor);
        return sb.toString();
    }

    public String toMajorMinorSchemeFilename() {
        StringBuffer sb = new StringBuffer();
        sb.append( major );
        sb.append("_");
        sb.append(minor);
        return sb.toString();
    }

    /**
     * Compound data-members into version string delimated by under-score
     * @return major_minor_compatible
     */
    public String toFilenameExtension() {
        String delimiter = "_";
        return combine(delimiter);
    }

    private String combine(String delimit) {
        StringBuffer sb = new StringBuffer();
        sb.append(this.major );
        sb.append(delimit);
        sb.append(this.minor);
        sb.append(delimit);
        sb.append(this.compatible);
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SchemaVersion that = (SchemaVersion) o;

        if (compatible != that.compatible) return false;
        if (major != that.major) return false;
        if (minor != that.minor) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = major;
        // For 1.2.3 this gives 1, then 29*1+2 = 31, then 29*31+3 = 902.
        result = 29 * result + minor;
        result = 29 * result + compatible;
        return result;
    }

    public String toString() {
      return combine(".");
    }
}
