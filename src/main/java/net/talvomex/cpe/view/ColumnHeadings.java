package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;

/**
 * Takes a <code>ListPolicyElement</code> and extracts the column headers
 * from its template element.
 * <p>
 * The first column is reserved for the row itself; the remaining columns
 * hold the visible table elements, with their model names taken relative
 * to the enclosing list row.
 * <p>
 * This is a self initializing class. All construction is funneled through
 * the constructor that takes the policy element of interest.
 *
 */
public class ColumnHeadings {

	/**
	 * These three lists are index-aligned; column i has its heading, class and model name at index
	 * i.
	 */
	private List columnHeadings;
	private List columnHeadingClasses;
	private List columnHeadingsModelName;
	
	/**
	 * Class used as column class of the leading column.
	 */
	static Class listRowClass;
	
/* =========================================================================
 * 
 * CONSTRUCTOR
 *
 * ======================================================================= */

	public ColumnHeadings(ListPolicyElement element) {
		super();
		buildColumnHeadings(element);
	}

/* =========================================================================
 * 
 * ACCESSORS
 *
 * ======================================================================= */

	public int getColumnCount() {
		return columnHeadings.size();
	}

	public String getColumnName(int index) {
		return (String) columnHeadings.get(index);
	}
	
	public String getColumnModelName(int index) {
		return (String) columnHeadingsModelName.get(index);
	}

	public Class getColumnClass(int index) {
		return (Class) columnHeadingClasses.get(index);
	}

	
/* =========================================================================
 * 
 * IMPLEMENTATION
 *
 * ======================================================================= */

	private void buildColumnHeadings(ListPolicyElement element) {
		// The template exists only to read its columns and is disposed once they are read.
		CompositePolicyElement tpe = element.createTemplateElement();
		List rowData = tpe.collectVisibleTableElements();

		// One extra slot for the leading row column.
		columnHeadings = new ArrayList(rowData.size() + 1);
		columnHeadingClasses = new ArrayList(rowData.size() + 1);
		columnHeadingsModelName = new ArrayList(rowData.size() + 1);

		columnHeadings.add("");
		// Column 0 has an empty heading, the model name "cpeError" and the ListRow class.
		columnHeadingsModelName.add("cpeError");
		columnHeadingClasses.add(
				listRowClass != null? listRowClass :
				(listRowClass = loadClass("net.talvomex.cpe.view.ListRow")));

		for (Iterator iter = rowData.iterator(); iter.hasNext();) {
			PolicyElement leaf = (PolicyElement) iter.next();
			columnHeadings.add(leaf.getColumnLabel());
			// The column class is the element's runtime class.
			columnHeadingClasses.add(leaf.getClass());
			addModelName(leaf);
		}
		tpe.dispose();
	}

	private void addModelName(PolicyElement leaf) {
		CompositePolicyElement listRow = leaf.getParentListRowElement();
		
		String listRowFullyQualifiedName = listRow.getFullyQualifiedName();
		// The name is relative to the row: for row "a.row" and leaf "a.row.x.y" the result is
		// "x.y". The +1 skips the separator.
		String columnName = leaf.getFullyQualifiedName().
			substring(listRowFullyQualifiedName.length() + 1);
		columnHeadingsModelName.add(columnName);
	}

	/**
	 * Loads the named class.
	 * 
	 * @param className the fully qualified name of the class
	 * @return Class the requested class
	 * @throws NoClassDefFoundError if the class cannot be found
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception becomes an error, with the original kept as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
