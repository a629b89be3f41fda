package net.talvomex.cpe.schema;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.type.PatternFactory;
import net.talvomex.cpe.type.SinglePattern;

import org.apache.oro.text.regex.Pattern;
import org.jdom.Element;

/**
 * DependencyDefinition defines which field within a ComplexType forms a
 * dependency for a given xs:any, and and the value that the dependent flag must
 * contain in order for the dependent wildcard to be effective.
 *
 */
public class DependencyDefinition
{
    /** Name of the field on which this dependency is dependent */
    private final String depends;

    /** Regular expression to match dependency's value */
    private final String dependsValue;

    /** Pattern that matches strings permitted per dependsValue */
    private Pattern pattern;

    /**
     * Parse the dependency definition, if any specified on the passed element.
     *
     * @param elem Element to parse
     * @param header current schema header
     *
     * @return dependency or null if none defined
     */
    public static DependencyDefinition parseElement(
            Element elem,
            SchemaHeader header)
    {
        // Both settings are read as cpe attributes of the element.
        String depends = CmlUtils.getCpeAttribute("depends", elem, header);
        String dependsValue =
                CmlUtils.getCpeAttribute("dependsValue", elem, header);
        // A value with no field to compare against is rejected. A field with no value is allowed
        // and gets a default pattern in the constructor.
        if (depends == null && dependsValue != null) {
            throw new InvalidSchemaException(I18n.getEx(
                    "BadSchema.DependsValueWithNoDepends",
                    CmlUtils.getIdentifyingLocation(elem)));
        } else if (depends == null) {
            // No depends attribute means there is no dependency, and the caller receives null.
            return null;
        } else {
            return new DependencyDefinition(depends, dependsValue);
        }
    }


    /**
     * Translate make a "relative" dependency into an absolute dependency (based
     * on the specified <code>prefix</code>.
     *
     * @param relDef DependencyDefinition to be translated
     * @param prefix Prefix to add to the relative DependencyDefinition
     *
     * @return	absolute DependencyDefinition, or null if relDef is null
     */
    public static DependencyDefinition translate(DependencyDefinition relDef,
                                                 String prefix)
    {
        if (relDef == null) {
            return null;
        }

        // For example, prefix "a.b" with dependency "c" gives "a.b.c". The value expression is
        // carried over unchanged.
        String absDepends = addPrefix(relDef, prefix);
        String absDependsValue = relDef.getDependsValue();
        return new DependencyDefinition(absDepends, absDependsValue);
    }


    /**
     * @return The absolute dependency name.
     */
    protected static String addPrefix(DependencyDefinition relDef,
                                      String prefix)
    {
        /*
         * Allocate the StringBuffer at the exact size needed.
         */
        int length = prefix.length()
                + relDef.getDependency().length() + 1 /* for . */;
        // The capacity matches the result exactly: "a.b" (3) + "." (1) + "c" (1) = 5.
        StringBuffer buffer = new StringBuffer(length);

        buffer.append(prefix);
        buffer.append('.');
        buffer.append(relDef.getDependency());
        return buffer.toString();
    }


    /**
     * Construct a DependencyDefinition from the passed strings.
     */
    public DependencyDefinition(String dep, String val)
    {
        /*
         * A dep with no value is converted to a true|unspecified RE here,
         * which saves us from having to check the dep at match time.
         */
        depends = dep;
        // The pattern is compiled only when a field is named. Without one, pattern stays null and
        // match() always returns false.
        if (depends != null) {
            if (val == null) {
                // A dependency with no value is satisfied by "true" or "unspecified".
                dependsValue = "true|unspecified";
            } else {
                dependsValue = val;
            }
            // The pattern is compiled once here so that every match() call can reuse it.
            pattern = PatternFactory.compile(dependsValue);
        } else {
            dependsValue = val;
        }
    }


    /**
     * @return the name of the field on which this object is dependent.
     */
    public String getDependency() {
        return depends;
    }


    /**
     * @return a String representation of a regular expression that matches
     *         strings that satisfy the dependency
     */
    public String getDependsValue() {
        return dependsValue;
    }


    /**
     * Matches the receiving DependencyDefinition against the parametrized
     * string value, and returns a boolean value indicating a match.
     *
     * @param value String representing the dependency value we're testing
     *        against
     *
     * @return boolean indicating whether the passed String matches the
     *         dependency
     */
    public boolean match(String value)
    {
        // With no named field, nothing can satisfy the dependency.
        if (pattern == null) {
            return false;
        } else {
            return SinglePattern.matcher.matches(value, pattern);
        }
    }


    /**
     * Standard equals() method.
     *
     * @param obj Other object to compare against
     *
     * @return true if all fields are the same, false otherwise
     */
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (!(obj instanceof DependencyDefinition)) {
            return false;
        } else {
            DependencyDefinition def = (DependencyDefinition) obj;
            // pattern is left out of the comparison because it is derived from dependsValue.
            return checkStringEquality(def.depends, depends)
                    && checkStringEquality(def.dependsValue, dependsValue);
        }
    }


    /**
     * Compare two nullable strings for equality.
     *
     * @return true if both objects are null or both objects are non-null and
     *         have the same value, false otherwise
     */
    private boolean checkStringEquality(String one, String two)
    {
        // This covers two nulls as well as the same instance.
        if (one == two) {
            return true;
        } else if (one == null) {
            return false;
        } else {
            return one.equals(two);
        }
    }


    /**
     * Standard hashCode()
     *
     * @return hashcode for objects
     */
    public int hashCode()
    {
        // The hash uses the same two fields as equals and skips nulls, so equal objects hash
        // alike. With both fields null the hash is 17.
        int hash = 17;
        if (depends != null) {
            hash = 37 * hash + depends.hashCode();
        }
        if (dependsValue != null) {
            hash = 37 * hash + dependsValue.hashCode();
        }
        return hash;
    }
}
