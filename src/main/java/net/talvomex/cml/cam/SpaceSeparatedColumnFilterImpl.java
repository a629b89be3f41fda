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
 * Column filter for attributes whose value holds several space-separated tokens; each token is
 * offered as its own filter entry.
 */
public class SpaceSeparatedColumnFilterImpl extends DefaultCamColumnFilterImpl {

	public SpaceSeparatedColumnFilterImpl(String relativeName, String nameMappingPrefix) {
		super(relativeName, nameMappingPrefix);
	}

	protected Collection getDisplayValues(List children) {
		// Duplicates differing only in case collapse and entries sort case-insensitively. For
		// example, "tcp udp" then "TCP" yields "tcp" and "udp".
		Collection displayValues = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		//populate displayValues Collection with strings.  These strings
		//have not yet had the displayIDMapping applied.
		for (Iterator it = children.iterator(); it.hasNext();) {
			PolicyElementDomAdapter domAdapter = (PolicyElementDomAdapter)it.next();
			PolicyElement policyElement = domAdapter.getElement();
			RenderingValue renderingValue = policyElement.getRenderingValue();
			//Skip elements without a rendering value
			if(renderingValue != null) {
				// Splits on a single space; two spaces in a row yield an empty token, which is
				// added as an entry.
				String[] targetTypes = renderingValue.renderValue().toString().split(" ");
				//Add the space separated parts to the displayValues Collection
				for(int i=0; i<targetTypes.length; i++) {
					displayValues.add(targetTypes[i]);
				}
			}
		}
		//We now have displayValues populated with strings that have not yet been mapped with their respective displayID.
		return displayValues;
	}
	
	/**
	 * Overrides implementation in DefaultCamColumnFilterImpl.
	 * The filtered attribute holds space separated values; an element passes
	 * if any of its values contains any of the selected values.
	 */
	public boolean matchesFilter(PolicyDomElement element) {
		//list is the JList of values from which the user selected 
		//filter values.
		//If the user selected none of the values from the list box,
		//set selectedValues to be an empty List, and return true.
		if ((list == null) || (list.getSelectedValues().length == 0)) {
			// Records the empty selection so later reads of selectedValues see none.
			selectedValues = Collections.EMPTY_LIST;
			return true;
		}
		//List of selectedValue strings.  These have been mapped to their displayIDs
		//but have not had the prefix applied.
		selectedValues = Arrays.asList(list.getSelectedValues());
		//If * is selected, pass any filter
		if (selectedValues.contains(ANY_STRING)) {
			return true;
		}
		//At least one value has been selected.  The element has to have
		//at least one child that matches at least one of the selectedValues.
		List children = element.getChildrenByRelativeName(relativeName);
		// The children are rendered afresh on every call.
		Collection displayValues = getDisplayValues(children);

		for (Iterator it = selectedValues.iterator(); it.hasNext();) {
			String selectedValue = (String)it.next();
			for (Iterator it2 = displayValues.iterator(); it2.hasNext();) {
				String value = (String)it2.next();
				// This is a case-insensitive substring test, not equality. Selecting "TCP" also
				// passes a token such as "TCP6".
				if (value.toLowerCase(Locale.ROOT).contains(selectedValue.toLowerCase(Locale.ROOT))) {
					return true;
				}
			}
		}
		return false;
	}

	
	
}
