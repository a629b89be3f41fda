package net.talvomex.cpe.model;

import javax.swing.Icon;

import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class EnumerationTypeInstance extends TypeInstance implements EnumerationInterface {

	public EnumerationTypeInstance (PolicyElement parent, ComplexTypeAttribute associatedAttribute, String enumContent) {
		super (parent, associatedAttribute, enumContent);
	}

	public EnumerationTypeInstance (PolicyElement parent, ComplexTypeAttribute associatedAttribute, String enumContent, String modelAtApply) {
		this (parent, associatedAttribute, enumContent);
	}
	/** Returns a display representation for the value contained by 
	    this attribute*/
	public Object renderValue () {
		return getDisplayValue ((String) getValue ());
	}

	/** Returns a display representation for the specified value contained by 
	    this attribute*/
	public String getDisplayValue (String value) {
		// An empty value shows as empty text without any lookup. A null value throws here.
		if ( value.equals ("") )
			return "";

	    // Example: the value "high" is looked up under the key suffix ".enumValue.high".
	    return getI18nValue (".enumValue." + value);
	}

	public Icon renderIcon () {
		return getIcon (getValue().toString());
	}

	public String getIconUrl (String key) {
		// An empty key has no icon, so null is returned before any lookup.
		if (key.equals ("") )
			return null;

		return super.getIconUrl (".enumValue." + key);
	}

    /** A familar method name to getValue with a specialized return value and 
     * __extended__ for subclasses*/
    public String getDisplayValue() {
        return getDisplayValue ((String) getValue ());
    }

}
