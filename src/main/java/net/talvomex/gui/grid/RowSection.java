package net.talvomex.gui.grid;

/**
 * A named section of a {@link SectionTable}: it starts at a row of the data model and runs to the
 * start of the next section. Sections order by start index (then name), so a sorted set holds
 * them in table order.
 */
public class RowSection implements Comparable {

    private String name;

    private int startIndex;

    /**
     * @param name the section's name, shown on its group row
     * @param startIndex the model index of its first row
     */
    public RowSection(String name, int startIndex) {
        this.name = name;
        this.startIndex = startIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStartIndex() {
        return new Integer(startIndex);
    }

    /**
     * Starts the section one row earlier.
     */
    public void moveUp() {
        startIndex--;
    }

    /**
     * Starts the section one row later.
     */
    public void moveDown() {
        startIndex++;
    }

    public int compareTo(Object o) {
        RowSection other = (RowSection) o;
        if (startIndex != other.startIndex) {
            return startIndex < other.startIndex ? -1 : 1;
        }
        if (name == null || other.name == null) {
            return name == other.name ? 0 : (name == null ? -1 : 1);
        }
        return name.compareTo(other.name);
    }

    /**
     * Equal when name and start index are equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RowSection)) {
            return false;
        }
        return compareTo(o) == 0;
    }

    public int hashCode() {
        return 29 * startIndex + (name == null ? 0 : name.hashCode());
    }

    /**
     * @return the name, which the group row shows
     */
    public String toString() {
        return name;
    }
}
