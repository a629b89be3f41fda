/*
 * Chooses the numeric editor for an integer TypeInstance. With a Range, the number of values picks
 * the widget unless styleArg names one: fewer than 125 gives a spinner, up to 15000 a slider, and
 * more a bounded text field. With only a width, the bounded text field is always used. The
 * ErrorTracker overloads delegate without the tracker.
 */
package net.talvomex.cpe.typecomponent;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.type.Range;
import net.talvomex.cpe.view.ErrorTracker;

public class NumericTypeComponentFactory {

    public final static long LITTLE_ARBITRARY_LIMIT = 125;
    public final static long BIG_ARBITRARY_LIMIT = 15000;

    public static TypeComponent createTypeComponent(TypeInstance ti, Range range, ErrorTracker errorTracker, String styleArg) {
        return createTypeComponent(ti, range, styleArg);
        //TODO, pass errorTracker into check box and text field
    }

    public static TypeComponent createTypeComponent(TypeInstance ti, int fieldCharWidth, ErrorTracker errorTracker) {
        return createTypeComponent(ti, fieldCharWidth);
        //TODO, pass errorTracker into text field
    }

    public static TypeComponent createTypeComponent(TypeInstance ti, Range range, String styleArg) {
        double nuCount = range.size();

        // E.g. size 100 gives a spinner, 5000 a slider, 20000 a text field; styleArg "spinner" or
        // "slider" in any case overrides the size, and any other non-null styleArg falls through
        // to the text field.
        if (((nuCount < LITTLE_ARBITRARY_LIMIT) && (styleArg == null)) ||
                ((styleArg != null) && styleArg.equalsIgnoreCase("spinner"))) {
            return new SpinnerBoundedIntTypeComponent(ti, range);

        } else if (((nuCount <= BIG_ARBITRARY_LIMIT) && (styleArg == null)) ||
                ((styleArg != null) && styleArg.equalsIgnoreCase("slider"))) {
            return new SliderBoundedIntTypeComponent(ti, range);

        } else {
            return new BoundedIntTypeComponent(ti, 0);
        }
    }

    public static TypeComponent createTypeComponent(TypeInstance ti, int fieldCharWidth) {
        return new BoundedIntTypeComponent(ti, fieldCharWidth);
    }
}
