/*
 * Holds one schema attribute's value as a leaf of the policy model, keeps it validated, and
 * exposes it for rendering, XML output and dependency checks. Values pass through the inner
 * DefaultableValue, which stores null whenever the value equals the schema default or, lacking
 * one, the implicit default, so reads fall back to those defaults. setValue records the change,
 * sets the dirty bit, notifies item-changed listeners and revalidates unless the element is
 * suppressed or mixed. reValidate posts or clears the "error" state that the XML emission rules
 * also consult. When several parent XML elements are loaded in turn, a differing value posts a
 * "mixed" state instead of replacing the current one.
 */
package net.talvomex.cpe.model;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.domadapter.TypeInstanceDomAdapter;
import net.talvomex.cpe.publicinterfaces.PublicTypeInstanceInterface;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.typecomponent.ValidationListener;
import net.talvomex.cpe.view.DependencyManager;
import net.talvomex.cpe.view.ErrorTracker;
import net.talvomex.cpe.view.RenderingValue;
import net.talvomex.cpe.view.TrackableComponent;
import net.talvomex.cpe.view.TrackableComponentListener;
import net.talvomex.cpe.view.Visitor;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

/**
 * A leaf node in the policy model.  Its value can be set, retrieved and validated against the data type
 * and validations defined in the schema.
 * 
 * When being rendered it returns itself through the RenderingValue interface.
 */
public class TypeInstance extends PolicyElement implements RenderingValue, TrackableComponent, PublicTypeInstanceInterface {
	public final static String PROPERTY_LABEL = ".label";
	private static final String PROPERTY_HELP = ".help";
	private static final String PROPERTY_INLINE_HELP = ".inlineHelp";
	/**
	 * Schema attribute supplying the type, the defaults and the hidden, optional and read-only
	 * flags that most methods here consult.
	 */
	protected ComplexTypeAttribute attribute;
	protected DefaultableValue value;
	/**
	 * Becomes true once a later parent element carries a value for this attribute after this
	 * instance was already initialised; it blocks ordinal values from being copied out.
	 */
	private boolean isMultiEdit;
	/**
	 * Filled lazily by getDependencyDefinition from the schema definition.
	 */
	private DependencyDefinition dependencyDefinition;
	private ValidationListener listener;
	/**
	 * Created on first use by getListCellEditTypeComponent and disposed in dispose.
	 */
	protected TypeComponent listCellEditTypeComponent;
	
	/**
	 * A null stored value means "use the default", so a value equal to the effective default is
	 * never stored explicitly.
	 */
	class DefaultableValue {
		private Object value;
		/**
		 * Stays true after any setValue call, even one that changes nothing; resetValue does not
		 * clear it, so isValueInitialized still reports true after a reset.
		 */
		private boolean hasBeenSet = false;
		
		public Object getValue() {
			if(value == null) {
				// The schema default wins; the type's implicit default is used only when the
				// schema gives none.
				return attribute.getDefaultValue() != null ? attribute.getDefaultValue() : attribute.getImplicitDefaultValue();
			}
			return value;
		}
		
		public boolean isValueSet() {
			// False when the value equals the default, because setValueUnlessDefault stores null
			// in that case.
			return value != null;
		}
		
		public boolean hasBeenSet() {
			return hasBeenSet;
		}
		
		public boolean hasSchemaDefault() {
			return attribute.getDefaultValue() != null;
		}
		
		public boolean isSchemaDefault() {
			return value == null && attribute.getDefaultValue() != null;
		}

		public boolean isImplicitDefault() {
			return value == null && attribute.getDefaultValue() == null;
		}
		
		public boolean setValue(Object otherValue) {
			// Flagged before the comparison, so a call that changes nothing still counts as
			// initialisation.
			hasBeenSet = true;
			// Compares with the effective value, defaults included: with a schema default of 10
			// and nothing stored, setting 10 returns false and stores nothing.
			if((otherValue == null && getValue() == null ) || 
				(otherValue != null && otherValue.equals(getValue()))
			  ) {
				return false;
			}
			if(attribute.getDefaultValue() != null) {
				setValueUnlessDefault(otherValue, attribute.getDefaultValue());
			} else {
				setValueUnlessDefault(otherValue, attribute.getImplicitDefaultValue());
			}
			return true;
		}

		private void setValueUnlessDefault(Object inputValue, Object defaultValue) {
			// For example, with a default of 5, an input of 5 stores null, so isSchemaDefault or
			// isImplicitDefault then reports true.
			if ((inputValue == null && defaultValue == null) || 
					(inputValue != null && inputValue.equals(defaultValue))) {
					value = null;
			} else {
				value = inputValue;
			}
		}
		
