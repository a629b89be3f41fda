package net.talvomex.cpe.view;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.DefaultXmlSerializationVisitor;
import net.talvomex.cpe.model.TypeInstance;

/**
 *  The XmlSerializationVisitor used by the MessageFormatControlController.
 * Values that are TypeInstances are altered, in that their values are 
 * changed to {x}, where x references the relative order, at least for the current 
 * Policy Element, in which that TypeInstance occurs.
 */
class MessageFormatXmlSerializationVisitor extends DefaultXmlSerializationVisitor {

	/** count of TypeInstances visited, used as the placeholder index {0}, {1}, ... */
	private int tiCount;

	/**
	 * Public no parameter constructor.
	 */
	public MessageFormatXmlSerializationVisitor() {
		// In MessageFormat patterns a literal apostrophe is written as two apostrophes, which is
		// what this string holds.
		super("''");
		resetCount();
	}
	
	/** 
	 * reset Count to 0
	 */
	private void resetCount() {
		tiCount = 0;
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.cpe.model.XmlSerializationVisitor#visit(net.talvomex.cpe.model.CompositePolicyElement)
	 */
	public void visit (CompositePolicyElement compositePolicyElement) {
		// Numbering restarts at {0} for every composite element visited.
		resetCount();
		super.visit(compositePolicyElement);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.model.DefaultXmlSerializationVisitor#getXmlValue(net.talvomex.cpe.model.TypeInstance)
	 */
	protected String getXmlValue(TypeInstance ti) {
		// Each TypeInstance takes the next index, so the first becomes {0} and the third {2}.
		StringBuffer tiPlaceHolder = new StringBuffer("{");
		tiPlaceHolder.append(Integer.toString(tiCount)).append('}');
		tiCount++;
		return tiPlaceHolder.toString();
	}
}
