package net.talvomex.cml.cam;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.PolicyElementDomAdapter;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.view.RenderingValue;

/**
 * Column filter for cells that hold several values separated by ';', so each part can be chosen on
 * its own.
 */
public class SemicolonSeparatedColumnFilterImpl extends DefaultCamColumnFilterImpl
{
    public SemicolonSeparatedColumnFilterImpl(String relativeName, String nameMappingPrefix)
    {
        super(relativeName, nameMappingPrefix);
    }

    protected Collection getDisplayValues(List children)
    {
    	// Case-insensitive set: "Abc" and "abc" count as one value, and values come out sorted.
    	Collection displayValues = new TreeSet(String.CASE_INSENSITIVE_ORDER);

    	for (Iterator it = children.iterator(); it.hasNext();) {
    		PolicyElementDomAdapter domAdapter = (PolicyElementDomAdapter)it.next();
    		PolicyElement policyElement = domAdapter.getElement();

    		RenderingValue renderingValue = policyElement.getRenderingValue();
    		// A child with no rendering value adds nothing.
    		if (renderingValue != null) {
    			String renderedValue = renderingValue.renderValue().toString();
    			// "a;b;c" adds "a", "b" and "c". Parts are not trimmed, so "a; b" adds " b".
    			String targetTypes[] = renderedValue.split(";");

    			for ( int i=0; i < targetTypes.length; i++ )
    				displayValues.add(targetTypes[i]);
    		}
        }
        return displayValues;
    }

    public boolean matchesFilter(PolicyDomElement element)
    {
        if (list == null || list.getSelectedValues().length ==0)
        {
            // selectedValues is reset on every call, so it always holds the list's selection from
            // the latest check.
            selectedValues = Collections.EMPTY_LIST;

            // if the list is empty, everything passes
            return true;
        }
        else
            selectedValues = Arrays.asList(list.getSelectedValues());

        // ANY_STRING among the selections lets every element pass.
        if (selectedValues.contains(ANY_STRING)) return true;

        List children = element.getChildrenByRelativeName(relativeName);

        // get the list of possible values on the elements in the node
        // this list is errs on the side of inclusion -- if a node could display
        // more than one value for this column, all possible values are returned
        Collection displayValues = this.getDisplayValues(children);

        // got through the selected values and see if there is a match with the list of displayValues
        // this only a select if at least one child containst the value
        for (Iterator it = selectedValues.iterator(); it.hasNext();) {
	        String selectedValue = (String) it.next();

    	    for (Iterator it2 = displayValues.iterator(); it2.hasNext();) {
	    	    String value = (String) it2.next();

		        // Case-insensitive substring test, in line with the case-insensitive display values:
		        // selecting "Win" matches "Windows XP" and "windows".
		        if (value.toLowerCase(Locale.ROOT).contains(selectedValue.toLowerCase(Locale.ROOT))) return true;
            }
        }

        // otherwise, fail
        return false;
    }
}
