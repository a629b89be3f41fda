/*
 * Type instance that stores a severity level as "1", "2" or another string and renders it as a
 * localized Low, Medium or High label. The constructor looks up the labels once through
 * getI18nValue and replaces the English defaults. renderValue and compareTo both rely on these
 * labels.
 */
package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

public class SeverityLevelStringTypeInstance extends TypeInstance {
	
	PolicyDomListener theListener = null;
	PolicyElement parentElement = null;
	
	private static final String LOW_LABEL = ".low";
	private static final String MED_LABEL = ".medium";
	private static final String HIGH_LABEL = ".high";
	private String strLow = "Low";
	private String strMed = "Medium";
	private String strHigh = "High";
	
	public SeverityLevelStringTypeInstance(PolicyElement aParent,
			ComplexTypeAttribute anAttribute,
			String containingComplexTypeName) {
		super(aParent, anAttribute, containingComplexTypeName);
		parentElement = aParent;
		// The lookup keys are the suffixes ".low", ".medium" and ".high".
		strLow = getI18nValue(LOW_LABEL);	
		strMed = getI18nValue(MED_LABEL);	
		strHigh = getI18nValue(HIGH_LABEL);		
	}
	
	/**
	 * Clean up and free references.
	 * 
	 */
	public void dispose() {
		getPolicyDomAttribute().removeListener(theListener);
		theListener = null;
		super.dispose();
	}
	
	/**
     * Renders the user facing value for this type instance
     * 
     * @return Object - The user-facing value for this type (presumably a String)
     */
    public Object renderValue() {
        // Anything other than "1" or "2", including "3" or an empty string, renders as the High
        // label.
        String strValue = (String)getValue();
        if(strValue.equals("1")) {
        	return strLow;
        } else if(strValue.equals("2")) {
        	return strMed;
        } else {
        	return strHigh;
        }
    }
    
    /**
     *  Used for proper sorting SL by label in the table
     */
    public int compareTo(Object o) {
    	Object rendered = renderValue();
    	
    	if (o instanceof SeverityLevelStringTypeInstance) {
    		String label1 = rendered.toString();
    		String label2 = ((TypeInstance) o).renderValue().toString();
    		
       		Integer rank1;
    		Integer rank2;
    		
    		// Ranks come from matching the rendered text against this instance's labels. Values
    		// "1" and "3" give ranks 1 and 3 and a negative result, so Low sorts before High
    		// instead of in alphabetical order.
    		if(label1.equals(strLow))
    			rank1 = 1;
    		else if(label1.equals(strMed))
    			rank1 = 2;
    		else
    			rank1 = 3;
    	
    		if(label2.equals(strLow))
    			rank2 = 1;
    		else if(label2.equals(strMed))
    			rank2 = 2;
    		else
    			rank2 = 3;
    		
    		return rank1.compareTo(rank2);
    	}
    	else
    		return super.compareTo(o);
    }
	
	
}
