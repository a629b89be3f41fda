/*
 * Holds a dialog's stored width and height, along with the document and element keys that address
 * it in config storage. The string constructor parses text such as "800,600" into a Dimension and
 * turns missing, negative or non-numeric parts into -1. getDimensionString writes the same comma
 * form back, so a stored string can be parsed again into the same size.
 */
package net.talvomex.cpe.config;

import static net.talvomex.cpe.config.ConfigConstants.*;

import java.awt.Dimension;

/**
 * Encapsulates the configuration information associated with a given dialog.  Currently
 * only the dimensions of the dialog are stored as part of the configuration.
 */
public class DialogConfig {

    public static final int INVALID_PARAM = -1;
    private static final Dimension INVALID_DIMENSION = new Dimension(INVALID_PARAM, INVALID_PARAM);

    private Dimension dimension;
    private String docKey;
    private String elementKey;

    public DialogConfig(String docKey, String elementKey, Dimension dim) {
        this.docKey = docKey;
	this.elementKey = elementKey;
        dimension = dim;
    }

    public DialogConfig(String docKey, String elementKey, String dimensionStr) {
	this(docKey, elementKey, parseDimension(dimensionStr));
    }

    // --------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------
    public Dimension getDimension() { return dimension; }

    /**
     * Reports invalid only when both sides are -1, which is what parseDimension yields for null,
     * empty or comma-less text.
     */
    public boolean hasValidDimension() {
	return (!getDimension().equals(INVALID_DIMENSION));
    }

    public String getDimensionString() {
	return new StringBuffer().append(getWidth()).append(ITEM_DELIMITER).append(getHeight()).toString();
    }

    public int getWidth() { return (int)dimension.getWidth(); }
    /**
     * Keeps the current height while changing the width; setHeight does the same for the width.
     */
    public void setWidth(int width) {
	dimension.setSize(width, getHeight());
    }
    public int getHeight() { return (int)dimension.getHeight(); }
    public void setHeight(int height) {
	dimension.setSize(getWidth(), height);
    }
    public String getDocKey() { return docKey; }
    public String getElementKey() { return elementKey; }

    // --------------------------------------------------------------------------------
    // Private methods
    // --------------------------------------------------------------------------------

    private static Dimension parseDimension(String dimensionString) {
	String widthStr="", heightStr="";

	if (!isEmptyOrNull(dimensionString)) {
	    // With no delimiter both strings stay empty, so "800" alone gives (-1,-1).
	    int ind = dimensionString.indexOf(ITEM_DELIMITER);
	    if (ind > -1) {
		widthStr = dimensionString.substring(0, ind);
		dimensionString = dimensionString.substring(ind+1, dimensionString.length());
		ind = dimensionString.indexOf(ITEM_DELIMITER);
		// Height runs up to the next delimiter or to the end of the text, so "800,600,9" gives
		// "600" and "800,600" gives the whole rest.
		ind = (ind != -1)?ind:dimensionString.length();
		heightStr = dimensionString.substring(0, ind);
	    }
	}
	return new Dimension(parseInt(widthStr), parseInt(heightStr));
    }

    private static int parseInt(String intStr) {
	final int defaultVal = INVALID_PARAM;
	int retVal = defaultVal;
	if (!isEmptyOrNull(intStr)) {
	    try {
		retVal = Integer.parseInt(intStr);
		// Negative values fall back to -1 too, as does text that fails to parse, e.g. "-5" or
		// "abc".
		retVal = (retVal<0)?defaultVal:retVal;
	    } catch (NumberFormatException nfe) {}
	}
	return retVal;
    }

    private static boolean isEmptyOrNull(String test) {
	return !((test != null) && (!test.equals("")));
    }

}
