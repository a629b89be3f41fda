/*
 * Adds cross-instance uniqueness to TypeInstance: instances registered under the same
 * model-and-scope key must hold distinct values. Instances join the static instances map at
 * construction, unless in a temporary edit model, and leave it on dispose. After each setValue,
 * duplicates are recomputed for both the old and the new value, posting or clearing an "error"
 * state kept on a separate name-adapted trackable ending in ".unique". getLocalStates and
 * isInState merge that trackable's states into this instance's own.
 */
package net.talvomex.cpe.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;

import org.jdom.Element;

public class UniqueTypeInstance extends TypeInstance {
	/* 
	 * Maps each ModelBasedUniquenessKey to the List of UniqueTypeInstances sharing it,
	 * so duplicate values can be found across all of them.
	 */
	public static Map instances;
	static {
		// Shared across all instances; calling initInstanceCache again replaces the map and drops
		// every registration.
		initInstanceCache();
	}
	
	private NameAdaptedStateTrackable uniqueErrorSource;
	protected ModelBasedUniquenessKey uniquenessKey;
	/**
	 * Mirrors whether the unique error is posted, so createTypeComponent can post it again for a
	 * new component.
	 */
	private boolean inError = false;
	
	public UniqueTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix) {
		this(parent, attribute, domPrefix, null);
	}
	
	public UniqueTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix, Object uniquenessScope) {
		super(parent, attribute, domPrefix);
		if(uniquenessScope == null) {
			// Without an explicit scope, the key pairs the model reference with itself.
			uniquenessScope = getModelReference(parent);
		}
		this.uniquenessKey = new ModelBasedUniquenessKey(getModelReference(parent), uniquenessScope);
		recordInstance();
	}
	
	/** Same as the four-argument constructor; spaceHolder is ignored. */
	public UniqueTypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix, String spaceHolder, Object uniquenessScope) {
		this(parent, attribute, domPrefix, uniquenessScope);
	}
	
	public static void initInstanceCache() {
		instances = new HashMap();
	}

	
	protected PolicyElement getModelReference(PolicyElement parent) {
		// Inside a list row the key uses the row's parent, so all rows of one list share a key;
		// otherwise the direct parent is used.
		CompositePolicyElement listRow = parent.getParentListRowElement();
		if(listRow == null){
			return parent;
		}
		return listRow.getParent();
	}
	
	protected void recordInstance() {
		if(isTemporaryEditModel()) {
			return;
		}
		List exisitingSameAttributeList = (List)instances.get(uniquenessKey);
		if(exisitingSameAttributeList == null) {
			exisitingSameAttributeList = new ArrayList();
			instances.put(uniquenessKey, exisitingSameAttributeList);
		}
		// This instance is itself in the list, so findDuplicates counts it when its value matches.
		exisitingSameAttributeList.add(this);
	}

	public TypeComponent createTypeComponent() {
		TypeComponent f = super.createTypeComponent();
		if(inError){
			postUniqueError();
		}
		return f;
	}
	

	public void setValue(Object value) throws ValidationException {
		Object oldValue = getValue();
		try{
			super.setValue(value);
		} finally {
			// Runs even when validation throws, because the new value is already stored by then.
			checkForDuplicateValues(oldValue);
		}
	}

	public NameAdaptedStateTrackable getUniqueErrorSource() {
		if(uniqueErrorSource == null) {
			uniqueErrorSource = new NameAdaptedStateTrackable(this, new StringBuffer().append(getFullyQualifiedName())
				.append(".unique").toString());
		}
		return uniqueErrorSource;
	}
	
	private void clearUniqueError() {
		inError = false;
		getUniqueErrorSource().clearState("error");
	}
	
	private void postUniqueError() {
		inError = true;
		getUniqueErrorSource().postState("error", I18n.getEx("UI.Validate.UniqueDuplicate", getValue()));
	}
	
	public void dispose() {
		super.dispose();
		List exisitingSameAttributeList = ((List)instances.get(uniquenessKey));
		if(exisitingSameAttributeList != null) {
			exisitingSameAttributeList.remove(this);
		}
		// Removing this instance may resolve a duplicate of its value
		resolveDuplicates(getValue());
		// The empty entry is removed only after resolveDuplicates, which still looks the key up.
		if(exisitingSameAttributeList != null && exisitingSameAttributeList.size() == 0) {
			instances.remove(uniquenessKey);
		}
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if(!disqualifyingEquals(other)) {
			return false;
		}
		if(getValue() == null && ((TypeInstance)other).getValue() == null) {
			return true;
		}
		return false;
	}
	
	public void setInitialValuesFromParent(Element parentXmlElement) {
		super.setInitialValuesFromParent(parentXmlElement);
		// Make sure the value is up-to-date before checking for duplicates
		getValue(); 
		resolveDuplicates(getValue());
	}
	
	public Map getLocalStates() {
		Map collectedStates = new HashMap(super.getLocalStates());
		collectedStates.putAll(getUniqueErrorSource().getLocalStates());
		return collectedStates;
	}
	
	public boolean isInState(String state) {
		return super.isInState(state) || getUniqueErrorSource().isInState(state);
	}
	
	private void checkForDuplicateValues(Object oldValue) {
		resolveDuplicates(oldValue);
		resolveDuplicates(getValue());
	}

	private void resolveDuplicates(Object value) {
		List duplicateInstances = findDuplicates(value);
		int duplicateCount = duplicateInstances.size();
		// Example: A and B both hold "x" and are in error; A changes to "y", so checking "x" finds
		// only B and clears both, unless B's parent is a selected clone.
		if (duplicateCount == 1) {
			UniqueTypeInstance other = (UniqueTypeInstance)duplicateInstances.get(0);
			if (!isClone(other)) {
				other.clearUniqueError();
				clearUniqueError();
			}
		} else if (duplicateCount == 0) {
			// No matches, including a null value, means this instance holds no duplicate.
			clearUniqueError();
		} else if (duplicateCount > 1) {
			// With two or more matches every one of them, and this instance, gets the unique
			// error.
			for (Iterator iterator = duplicateInstances.iterator(); iterator.hasNext();) {
				UniqueTypeInstance toMarkInError = (UniqueTypeInstance)iterator.next();
				toMarkInError.postUniqueError();
			}
			postUniqueError();
		}
	}

	private List findDuplicates(Object value) {
		List duplicates = new ArrayList();
		List exisitingSameAttributeList = ((List)instances.get(uniquenessKey));
		if(exisitingSameAttributeList != null) {
			for (Iterator iterator = exisitingSameAttributeList.iterator(); iterator.hasNext();) {
				UniqueTypeInstance instance = (UniqueTypeInstance)iterator.next();
				// Null values are never counted as duplicates.
				if(instance.getValue() != null && instance.getValue().equals(value)) {
					duplicates.add(instance);
				}
			}
		}
		return duplicates;
	}
	
	/**
	 * @param other possible clone
	 * @return true if the other instance's parent is among the selected elements of this instance's
	 * multiple composite parent
	 */
	private boolean isClone(UniqueTypeInstance other) {
		if(! (getParent() instanceof MultipleCompositePolicyElement)) {
			return false;
		}
		// A clone here is an instance whose parent is among the selected elements of this
		// instance's multiple-composite parent.
		return ((MultipleCompositePolicyElement)getParent()).getSelectedElements().contains(other.getParent());
	}

	public class ModelBasedUniquenessKey {
		private PolicyElement model;
		private Object uniquenessScope;
		
		public ModelBasedUniquenessKey(PolicyElement model, Object uniquenessScope) {
			this.uniquenessScope = uniquenessScope;
			this.model = model;
		}
		
		public boolean equals(Object obj) {
			if(obj instanceof ModelBasedUniquenessKey == false) {
				return false;
			}
			ModelBasedUniquenessKey rhs = (ModelBasedUniquenessKey)obj;
			// The model is compared by identity, the scope by equals; a null scope would throw
			// here and in hashCode.
			return model == rhs.model && uniquenessScope.equals(rhs.uniquenessScope);
		}
		
		public int hashCode() {
			return 17 + (model.hashCode() * 37) + (uniquenessScope.hashCode() * 37);
		}
	}
	
}
