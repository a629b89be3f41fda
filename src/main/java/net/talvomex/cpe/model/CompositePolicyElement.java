/*
 * Represents one composite node of a policy tree, whose children are built from a complex type
 * element and held in a sorted element list. Every constructor runs init, which creates the
 * children, subscribes to their changes so edits bubble up through fireItemChanged, and prepares a
 * listener that recomputes the row key. Values arrive from JDOM elements through setValues and
 * setInitialValues, and each delegates to every child. When the parent is a ListPolicyElement, the
 * key derived from primary-key attributes, or from a hash of serialized XML, lets that list find,
 * update, protect and label the row.
 */
package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.schema.CategoryGroupMap;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.ComplexTypeElement;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.view.DefaultRenderingValue;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.cpe.view.Visitor;
import net.talvomex.policy.CmlStringConstants;

import org.jdom.Element;

/**
 * Policy element made up of child elements and type instances, built from a
 * complex type.
 */
public class CompositePolicyElement
		extends AbstractCompositePolicyElement
		implements CmlStringConstants
{
	/**
	 * Empty placeholder that keeps the field non-null until init replaces it with the children
	 * instantiated from the complex type.
	 */
	private SortedPolicyElementList elements = new SortedPolicyElementList(Collections.EMPTY_LIST.iterator());

	/**
	 * Unlike the public constructors, this one declares no InvalidSchemaException.
	 */
	protected CompositePolicyElement(PolicyElement parent, ComplexTypeElement info)
	{
		super(parent, info);
		init(info);
	}

	public CompositePolicyElement(PolicyElement parent, ComplexTypeElement info, String name)
			throws InvalidSchemaException
	{
		super(parent, info, name);
		init(info);
	}

	public CompositePolicyElement(PolicyElement parent, ComplexTypeElement info, String name, String id)
			throws InvalidSchemaException
	{
		super(parent, info, name, id);
		init(info);
	}

	public CompositePolicyElement(PolicyElement parent, ComplexTypeElement info, String name, String id,
			boolean shouldShowInTree) throws InvalidSchemaException
	{
		super(parent, info, name, id);
		this.shouldShowInTree = shouldShowInTree;
		init(info);
	}
	
	public CompositePolicyElement(PolicyElement parent, ComplexTypeElement info, String name, String id,
			boolean shouldShowInTree, boolean isAddedRow) throws InvalidSchemaException
	{
		super(parent, info, name, id);
		this.shouldShowInTree = shouldShowInTree;
		// Stored only so that isAddedRow can report it later.
		this.addedRow = isAddedRow;
		init(info);
	}

	private void init(ComplexTypeElement info)
	{
		// Assigned before the children are created because nearly every other method reads
		// complexTypeElement.
		this.complexTypeElement = info;
		// The list keeps a sorted order for getElements and a separate schema order for
		// getSchemaOrderIterator.
		elements = new SortedPolicyElementList(info.instantiateType(this, getFullyQualifiedName()).iterator());
		// Created here but attached only to primary-key instances, in getPrimaryKeyInstances, so
		// editing a key value rebuilds the key.
		keyUpdateListener = new PolicyDomListenerAdapter()
		{
			public void itemChanged()
			{
				recalculateKey();
			}
		};
		// domListener is a field initializer, so it is already set once super returns; each
		// child's change then re-fires itemChanged on this element.
		for (PolicyElement element : (Iterable<PolicyElement>) elements)
			element.addListener(domListener);
	}

	/**
	 * Computes both cached flags in one pass, so calling either getter fills both.
	 */
	private void calculateLeafFlags()
	{
		ChildBranchTracker tracker = new ChildBranchTracker();
		doChildrenForceALeaf = tracker.doChildrenForceALeaf();
		shouldRenderAsLeaf = tracker.shouldRenderAsLeaf();
	}
	
	/**
	 * If collapseColumns is set, this composite element returns a list
	 * containing itself. Otherwise the visibleTableElements from its children
	 * are returned.
	 */
	public List collectVisibleTableElements()
	{
		// An element hidden from the list contributes no columns, whatever its children are.
		if (!shouldShowInList)
			return Collections.EMPTY_LIST;
		// A collapsed element becomes a single column whose text is built by buildRenderingValue.
		if (complexTypeElement.collapseColumns())
			return Arrays.asList(new Object[]{ this });
		// Otherwise the columns of the children are flattened in order, recursively.
		List list = new ArrayList(elements.size());
		for (Iterator i = getElements(); i.hasNext();)
		{
			PolicyElement element = (PolicyElement) i.next();
			list.addAll(element.collectVisibleTableElements());
		}
		return list;
	}

	protected RenderingValue buildRenderingValue()
	{
		// A row inside a list is formatted by the list, not by this element.
		if (getParent() instanceof ListPolicyElement)
		{
			ListPolicyElement parentList = (ListPolicyElement) getParent();
			return parentList.getRowRenderingValue(this);
		}
		else if (!complexTypeElement.collapseColumns())
		{
			// A non-collapsed element outside a list has no rendering value of its own.
			return null;
		}

		StringBuffer value = new StringBuffer();
		boolean sepNeeded = false;
		for (Iterator it = getElements(); it.hasNext();)
		{
			PolicyElement cpe = (PolicyElement) it.next();
			// A child counts only if it is shown in lists, is visible and renders non-empty text.
			if (cpe.shouldShowInList && cpe.isVisible() && cpe.getRenderingValue() != null
					&& cpe.getRenderingValue().renderValue().toString().length() > 0)
			{
				// The separator goes between entries, so a single entry gets none.
				if (sepNeeded)
				{
					value.append(I18n.get("GUI", "UI.SingleAndRange.ListSeparator") + ' ');
				}
				// The identity map makes sure each child gets at most one listener, however often
				// the text is rebuilt. The listener clears the cached text so that the next
				// request rebuilds it.
				if (renderListenedChildren.put(cpe, Boolean.TRUE) == null)
				{
					cpe.addListener(new PolicyDomListenerAdapter()
					{
						public void itemChanged()
						{
							clearRenderingValues();
						}
					});
				}
				// Example: children a and b rendering x and y give A, the open-bracket text, x,
				// the close-bracket text, the separator and a space, then B with y in brackets.
				value.append(cpe.toString().toUpperCase()).append(' ').append(I18n.get("GUI", "UI.OpenBracket"));
				value.append(cpe.getRenderingValue().renderValue());
				value.append(I18n.get("GUI", "UI.CloseBracket"));
				sepNeeded = true;
			}
		}
		return new DefaultRenderingValue(value.toString());
	}

	public void accept(Visitor visitor)
	{
		visitor.visit(this);
	}

	/**
	 * Linear search over the children that returns the first TypeInstance with an equal name, or
	 * null if there is none.
	 */
	public TypeInstance getTypeInstance(String name)
	{
		for (Iterator it = getElements(); it.hasNext();)
		{
			PolicyElement element = (PolicyElement) it.next();
			if (element instanceof TypeInstance)
			{
				TypeInstance instance = (TypeInstance) element;
				if (instance.getName().equals(name))
				{
					return instance;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the children whose runtime class is clazz or extends it.
	 */
	public List getTypeInstances(Class clazz)
	{
		List list = new ArrayList();
		for (Iterator it = getElements(); it.hasNext();)
		{
			PolicyElement cpe = (PolicyElement) it.next();
			if (isInstanceOf(cpe, clazz))
			{
				list.add(cpe);
			}
		}
		return list;
	}

	/**
	 * Walks only the superclass chain, so an interface passed as clazz never matches, unlike
	 * instanceof.
	 */
	private static boolean isInstanceOf(Object o, Class clazz)
	{
		Class instanceClass = o.getClass();
		while (instanceClass != null)
		{
			if (instanceClass == clazz)
				return true;
			instanceClass = instanceClass.getSuperclass();
		}
		return false;
	}

	public Iterator getElements()
	{
		return elements.iterator();
	}

	public PolicyDomElement getPolicyDomElement()
	{
		return new CompositePolicyElementDomAdapter(this);
	}

	/**
	 * Visible if at least one child is visible; an element with no children is not visible.
	 */
	public boolean isVisible()
	{
		for (Iterator it = getElements(); it.hasNext();)
		{
			PolicyElement child = (PolicyElement) it.next();
			if (child.isVisible())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A composite child never forces its parent to render as a leaf.
	 */
	public boolean shouldForceParentToBeLeaf()
	{
		return false;
	}

	/**
	 * Null means not yet computed, and the first call fills both leaf flags.
	 */
	protected boolean doChildrenForceALeaf()
	{
		if (doChildrenForceALeaf == null)
		{
			calculateLeafFlags();
		}
		return doChildrenForceALeaf.booleanValue();
	}

	public boolean shouldRenderAsLeaf()
	{
		if (shouldRenderAsLeaf == null)
		{
			calculateLeafFlags();
		}
		return shouldRenderAsLeaf.booleanValue();
	}
	
	public void setInitialValuesFromParent(Element parent)
	{
		// Picks this element's own JDOM child out of the parent before applying the values.
		setInitialValues(getElementFromParent(parent));
	}
	
	/**
	 * Merge the values from a policy element and recalculate the key if the
	 * element should be copied.
	 * 
	 * @param other
	 *            the policy element to merge the values from.
	 */
	public void mergeValuesFromPolicyElement(PolicyElement other)
	{
		super.mergeValuesFromPolicyElement(other);
		// The key is rebuilt only when shouldCopy allowed the merge to change the values.
		if (shouldCopy(other))
		{
			recalculateKey();
		}
	}
	
	protected void mapUniqueIds(PolicyElement other)
	{
		if(getParent() instanceof ListPolicyElement)
		{
			// Looks up the row in this list whose key matches the other element's key. The other
			// element then records that row's unique id with its own parent list, before the
			// superclass mapping runs.
			CompositePolicyElement ourCPE = ((ListPolicyElement)getParent()).get(((CompositePolicyElement)other).getKey());
			if(ourCPE != null)
			{
				((CompositePolicyElement) other).recordEditUniqueId(ourCPE.getUniqueId());				
			}			
		}
		super.mapUniqueIds(other);
	}

	private void recordEditUniqueId(String uniqueId)
	{
		// Does nothing unless the parent is a list.
		if(getParent() instanceof ListPolicyElement)
		{
			((ListPolicyElement)getParent()).recordEditUniqueId(uniqueId, this);
		}
	}
	
	public void copyValuesFromPolicyElement(PolicyElement otherElement)
	{
		if (shouldCopy(otherElement))
		{
			// Copy each child from the child at the same position in the other composite
			for (Iterator it = getElements(), oit = otherElement.getElements(); it.hasNext() && oit.hasNext();)
				((PolicyElement) it.next()).copyValuesFromPolicyElement((PolicyElement) oit.next());
			// The copied values may change the key, so it is recomputed.
			recalculateKey();
		}
	}
	
	public boolean isReadOnly()
	{
		if (getParent() instanceof ListPolicyElement)
		{
			ListPolicyElement parentList = (ListPolicyElement) getParent();
			String[] preventEditAttributeNames = parentList.getPreventEditAttributeNames();
			// Inside a list, a row is read-only when any of the list's prevent-edit attributes is
			// true for this row.
			return shouldPrevent(preventEditAttributeNames);
		}
		return super.isReadOnly();
	}
	
	public boolean canDelete()
	{
		if (getParent() instanceof ListPolicyElement)
		{
			ListPolicyElement parentList = (ListPolicyElement) getParent();
			String[] preventDeleteAttributeNames = parentList.getPreventDeleteAttributeNames();
			return !shouldPrevent(preventDeleteAttributeNames);
		}
		// Outside a list, deletion is never prevented.
		return true;
	}

	public boolean shouldPrevent(String[] preventAttributeNames)
	{
		// Names with no matching instance are skipped. Boolean.valueOf accepts only "true",
		// ignoring case, so a value of TRUE prevents the action and "yes" does not.
		for (int i = 0; i < preventAttributeNames.length; i++)
		{
			TypeInstance verifyInstance = this.getTypeInstance(preventAttributeNames[i]);
			if ((verifyInstance != null) && (Boolean.valueOf(verifyInstance.getValue().toString()).booleanValue()))
			{
				return true;
			}
		}
		return false;
	}
	
	public void setValuesFromParent(Element parent)
	{
		// Captured before the new values are applied, so the list is told the key the row had
		// before.
		Object key = getKey();
		setValues(getElementFromParent(parent));
		if (getParent() instanceof ListPolicyElement)
		{
			((ListPolicyElement) getParent()).fireItemChanged(this, key);
		}
	}

	public void setValues(Element element)
	{
		// A null element, meaning this element is absent from the XML, leaves every value
		// unchanged.
		if (element == null) { return; }
		for (PolicyElement child : (Iterable<PolicyElement>) elements)
			child.setValuesFromParent(element);
	}

	public void setInitialValues(Element element)
	{
		if (element == null) { return; }
		for (PolicyElement child : (Iterable<PolicyElement>) elements)
			child.setInitialValuesFromParent(element);
	}

	private Element getElementFromParent(Element policyElement)
	{
		// The root uses the given element itself; any other element looks up its child by name and
		// namespace, which can be null.
		return getParent() == null ? policyElement : policyElement.getChild(getName(), complexTypeElement
				.getNamespace());
	}

	public CategoryGroupMap getGroupMap()
	{
		return complexTypeElement.getGroupMap();
	}

	public boolean isElementACheckInState(TriState tristate)
	{
		// True only for check-based types whose "enabled" instance equals the tristate's value.
		return isElementACheck() && isCheckState(tristate);
	}

	public boolean isElementACheck()
	{
		return getComplexTypeElement().getComplexType().isCheckBase();
	}

	private boolean isCheckState(TriState tristate)
	{
		return getTypeInstance("enabled").getValue().equals(tristate.value);
	}

	public Object getKey()
	{
		// The key is built lazily on first request.
		if (key == null)
			recalculateKey();
		return key;
	}

	public void recalculateKey()
	{
		Object oldKey = key;
		// Called for its side effect of building and caching primaryKeyInstances.
		getPrimaryKeyInstances();
		if (primaryKeyInstances.size() == 0)
		{
			// Without primary keys, the key is the hash of this element's double-quoted XML with
			// the ordinal attribute left out, so changing the ordinal alone leaves the key
			// unchanged.
			String xml = getXmlString(new DefaultXmlSerializationVisitor(DefaultXmlSerializationVisitor.DOUBLE_QUOTE){
				protected boolean shouldBeSerialized(TypeInstance instance)
				{
					return !(instance.getName().equals(getOrdinalAttributeName()));
				}
			}, false);
			key = new Integer(xml.hashCode());
		}
		else
		{
			StringBuffer buf = new StringBuffer(16);
			// Values are concatenated in primary-key order with no delimiter; for example "a" and
			// "bc" give the hash of "abc".
			for (Iterator it = primaryKeyInstances.iterator(); it.hasNext();)
			{
				buf.append(((TypeInstance) it.next()).getValue());
			}
			key = new Integer(buf.toString().hashCode());
		}
		// Lets the parent list move its entry from the old key to the new one.
		updateLpeMap(oldKey);
	}

	public List getPrimaryKeyAttributeNames()
	{
		return complexTypeElement.getPrimaryKeyAttributeNames();
	}

	private List getPrimaryKeyInstances()
	{
		// Built once. Each instance is registered with keyUpdateListener, so later edits rebuild
		// the key.
		if (primaryKeyInstances == null)
		{
			primaryKeyInstances = new ArrayList();
			// The names are stored on the complex type element, so they are worked out once and
			// reused by every element of that type.
			if (!complexTypeElement.arePrimaryKeyAttributeNamesSet())
				setPrimaryKeyAttributeNames();
			for (String name : (List<String>) complexTypeElement.getPrimaryKeyAttributeNames())
			{
				TypeInstance instance = getTypeInstance(name);
				instance.addListener(keyUpdateListener);
				primaryKeyInstances.add(instance);
			}
		}
		return primaryKeyInstances;
	}

	private void setPrimaryKeyAttributeNames()
	{
		// Starts with every TypeInstance child, including subclasses, and then removes those not
		// flagged as primary key.
		List mustMatchInstances = getTypeInstances(TypeInstance.class);
		for (Iterator it = mustMatchInstances.iterator(); it.hasNext();)
		{
			TypeInstance tv = (TypeInstance) it.next();
			if (!tv.isPrimaryKey())
				it.remove();
		}
		if (mustMatchInstances.size() == 0)
		{
			// No flagged attributes means an empty name list, which makes recalculateKey fall back
			// to the XML hash.
			complexTypeElement.clearPrimaryKeyAttributeNames();
		}
		else
		{			
			for (TypeInstance instance : (List<TypeInstance>) mustMatchInstances)
			{
				complexTypeElement.addMustMatchAttributeName(instance.getName());
			}
		}
	}

	/**
	 * If the ComplexType has an attribute of type orderedListOrdinal then
	 * retrieve its name.
	 * 
	 * @return the name of the ordinal attribute or null.
	 */
	protected String getOrdinalAttributeName()
	{
		// Matches either the current or the deprecated ordinal type name, whichever attribute
		// comes first.
		ComplexTypeAttribute attr = complexTypeElement.getComplexType().getFirstAttributeOfType(
				SimpleTypeFactory.ORDERED_LIST_ORDINAL_TYPE_NAME,
				SimpleTypeFactory.ORDERED_LIST_ORDINAL_TYPE_NAME_DEPRECATED);
		return attr == null ? null : attr.name;
	}

	private void updateLpeMap(Object oldKey)
	{
		if (parent instanceof ListPolicyElement)
		{
			ListPolicyElement list = (ListPolicyElement) parent;
			// The first computation has no old key, so no map entry is moved.
			if (oldKey != null)
				list.updateCpeMap(oldKey, key);
		}
	}

	public Iterator getSchemaOrderIterator()
	{
		// The serializer walks this iterator, so the XML follows schema order rather than sorted
		// order.
		return elements.getSchemaOrderIterator();
	}

	public void setCreator(char origin)
	{
		// Stores the origin character as given, with no check.
		creator = origin;
	}

	public char getCreator()
	{
		return creator;
	}

	public boolean isAddedRow()
	{
		return addedRow;
	}
	
	/**
	 * One pass over the children records four facts. Only composite children affect the three
	 * branch facts, so non-composite children leave both "all" flags true.
	 */
	private class ChildBranchTracker
	{
		public boolean doChildrenForceALeaf;
		public boolean anyChildBranches;
		public boolean allChildrenDontBranch = true;
		public boolean allChildrenUnspecified = true;

		public ChildBranchTracker()
		{
			for (Iterator it = getElements(); it.hasNext();)
			{
				PolicyElement child = (PolicyElement) it.next();
				if (child.shouldForceParentToBeLeaf())
					doChildrenForceALeaf = true;
				if (child instanceof AbstractCompositePolicyElement 
						&& ((AbstractCompositePolicyElement) child).getComplexTypeElement().getBranch() == TriState.ENABLED)
					anyChildBranches = true;
				if (child instanceof AbstractCompositePolicyElement 
						&& ((AbstractCompositePolicyElement) child).getComplexTypeElement().getBranch() != TriState.DISABLED)
					allChildrenDontBranch = false;
				if (child instanceof AbstractCompositePolicyElement 
						&& ((AbstractCompositePolicyElement) child).getComplexTypeElement().getBranch() != TriState.UNSPECIFIED)
					allChildrenUnspecified = false;
			}
		}

		public boolean doChildrenForceALeaf()
		{
			return doChildrenForceALeaf;
		}

		public boolean shouldRenderAsLeaf()
		{
			// Child lists shown in the tree always make this element branch.
			if (hasChildListsInTree(CompositePolicyElement.this))
				return false;
			// An element shown in the tree is itself rendered as a leaf.
			if (shouldShowInTree)
				return true;
			if (!complexTypeElement.getForceLeaf() && !doChildrenForceALeaf)
			{
				/* If all the children have an unspecified branch then we need to not render as leaf */
				if (allChildrenUnspecified)
				{
					return false;
				}
				else
				{
					// Example: all composite children DISABLED gives a leaf; one UNSPECIFIED and
					// one DISABLED gives a branch.
					return allChildrenDontBranch;
				}
			}
			else
			{
				// Even when leaf rendering is forced, any child whose branch is ENABLED keeps this
				// element a branch.
				return !anyChildBranches;
			}
		}
	}

	/**
	 * Forwards each child's change to this element's listeners; it is attached to every child in
	 * init.
	 */
	private PolicyDomListener domListener = new PolicyDomListenerAdapter()
	{
		public void itemChanged()
		{
			fireItemChanged();
		}
	};
	private PolicyDomListener keyUpdateListener;
	/**
	 * Keyed by object identity, so children that are equal but distinct each get their own
	 * listener.
	 */
	private Map renderListenedChildren = new IdentityHashMap();
	/**
	 * Null until calculateLeafFlags runs.
	 */
	private Boolean doChildrenForceALeaf;
	private Boolean shouldRenderAsLeaf;
	/**
	 * Null until getKey or recalculateKey first runs.
	 */
	private Object key;
	private List primaryKeyInstances;

	private char creator;

	private boolean addedRow;

}
