package net.talvomex.cpe.schema;

import java.text.DecimalFormat;

import net.talvomex.cpe.I18n;

import org.jdom.Namespace;

public class CategoryGroup implements Comparable {
    /** Arbitrarily large number that will work for ordinal. */
    public static final String SUFFICIENTLY_LARGE_PADDING = "000000";
    /** The group that represents the Null Group. */
    public static final CategoryGroup NO_GROUP = null;
    public final Category category;
    public final String name;
    private final String translatedName;
    private final String ordinalName;
    private final String fullyQualifiedName;
    private final String fullyQualifiedCategoryName;

    /**
     * fullyQualifiedName must be set before translatedName and ordinalName, which both read it.
     * Category CPE, group MTI gives Category.CPE.MTI.
     */
    public CategoryGroup(String name, Category category, Namespace namespace) {
        this.name = name;
        this.category = category;
        this.fullyQualifiedName = new StringBuffer("Category.").append(this.category.name).append('.').append(this.name).toString();
        this.fullyQualifiedCategoryName = new StringBuffer("Category.").append(this.category.name).toString();
        this.translatedName = I18n.getSch(namespace, fullyQualifiedName);
        this.ordinalName = getOrdinal(namespace);
    }

    /**
     * Get the ordinal value from the schema resources, zero-padded so that it
     * sorts numerically.  Groups without an ordinal use their translated name,
     * so numbered groups sort before unnumbered ones.
     * @return a string that can be compared to the ordinal string of other CategoryGroup instances.
     * @throws NumberFormatException if the ordinal value is not a number.
     */
    private String getOrdinal(Namespace namespace) throws NumberFormatException {
        // Looks up Category.CPE.MTI.ordinal for the example above; the result must not be null,
        // and empty means no ordinal.
        String ordinalStr = I18n.getSchOptional(namespace, new StringBuffer(fullyQualifiedName).append(".ordinal").toString());
        if (ordinalStr.length() > 0) {
            int value = Integer.parseInt(ordinalStr);
            // Pads to six digits: 7 gives 000007 and 12 gives 000012, so string order matches
            // numeric order.
            DecimalFormat format = new DecimalFormat(SUFFICIENTLY_LARGE_PADDING);
            return format.format(value);
        }
        return translatedName;
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public String getFullyQualifiedNameOfCategory() {
        return fullyQualifiedCategoryName;
    }

    public String toString() {
        return translatedName;
    }

    /**
     * Compares across categories too; the category itself plays no part.
     */
    public int compareTo(Object w) {
        return ordinalName.compareToIgnoreCase(
                ((CategoryGroup) w).ordinalName);
    }
}