		/**
		 * Reverts state so that the user defined/schema default is back in place
		 * vs. a viewed value.  Differs from setting to null.
		 */
		public void resetValue() {
			value = null;
		}

		
	}
	/**
	 * Creates and wires in the typeInstance to the passed in parent.
	 * @param parent the parent in the model graph
	 * @param attribute the schema attribute used to construct this type instance.
	 */
	public TypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix) {
		super(parent, attribute.name, domPrefix);
		this.attribute = attribute;
		value = new DefaultableValue();
		// Runs after attribute and value are assigned, so the first validation sees the default
		// value.
		primeErrors();
	}
	
	/**
	 * Same as the three-argument constructor.
	 * @param parent the parent in the model graph
	 * @param attribute the schema attribute used to construct this type instance.
	 * @param ordinalAttributeName ignored
	 */
	public TypeInstance(PolicyElement parent, ComplexTypeAttribute attribute, String domPrefix, String ordinalAttributeName) {
		this(parent, attribute, domPrefix);
	}
	
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// Once the shared checks in disqualifyingEquals pass, other is treated as a TypeInstance
		// and compared by effective value, defaults included.
		if(!disqualifyingEquals(other)) {
			return false;
		}
		if(getValue() == null) {
			return ((TypeInstance)other).getValue() == null;
		}
		return getValue().equals(((TypeInstance)other).getValue());
	}

	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
	
	public DependencyDefinition getUntranslatedDependencyDefinition() {
		return attribute.getDependencyDefinition();
	}
	
	/**
	 * Lazily translates the schema's dependency definition using this element's fully qualified prefix.
	 */
	public DependencyDefinition getDependencyDefinition() {
		// Cached after the first successful translation; while the schema has no definition this
		// returns null on each call.
		if(dependencyDefinition == null){
			DependencyDefinition schemaDefinition = getUntranslatedDependencyDefinition();
			if(schemaDefinition != null) {
				dependencyDefinition = DependencyDefinition.translate(schemaDefinition, getFullyQualifiedPrefix());
			}
		}
		return dependencyDefinition;
	}
	
	public void setValue(Object newValue) throws ValidationException {
		// True only when the effective value changed.
		boolean hasValueChanged = value.setValue(newValue);
		// Only a real change clears the "mixed" state and sets the inherited dirty bit.
		if(dirtyBit != null && hasValueChanged){
			clearState("mixed");
			dirtyBit.set();
		}
		if(hasValueChanged) {
			fireItemChanged();
		}
		// Validation runs even when nothing changed; a ValidationException reaches the caller
		// after the new value is already stored.
		if (!isSuppressed() && !isMixed()) {
			reValidate();
		}
	}
	
	protected void primeErrors() {
		try {
			// Any ValidationException is swallowed here, but reValidate has already posted the
			// "error" state before throwing.
			if (!isSuppressed() && !isMixed()) {
				reValidate();
			}
		} catch (ValidationException e) {
		}
	}
	
	public void reValidate() throws ValidationException {
		try {
			// Validation is skipped for an optional element at its implicit default that is in
			// error, and for an optional element that is disabled; in both cases the "error" state
			// is cleared.
			if (!isOptionalImplicitDefaultInError() && isEnabledOrRequired()) {
				validateAndCustomizeMessage();
			}
			clearState("error");
		} catch(ValidationException e) {
			// The state is posted before rethrowing so the error stays visible even when the
			// caller ignores the exception.
			postState("error", e.getMessage());
			throw e;
		}
	}

	private boolean isEnabledOrRequired() {
		return isEnabled() || ! isOptional();
	}

	/**
	 * Checks a candidate value, such as one from another parent element, and only posts an error;
	 * an existing error is never cleared here. It runs only when shouldBeEnabledAsDependent holds
	 * for that parent.
	 */
	protected void nonClearingValidate(Object pvalue, Element parent) {
		if(shouldBeEnabledAsDependent(parent)) {
			try {
				internalValidate(pvalue);
			} catch(ValidationException e) {
				postState("error", e.getMessage());
			}
		}
	}
	
	public Object normalize(Object o) {
		return attribute.type.normalize(o);
	}
	public Object getValue() {
		return value.getValue();
	}
	public String getDisplayValue() {
		return getValue().toString();
	}
	
	public boolean isHidden() {
		return attribute.isHidden();
	}
	
	public boolean isVisible() {
		return ! isHidden();
	}
	
	public boolean isPrimaryKey() {
		return attribute.isPrimaryKey();
	}
	
	public boolean isMutex() {
		// Both the current and the deprecated mutex boolean type names count.
		return SimpleTypeFactory.MUTEX_BOOLEAN_TYPE_NAME.equals(attribute.type.getName())||
				SimpleTypeFactory.MUTEX_BOOLEAN_TYPE_NAME_DEPRECATED.equals(attribute.type.getName());
	}

	public boolean shouldForceParentToBeLeaf() {
		return isVisible();
	}

	/**
	 * Sets the enabled state and re-primes the errors.
	 * @param b flag
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// The enabled flag changes what isOptional and isEnabledOrRequired return, so the error
		// state is recomputed.
		primeErrors();
	}
	
	public boolean isReadOnly() {
		// Read-only if the schema says so, the inherited rule says so, or the enclosing list row
		// cannot be deleted and the attribute is marked read-only-if-no-delete.
		return attribute.isReadOnly() || super.isReadOnly() || isReadOnlyNoDelete();
	}

	private boolean isReadOnlyNoDelete() {
		CompositePolicyElement parentRowElement = getParentListRowElement();
		return parentRowElement != null && attribute.isReadOnlyIfNoDelete() && !parentRowElement.canDelete();
	}
	
	public List collectVisibleTableElements() {
		if(attribute.isHidden() || shouldShowInList == false) {
			// Hidden or list-excluded instances contribute no table column; otherwise the list
			// holds just this instance.
			return Collections.EMPTY_LIST;
		}
		return Arrays.asList(new Object[]{this});
	}
	
	public PolicyDomAttribute getPolicyDomAttribute() {
		return new TypeInstanceDomAdapter(this);
	}
	
	public TypeComponent getListCellEditTypeComponent(DependencyManager dependencyManager) {
		// Built once per instance, so only the dependency manager passed on the first call
		// resolves its dependencies.
		if(listCellEditTypeComponent == null) {
			listCellEditTypeComponent = createTypeComponent();
			dependencyManager.addAndResolve(listCellEditTypeComponent, this);
		}
		return listCellEditTypeComponent;
	}
	
	protected RenderingValue buildRenderingValue() {
		return this;
	}

	/*
	 * RenderingValue methods
	 */
	public Object renderValue() {
		return attribute.type.getRenderingValue(getValue());
	}
	public Icon renderIcon() {
		return null;
	}
	public boolean canBeWrapped() {
		return true;
	}
	public String getColumnLabel() {
		return getLabel();
	}

	public boolean shouldRenderAsListLabel() {
		return attribute.shouldRenderListLabel();
	}

	public String getLabel() {
		return getI18nValue(PROPERTY_LABEL);
	}
	public String getToolTip() {
		return getOptionalI18nValue(PROPERTY_HELP);
	}
	public String getInlineHelp() {
		return getOptionalI18nValue(PROPERTY_INLINE_HELP);
	}
	public String getI18nValue(String suffix) {
		// The lookup key is the name-mapping prefix followed by the suffix, for example the prefix
		// plus ".label".
		return I18n.getSch(new StringBuffer(getNameMappingPrefix()).append(suffix).toString());
	}
	public String getOptionalI18nValue(String suffix) {
		return I18n.getSchOptional(new StringBuffer(getNameMappingPrefix()).append(suffix).toString());
	}
	public String getXmlValue() {
		return convertToXml(getValue());
	}
	
	public String convertToXml(Object value) {
		return XmlUtil.convertToXml(value);
	}
	
	/**
	 * Creates the type component for this instance, read-only if this instance is read-only.
	 */
	public TypeComponent createTypeComponent(){
		TypeComponent tc = attribute.createTypeComponent(this);
		if(isReadOnly()) {
			// Read-only is fixed when the component is built; later changes to isReadOnly do not
			// reach an existing component.
			tc.setReadOnly();
		}
		return tc;
	}
	
	public TypeComponent createTypeComponent(ErrorTracker errorTracker) {
		return createTypeComponent();
	}
	
	public boolean isCopyable() {
		return true;
	}

	/**
	 * Calculates whether or not this element should be excluded from emitting XML.
	 * @return true if implicit rules exclude it or the schema says not to emit XML.
	 */
	protected boolean shouldNotEmitXml() {
		return implicitShouldNotEmitXml() || ! attribute.shouldEmitXml();
	}
	
	protected boolean shouldCensorXml() {
		Boolean schemaFlag = attribute.shouldCensorXml();
		if(schemaFlag == null) {
			// With no schema flag, the GUI property "masked" decides; Boolean.valueOf yields false
			// for anything other than "true", null included.
			return Boolean.valueOf(getGuiProperty("masked")).booleanValue();
		} else {
			return schemaFlag.booleanValue();
		}
	}

	/**
	 * Implicit rules for not emitting XML.
	 * @return true if excluded by the parent rules, optional with an implicit default in error, 
	 * hidden and optional with no default and no value set, or disabled and in error.
	 */
	protected boolean implicitShouldNotEmitXml() {
		// Inherited exclusions come first; the rest suppress output for values that are unset,
		// defaulted into error or disabled and invalid.
		return super.shouldNotEmitXml() || isOptionalImplicitDefaultInError() 
				|| isOptionalHiddenNoDefaultNoValue() || isDisabledAndInError();
	}


	private boolean isDisabledAndInError() {
		return ! isEnabled() && isInError();
	}

	private boolean isOptionalHiddenNoDefaultNoValue() {
		return attribute.isHidden() && attribute.isOptional() && !value.isValueSet() && ! value.hasSchemaDefault();
	}

	private boolean isOptionalImplicitDefaultInError() {
		return isOptional() && isImplicitDefaultInError();
	}

	public boolean isOptional() {
		// An only-required-when-enabled attribute is required while enabled; when disabled the
		// schema's optional flag decides.
		if(attribute.isOnlyRequiredWhenEnabled()) {
			if(isEnabled()) {
				return false;
			}
		}
		return attribute.isOptional();
	}

	protected boolean isImplicitDefaultInError() {
		return isImplicitDefault() && isInError();
	}

	public boolean isImplicitDefault() {
		return value.isImplicitDefault();
	}

	public boolean isValueSet() {
		return value.isValueSet();
	}

	private boolean isInError() {
		try {
			// Runs the full validation on every call and posts no state.
			internalValidate();
			return false;
		} catch (ValidationException e1) {
			return true;
		}
	}

	protected void internalValidate() throws ValidationException {
		try {
			internalValidate(getValue());
		} catch (ValidationException e) {
			throw getCustomValidationException(e, getValue());
		}
	}

	protected void internalValidate(Object value) throws ValidationException {
		attribute.type.validate(value);
		validateRequiredIfEnabled(value);
	}

	private void validateRequiredIfEnabled(Object value)
			throws ValidationException {
		// An empty string counts as missing, the same as null.
		if(isEnabled() && attribute.isOnlyRequiredWhenEnabled() && (value == null || "".equals(value))) {
			throw new ValidationException(I18n.getEx("UI.Validate.RequiredIfEnabled"));
		}
	}

	protected void validateAndCustomizeMessage() throws ValidationException {
		try {
			internalValidate();
		} catch (ValidationException e) {
			throw getCustomValidationException(e, getValue());
		}
	}


	protected ValidationException getCustomValidationException(ValidationException exception, Object value) {
		// The optional ".invalidMsg" resource is a MessageFormat pattern receiving the value as
		// {0}; "Bad value {0}" with 7 gives "Bad value 7".
		String customMessageFormat = getOptionalI18nValue(".invalidMsg");
		if(customMessageFormat != null && customMessageFormat.length() > 0) {
			return new ValidationException(MessageFormat.format(customMessageFormat, value));
		}
		return exception;
	}
	
	public void setInitialValuesFromParent(Element parentXmlElement) {
		String parentString = parentXmlElement.getAttributeValue(getName());
		// The first parent element initialises the value normally; later ones are compared against
		// it.
		if (!isValueInitialized()) {
			setValuesFromParent(parentXmlElement);
		} else if (parentString != null) {
			isMultiEdit = true;
			Object parentValue = attribute.type.createValueObject(parentString);
			// A parent value equal to the current effective value leaves the state untouched.
			if ((parentValue == null && getValue() == null) || (parentValue != null && parentValue.equals(getValue()))) {
				return;
			}
			// Ordinal attributes are never marked mixed and keep their value.
			if (!isOrdinal()) {
				String toolTip = I18n.getEx("UI.TypeInstance.Mixed.Tooltip", getRenderingValue().renderValue(), attribute.type
						.getRenderingValue(parentValue));
				postState("mixed", toolTip);
				// Drops the stored value back to the default while hasBeenSet stays true.
				value.resetValue();
			}
			// The differing value is still validated, so an invalid value in any parent element
			// shows as an error.
			nonClearingValidate(parentValue, parentXmlElement);
		}
	}
	

	
	public boolean isOrdinal() {
		CompositePolicyElement parentRowElement = getParentListRowElement();
		// Ordinal when this attribute's name matches the enclosing list row's ordinal attribute
		// name.
		return parentRowElement != null && getName().equals(parentRowElement.getOrdinalAttributeName());
	}
	
	protected boolean isValueInitialized() {
		return value.hasBeenSet();
	}

	public void copyValuesFromPolicyElement(PolicyElement source) {
		if(shouldCopy(source)) {
			try {
				// Validation errors are ignored; setValue stores the value before validating, so
				// the copy still takes effect.
				setValue(((TypeInstance)source).getValue());
			} catch (ValidationException e) {
			}
		}
	}
	
	/**
	 * Merging a single value is the same as copying it.
	 */
	public void mergeValuesFromPolicyElement(PolicyElement source) {
		copyValuesFromPolicyElement(source);
	}
	
	protected boolean shouldCopy(PolicyElement source) {
		return super.shouldCopy(source) && shouldCopyOrdinal(source);
	}
	
	
	public boolean isAncestorOf(StateTrackable trackable) {
		// Name-adapted wrappers are unwrapped, so a leaf counts as ancestor only of itself and
		// wrappers around itself.
		if (trackable instanceof NameAdaptedStateTrackable) {
			return isAncestorOf(((NameAdaptedStateTrackable) trackable).getOriginalTrackable());
		} else {
			return trackable == this;
		}
	}
	
	
	public Map getCollectedStates() {
		return getLocalStates();
	}

	private boolean shouldCopyOrdinal(PolicyElement source) {
		// An ordinal value is copied only when the source has not seen differing parent values.
		return ! isOrdinal() || ! ((TypeInstance)source).isMultiEdit();
	}

	public boolean isMultiEdit() {
		return isMultiEdit;
	}

	/**
	 * Use when parsing parent element and pushing all the values of this into the child.
	 * @param parentXmlElement the parent XML element holding this attribute's value.
	 */
	public void setValuesFromParent(Element parentXmlElement) {
		String rhs = parentXmlElement.getAttributeValue(getName());
		// Null means the parent has no such attribute, so the current value is kept; subclasses
		// may narrow this further.
		if(shouldSetValue(rhs)) {
			try {
				setValue(attribute.type.createValueObject(rhs));
			} catch(ValidationException e) {
			}
		}
	}

	/**
	 * Call back for setValuesFromParent.
	 * @param rhs the value from the parent XML for which to import.
	 * @return true if the value should be set.
	 */
	protected boolean shouldSetValue(String rhs) {
		return rhs != null;
	}
	
	protected Class getColumnFilterClass() {
		return attribute.getColumnFilterClass();
	}
	
	protected SchemaHeader getSchemaHeader() {
		return attribute.getSchemaHeader();
	}
	
	public void setValidationListener(ValidationListener listener) {
		this.listener = listener;
	}
	
	public ValidationListener getValidationListener() {
		return listener;
	}

	public void setAsUnvalidatedInstance() {
		if (getPolicy() != null) {
			getPolicy().setUnvalidatedInstance(this);
		}
	}

	public void clearAsUnvalidatedInstance() {
		if (getPolicy() != null) {
			getPolicy().clearUnvalidatedInstance(this);
		}
	}

	private Policy getPolicy() {
		return (Policy)getPolicyDomPolicy();
	}
	
	@Override
	public PluginContext getContext() {
		return attribute.type.getContext();
	}
	
	@Override
	public boolean shouldDependentBeEnabled(DependencyDefinition dependencyDef) {
		// Dependencies match against the string form of the effective value.
		return shouldDependentBeEnabled(dependencyDef, getValue().toString());
	}
	
	public boolean shouldDependentBeEnabled(DependencyDefinition dependencyDef, String s) {
		// A matching value enables dependents only while this element is itself enabled.
		return dependencyDef.match(s) && isEnabled();
	}
	
	@Override
	public void addTrackableComponentListener(
			TrackableComponentListener listener) {
		// The adapter turns each itemChanged event into trackableStateChanged(null).
		addListener(new TrackablePolicyDomListener(listener));
	}
	
	class TrackablePolicyDomListener extends PolicyDomListenerAdapter {
		private TrackableComponentListener trackableCompListener;

		public TrackablePolicyDomListener(TrackableComponentListener tcListener) {
			this.trackableCompListener = tcListener;
		}
		
		public void itemChanged() {
			trackableCompListener.trackableStateChanged(null);
		}
	}
	
	@Override
	public int getIndentation() {
		return 0;
	}
	
	public void dispose() {
		super.dispose();
		// The list-cell component exists only if it was requested, so it is disposed only then.
		if (listCellEditTypeComponent != null) {
			listCellEditTypeComponent.dispose();
		}
	}
	
}
