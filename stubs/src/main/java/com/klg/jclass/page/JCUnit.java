/*
 * Stand-in for KL Group JClass PageLayout's com.klg.jclass.page.JCUnit (a commercial library no
 * registry serves). Written from its callers in net.talvomex.cpe.view.export; not the vendor's code.
 */
package com.klg.jclass.page;

/**
 * A unit of length, with the lengths, sizes, points and margins measured in it.
 */
public class JCUnit {

    /** Inches. */
    public static final JCUnit INCHES = new JCUnit("inches", 1.0);

    /** Centimetres. */
    public static final JCUnit CM = new JCUnit("cm", 2.54);

    /** Points, 72 to the inch. */
    public static final JCUnit POINTS = new JCUnit("points", 72.0);

    private final String name;

    private final double perInch;

    private JCUnit(String name, double perInch) {
        this.name = name;
        this.perInch = perInch;
    }

    /**
     * Returns the unit of a page template's UNIT attribute.
     * @param name "inches", "cm" or "points"
     * @return the unit; inches for an unknown name
     */
    static JCUnit forName(String name) {
        if (CM.name.equalsIgnoreCase(name)) {
            return CM;
        }
        if (POINTS.name.equalsIgnoreCase(name)) {
            return POINTS;
        }
        return INCHES;
    }

    /**
     * @param distance a length in this unit
     * @return the length in points
     */
    public double toPoints(double distance) {
        return distance * 72.0 / perInch;
    }

    /**
     * @param points a length in points
     * @return the length in this unit
     */
    public double fromPoints(double points) {
        return points * perInch / 72.0;
    }

    /**
     * A length in a unit. add, subtract and assign change the measure itself.
     */
    public static class Measure {
        /** The unit of distance. */
        public JCUnit units;

        /** The length in units. */
        public double distance;

        /**
         * @param units the unit
         * @param distance the length in that unit
         */
        public Measure(JCUnit units, double distance) {
            this.units = units;
            this.distance = distance;
        }

        double points() {
            return units.toPoints(distance);
        }

        /**
         * Adds another length (in any unit) to this one.
         * @param m the length to add
         */
        public void add(Measure m) {
            distance += units.fromPoints(m.points());
        }

        /**
         * Subtracts another length (in any unit) from this one.
         * @param m the length to subtract
         */
        public void subtract(Measure m) {
            distance -= units.fromPoints(m.points());
        }

        /**
         * @param m another length
         * @return true if this length is shorter
         */
        public boolean lessThan(Measure m) {
            return points() < m.points();
        }

        /**
         * @param m another length
         * @return true if this length is longer
         */
        public boolean greaterThan(Measure m) {
            return points() > m.points();
        }

        /**
         * Makes this measure equal to another, unit included.
         * @param m the length to copy
         */
        public void assign(Measure m) {
            units = m.units;
            distance = m.distance;
        }
    }

    /**
     * A width and a height.
     */
    public static class Dimension {
        private final Measure width;

        private final Measure height;

        /**
         * @param units the unit
         * @param width the width in that unit
         * @param height the height in that unit
         */
        public Dimension(JCUnit units, double width, double height) {
            this.width = new Measure(units, width);
            this.height = new Measure(units, height);
        }

        /**
         * @return a copy of the width
         */
        public Measure getWidth() {
            return new Measure(width.units, width.distance);
        }

        double widthPoints() {
            return width.points();
        }

        double heightPoints() {
            return height.points();
        }
    }

    /**
     * A position from the top left corner of the page.
     */
    public static class Point {
        private final Measure x;

        private final Measure y;

        /**
         * @param units the unit
         * @param x the distance from the left edge
         * @param y the distance from the top edge
         */
        public Point(JCUnit units, double x, double y) {
            this.x = new Measure(units, x);
            this.y = new Measure(units, y);
        }

        double xPoints() {
            return x.points();
        }

        double yPoints() {
            return y.points();
        }
    }

    /**
     * The left and right margins inside a frame.
     */
    public static class Margins {
        private final Measure left;

        private final Measure right;

        Margins(JCUnit units, double left, double right) {
            this.left = new Measure(units, left);
            this.right = new Measure(units, right);
        }

        /**
         * @return a copy of the left margin
         */
        public Measure getLeft() {
            return new Measure(left.units, left.distance);
        }

        /**
         * @return a copy of the right margin
         */
        public Measure getRight() {
            return new Measure(right.units, right.distance);
        }
    }
}
