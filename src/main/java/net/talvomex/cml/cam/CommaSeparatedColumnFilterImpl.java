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
 * Column filter for cells holding comma-separated lists; each piece is offered and matched on its
 * own.
 */
public class CommaSeparatedColumnFilterImpl extends DefaultCamColumnFilterImpl {

	public CommaSeparatedColumnFilterImpl (String relativeName, String nameMappingPrefix) {
		super(relativeName, nameMappingPrefix);
	}

	
	protected Collection getDisplayValues(List children) {
		// Case-insensitive set, so "Windows" and "windows" collapse to one entry. Pieces are not
		// trimmed.
		Collection displayValues = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		// looks up the display value for all of the children and splits
		// each one at the commas.
		for (Iterator it = children.iterator(); it.hasNext();) {
			PolicyElementDomAdapter domAdapter = (PolicyElementDomAdapter) it.next();
			PolicyElement policyElement = domAdapter.getElement();
			RenderingValue renderingValue = policyElement.getRenderingValue();
			if (renderingValue != null) {
				
				String strValue = renderingValue.renderValue().toString();
				String[] strArray = strValue.split(",");
				for (int i = 0; i < strArray.length; i++) {
					displayValues.add(strArray[i]);
				}
			}
		}
		
		return displayValues;		
	}
	
	public boolean matchesFilter (PolicyDomElement element) {
		
		// if none of the values are selected, then everything matches this filter.
		if (list == null || list.getSelectedValues().length == 0) {
			// selectedValues is updated on every call, including both early returns.
			selectedValues = Collections.EMPTY_LIST;
			return true; 
		}
		
		selectedValues = Arrays.asList(list.getSelectedValues());
		if (selectedValues.contains(ANY_STRING)) {
			return true;
		}
		
		List children = element.getChildrenByRelativeName(relativeName);
		Collection displayValues = getDisplayValues(children);
		
		// now check the selected values (from the list) against the display values.
		// ie, if "Windows" is selected in the list, we search for the substring "Windows" in the display values. 
		for (Iterator its = selectedValues.iterator(); its.hasNext();) {
			String selectedValue = (String) its.next();
			for (Iterator it = displayValues.iterator(); it.hasNext();) {
				String value = (String) it.next();
				// Case-insensitive substring test, in line with the case-insensitive display values:
				// selecting "Win" matches "Windows 2000" and "windows".
				if (value.toLowerCase(Locale.ROOT).contains(selectedValue.toLowerCase(Locale.ROOT))) {
					return true;
				}
			}
		}
		
		return false;
	}

}
