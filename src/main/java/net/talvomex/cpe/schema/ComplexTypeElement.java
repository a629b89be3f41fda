/*
 * Reads one XML Schema element declaration (a JDOM Element) and turns its standard and
 * cpe-namespace attributes into settings that the policy model and views query through getters.
 * The constructor parses everything once, in a fixed order, and stores any InvalidSchemaException
 * instead of throwing it. createElements or instantiateType later rethrow that stored error.
 * createElements picks the wrapper: a ListPolicyElement, a SupportDrivenListPolicyElement backed
 * by a lazily built proxy list, or a CompositePolicyElement. List behaviour such as add, delete,
 * edit, support data and default columns is delegated to a ListAttributes built from the same
 * element, and equality rests on the complex type plus the fully qualified name.
 */
package net.talvomex.cpe.schema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.cpe.CpeLogConstants;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.Log;
import net.talvomex.cpe.model.AbstractCompositePolicyElement;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.LinkPolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.SupportDrivenListPolicyElement;
import net.talvomex.cpe.model.SupportProxyListPolicyElement;
import net.talvomex.cpe.type.SimpleTypeFactory;
import net.talvomex.cpe.typecomponent.TriState;
import net.talvomex.cpe.view.copyandpaste.ListImportHandler;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Notes:
 *
 * maxOccurs="0" is rejected as an invalid schema; a non-numeric maxOccurs
 * (e.g. "unbounded") is treated as unbounded. maxOccurs > 1 makes the
 * element a list.
 *
 * Notes on list model:
 * This class is used to create two models:
 *  [1] For elements where isList() is true, we wrap this class' ComplexType
 *      with a ListPolicyElement
 *  [2] If it's not a list, we create a CompositePolicyElement wrapper
 */
public class ComplexTypeElement implements GroupComponent, SchemaStringConstants {

    /**
     * parseMaxOccurs stores Integer.MAX_VALUE for a non-numeric maxOccurs, so a parsed maxOccurs
     * can be compared with this constant to detect an unbounded element.
     */
    public static final int UNBOUNDED = Integer.MAX_VALUE;

    private ComplexType complexType;
    private String name;
    private DependencyDefinition dependency;
    private int maxOccurs;
    private int minOccurs;
    private boolean forceLeaf;
    private boolean forceList;
    private TriState countNodes;
    private TriState alphabetize;
    private TriState preventCheckboxInTree;

    private TriState branch;
    private boolean hidden;
    private boolean emitXml;

    private boolean censorXml;
    private List links;

    private CategoryGroupMap categoryGroupMap;
    /**
     * Starts as an empty list and is replaced only when the element is a list, so non-list
     * elements always report no initial values.
     */
    private List initialValues = new ArrayList(0);

    private SchemaHeader header;
    private FactoryFactory ff;
    /**
     * Holds the schema error caught during construction; any field parsed after the failing step
     * keeps its Java default.
     */
    private InvalidSchemaException unsupported;

    private ListAttributes listAttributes;
    private boolean isOrderedList;
    private boolean isMutexList;
    private boolean onlyRequiredWhenEnabled;
    
    // Value of the 'cpe:showInList' attribute, passed on to the policy element
    // that wraps this element.
    private boolean showInList;
    
    // Value of the 'cpe:collapseIfEmpty' attribute.
    private boolean collapseIfEmpty;
    /**
     * Null means "never set", which arePrimaryKeyAttributeNamesSet tells apart from the empty list
     * left by clearPrimaryKeyAttributeNames.
     */
    private List primaryKeyAttributeNames;

    // We use displayColumn to determine which data column is used for display.
    private String displayColumn;

    // Attribute the display filter applies to; falls back to the display column.
    private String displayFilterAttribute;
    
    // Value the display filter attribute is matched against.
    private String displayFilterAttributeValue;

    // Value of the 'cpe:collapseColumns' attribute.
    private boolean collapseColumns;

    // For arbitrary filtering in the table model.
    private Class columnFilterClass;

    // Defaults to "NONE", meaning children are not rendered as tabs.
    private String childElementTabLocation;

    // If this is a SupportDriven List, this is the ListPolicyElement
    // that will be used as a proxy for all of its children.
    private ListPolicyElement supportProxyLpe;

    /**
     * Together with complexType, this is the only state used by equals and hashCode.
     */
    private String fqn;

    // Cached ChildElementChooserSimpleType class.
    private static Class childElementChooserSimpleTypeClass;

    // Cached DefaultColumnFilterImpl class, which may only be used on lists.
    private static Class defaultColumnFilterImplClass;

    /**
     * Constructor. Schema errors are kept and rethrown when the element
     * is instantiated.
     */
    public ComplexTypeElement(Element e, SchemaHeader header, FactoryFactory ff,
            String prefix) {

        // header and ff are assigned before the try block because every parse helper reads header,
        // so they are set even when parsing fails.
        this.header = header;
        this.ff = ff;

        try {

            name = e.getAttributeValue("name");
            fqn = XmlUtil.getFullyQualifiedName(e);
            // A missing name raises InvalidSchemaException, which lands in the catch below rather
            // than leaving the constructor.
            SchemaAsserts.assertNotNull(getName(), "BadSchema.BadElement.MissingName", e, null, null);
            complexType = getType(e, prefix);
            // Registers this element with its type right after the type is resolved, so the
            // registration stays even if a later parse step fails.
            complexType.addComplexTypeElement(this);

            dependency = CmlUtils.getDependency(e, this.header);
            showInList = CmlUtils.getCpeShowInList(e, this.header);
            links = parseLinkTo(e);
            branch = parseBranch(e);
            categoryGroupMap = parseGroupInfo(e);
            forceLeaf = parseForceLeaf(e);
            forceList = parseForceList(e);
            countNodes = parseCountNodes(e);
            preventCheckboxInTree = parseCheckboxInTree(e);
            hidden = parseHidden(e);
            emitXml = parseEmitXml(e);
            censorXml = parseCensorXml(e);
            // Must run before parseMinOccurs, which reads isOnlyRequiredWhenEnabled to force
            // minOccurs to 1.
            onlyRequiredWhenEnabled = parseOnlyRequiredWhenEnabled(e, this.header);

            // maxOccurs and the earlier forceList must both be parsed before the isList check
            // below, since isList reads them.
            maxOccurs = parseMaxOccurs(e);
            minOccurs = parseMinOccurs(e);
            alphabetize = parseAlphabetize(e);
            collapseIfEmpty = parseCollapseIfEmpty(e);
            displayColumn = parseDisplayColumn(e);
            displayFilterAttribute = parseDisplayFilterAttribute(e);
            displayFilterAttributeValue = parseDisplayFilterAttributeValue(e);
            collapseColumns = parseCollapseColumns(e);
            columnFilterClass = FilterParser.parseColumnFilterClass(this.ff,
                    this.header, e);

            childElementTabLocation = parseChildElementTabLocation(e);

            // Built before the list branch because checkIfMutexList calls allowMultiEdit, which
            // reads listAttributes; if an earlier step throws, this field is never set.
            listAttributes = new ListAttributes(e, this.header, this.ff);

            // Lists get ordered/mutex detection, initial values and validation. For non-lists, the
            // column filter is compared by identity with DefaultColumnFilterImpl, whose class is
            // loaded once and cached in a static field; a non-list using that filter is rejected.
            if (isList()) {
                isOrderedList = checkIfOrderedList(e);
                isMutexList = checkIfMutexList();
                initialValues = parseInitialValues(e);
                validateList(e);
            } else if (columnFilterClass == (
                (defaultColumnFilterImplClass == null)?
                (defaultColumnFilterImplClass =
                loadClass("net.talvomex.cpe.plugins.tableFilter.DefaultColumnFilterImpl"))
                    : defaultColumnFilterImplClass)) {
                // The default column filter is only valid on lists
                throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.InvalidUseOfDefaultColumnFilterImpl",
                               CmlUtils.getIdentifyingLocation(e)));
            }

            // Runs for lists and non-lists alike, and rejects onlyRequiredWhenEnabled on a
            // non-list.
            assertOnlyRequiredWhenEnabledUsedWithList(e);
        } catch (InvalidSchemaException schemaException) {
            // The error is kept rather than rethrown, so a bad declaration surfaces only when
            // something tries to build policy elements from it.
            unsupported = schemaException;
        }
    }

    /**
     * Lazily creates the proxy list used by support-driven lists.
     */
    public ListPolicyElement getSupportProxyLpe(String prefix,
            PolicyElement grandParent) throws IOException {

        // Created on the first call only; later calls return the same proxy whatever prefix and
        // grandParent they pass.
        if (supportProxyLpe == null) {
            supportProxyLpe = new SupportProxyListPolicyElement(grandParent,
                    this, prefix);
        }
        return supportProxyLpe;
    }

    public void initSupportProxyList(ListPolicyElement lpe) throws IOException {

        // The isInitialized guard makes repeat calls no-ops. Data is loaded first, then display
        // settings are applied, then values are set; the loaded data is null when no loader is
        // configured.
        if (!lpe.isInitialized()) {
            Element data = loadListSupportData(lpe);
            initLpe(lpe);
            lpe.setValuesFromParent(data);
        }
    }

    private String parseDisplayColumn(Element e) {
        return CmlUtils.getCpeAttribute("displayColumn", e, header);
    }

    /**
     * Falls back to the display column when no filter attribute is given.
     */
    private String parseDisplayFilterAttribute(Element e) {

        // Example: with cpe:displayColumn="name" and no cpe:displayFilterAttribute, the result is
        // "name".
        String result = CmlUtils.getCpeAttribute("displayFilterAttribute", e, header);
        if (result == null) {
            result = parseDisplayColumn(e);
        }
        return result;
    }

    private String parseDisplayFilterAttributeValue(Element e) {
        return CmlUtils.getCpeAttribute("displayFilterAttributeValue", e, header);
    }

    private void assertOnlyRequiredWhenEnabledUsedWithList(Element e) {

        // onlyRequiredWhenEnabled is allowed only on elements for which isList is true.
        if (isOnlyRequiredWhenEnabled() && !isList()) {
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.OnlyRequiredWhenEnabledUsedWithNonList",
                               CmlUtils.getIdentifyingLocation(e)));
        }
    }

    private boolean parseOnlyRequiredWhenEnabled(Element e, SchemaHeader header) {
        return (CmlUtils.getCpeBooleanAttribute(e, header,
                "onlyRequiredWhenEnabled", false));
    }

    private void validateList(Element e) throws InvalidSchemaException {

        // A list with minOccurs 0 may not carry appinfo initial values; for example, minOccurs="0"
        // plus two appinfo children raises the error.
        if (getMinOccurs() == 0 &&
                initialValues.size() > 0) {
            throw new InvalidSchemaException(
                    I18n.getEx("BadSchema.InitialValuesWithZeroMinOccurs",
                               CmlUtils.getIdentifyingLocation(e)));
        }
    }

    /**
     * Returns true if this is a list containing an ordered list ordinal
     * attribute. That attribute must not be optional.
     * @throws InvalidSchemaException
     */
    private boolean checkIfOrderedList(Element e) {

        if (!isList()) {
            return false;
        }

        // Matches either the current or the deprecated ordinal type name and takes the first such
        // attribute.
        ComplexTypeAttribute cta = getComplexType().getFirstAttributeOfType(
            SimpleTypeFactory.ORDERED_LIST_ORDINAL_TYPE_NAME,
            SimpleTypeFactory.ORDERED_LIST_ORDINAL_TYPE_NAME_DEPRECATED
        );

        if (cta != null) {
            // An ordered list whose ordinal attribute is optional is rejected rather than treated
            // as unordered.
            if (cta.isOptional()) {
                throw new InvalidSchemaException(I18n.getEx("BadSchema.OrderedListOrdinalMustBeRequired",
                                                             CmlUtils.getIdentifyingLocation(e)));
            }
            return true;
        }
        return false;
    }

    private boolean checkIfMutexList() {

        if (!isList()) {
            return false;
        }

        ComplexTypeAttribute cta = getComplexType().getFirstAttributeOfType(
            SimpleTypeFactory.MUTEX_BOOLEAN_TYPE_NAME,
            SimpleTypeFactory.MUTEX_BOOLEAN_TYPE_NAME_DEPRECATED
        );

        if (cta != null) {
            // A mutex boolean attribute cannot be combined with multi-edit, so such a list raises
            // an error.
            if (allowMultiEdit()) {
                throw new InvalidSchemaException(I18n.getEx("BadSchema.MutexBooleanAndMultiEditList"));
            }
            return true;
        }
        return false;
    }


    public boolean isOnlyRequiredWhenEnabled() {
        return onlyRequiredWhenEnabled;
    }

    /**
     * Returns true if maxOccurs is greater than one or the element is
     * forced to be a list.
     */
    public boolean isList() {

        // Example: maxOccurs absent (1) and forceList false gives false; maxOccurs="unbounded"
        // becomes Integer.MAX_VALUE and gives true; maxOccurs="1" with cpe:forceList="true" gives
        // true.
        return ((getMaxOccurs() > 1) ||
                getForceList()
                );
    }

    public boolean isOrderedList() {
        return isOrderedList;
    }

    public boolean isMutexList() {
        return isMutexList;
    }

    public boolean allowAddToList() {
        return listAttributes.allowAdd();
    }

    public boolean allowDeleteFromList() {
        return listAttributes.allowDelete();
    }

    public boolean allowEditListItems() {
        return listAttributes.allowEdit();
    }

    public boolean allowMultiEdit() {
        return listAttributes.allowMultiEdit();
    }

    public boolean isGridList() {
        return listAttributes.isGridList();
    }

    public String getOrdinalSectionListParent() {
        return listAttributes.getOrdinalSectionListParent();
    }

    /**
     * Support data is considered in use exactly when ListAttributes yields a loader for the given
     * parent list.
     */
    public boolean usingSupportData(ListPolicyElement parent) {
        return listAttributes.getListSupportDataLoader(parent) != null;
    }

    public boolean usingSupportData() {
        // Asks about the support proxy field, which stays null until getSupportProxyLpe first
        // runs.
        return usingSupportData(supportProxyLpe);
    }

    /**
     * Returns null when no support data loader is configured.
     *
     * @param parent
     * @throws IOException
     */
    public Element loadListSupportData(ListPolicyElement parent) throws IOException {

        // The loader is looked up per parent, and a missing loader yields null instead of an
        // exception.
        ListSupportDataLoader listSupportDataLoader = listAttributes.getListSupportDataLoader(parent);
        if (listSupportDataLoader == null) {
            return null;
        }
        return listSupportDataLoader.loadData(parent);
    }

    // Resolves a named type, or builds an anonymous one when no type is given
    private ComplexType getType(Element element, String prefix) throws InvalidSchemaException {

        // A "type" attribute names a shared type resolved through the factory; without it, the
        // element's nested complexType is built as an anonymous type.
        String name = element.getAttributeValue("type");

        if (name == null) {
            return handleAnonymousTypeDefinition(element, prefix);
        }
        return handleTypeDefinition(name);
    }


    public Namespace getNamespace() {
        return header.getTargetNs();
    }


    /**
     * The XML elements found in the element's annotation/appinfo.
     */
    public List getInitialValues() {
        return initialValues;
    }

    public String getDefaultGroupingColumns() {
        return listAttributes.getDefaultGroupingColumns();
    }

    public String getDefaultSortingColumns() {
        return listAttributes.getDefaultSortingColumns();
    }

    public String getDefaultDisplayColumns() {
        return listAttributes.getDefaultDisplayColumns();
    }

    public boolean arePrimaryKeyAttributeNamesSet() {
        // True after clearPrimaryKeyAttributeNames even though the list is then empty.
        return (primaryKeyAttributeNames != null);
    }

    public void clearPrimaryKeyAttributeNames() {
        // Replaces any collected names with an empty list, which still counts as "set".
        primaryKeyAttributeNames = new ArrayList(0);
    }

    public List getPrimaryKeyAttributeNames() {
        return primaryKeyAttributeNames;
    }

    public void addMustMatchAttributeName(String mustMatchAttributeName) {

        // The list stays null until the first name is added
        if (primaryKeyAttributeNames == null) {
            // The list is created only on the first add.
            primaryKeyAttributeNames = new ArrayList();
        }
        primaryKeyAttributeNames.add(mustMatchAttributeName);
    }


    private int parseMaxOccurs(Element e) {

        // Absent maxOccurs defaults to 1. Any value Integer.parseInt rejects, such as "unbounded",
        // becomes Integer.MAX_VALUE, and "0" fails the assertion below.
        int maxOccurs = 0;
        try {
            maxOccurs = getMinMaxAttribute(e, "maxOccurs", 1);
        } catch (NumberFormatException nfe) {
            // e.g. maxOccurs='unbounded'
            maxOccurs = Integer.MAX_VALUE;
        }
        SchemaAsserts.assertTrue(maxOccurs != 0, "BadSchema.MaxOccursZero", e, null, null);
        return maxOccurs;
    }


    /**
     *
     * @param e
     * @param attributeName - "maxOccurs" or "minOccurs"
     * @param defaultValue - returned when the attribute is absent
     */
    private int getMinMaxAttribute(Element e, String attributeName, int defaultValue) throws NumberFormatException {

        // Returns the default only when the attribute is absent; a present but non-numeric value
        // propagates NumberFormatException for the caller to handle.
        String value = e.getAttributeValue(attributeName);

        if (value == null) {
            return defaultValue;
        }

        return Integer.parseInt(value);
    }


    private int parseMinOccurs(Element e) {

        int minOccurs = 0;

        try {
            // Absent minOccurs defaults to 1, and a non-numeric value raises InvalidMinOccurs
            // instead of being treated as unbounded.
            minOccurs = getMinMaxAttribute(e, "minOccurs", 1);
        } catch (NumberFormatException nfe) {
            throw new InvalidSchemaException(I18n.getEx("BadSchema.InvalidMinOccurs",
                                                         CmlUtils.getIdentifyingLocation(e)));
        }

        // With onlyRequiredWhenEnabled, an explicit minOccurs above 0 is rejected, and the result
        // is then forced to 1. Example: minOccurs="0" gives 1; an absent attribute also gives 1
        // with no error.
        if (isOnlyRequiredWhenEnabled()) {
            if ((minOccurs > 0)
                    && e.getAttributeValue("minOccurs") != null) {
                throw new InvalidSchemaException(I18n.getEx("BadSchema.OnlyRequiredWhenEnabledUsedWithMinOccurs",
                                                             CmlUtils.getIdentifyingLocation(e)));
            }
            minOccurs = 1;
        }

        return minOccurs;
    }


    private List parseInitialValues(Element e) {

        // Initial values are the child elements of xs:annotation/xs:appinfo, both looked up in the
        // schema namespace from the header.
        Element annotation = e.getChild("annotation", header.getNs());

        if (annotation != null) {

            Element appinfo = annotation.getChild("appinfo", header.getNs());
            if (appinfo != null) {
                // The appinfo element is cloned, so the returned children belong to a detached
                // copy and not to the schema document.
                appinfo = (Element) appinfo.clone();
                return appinfo.getChildren();
            }
        }
        return Collections.EMPTY_LIST;
    }

    private List parseLinkTo(Element e) {

        // cpe:linkTo holds comma-separated link targets. Example: "a,b" gives ["a","b"];
        // StringTokenizer skips empty tokens, so "a,,b" also gives two entries.
        String linkTo = e.getAttributeValue("linkTo", header.getCpeNs());

        if (linkTo == null) {
            return Collections.EMPTY_LIST;
        }

        List links = new ArrayList(1);
        StringTokenizer st = new StringTokenizer(linkTo, ",");
        while (st.hasMoreTokens()) {
            links.add(st.nextToken());
        }
        // The returned list is read-only; instantiateType iterates it to add one link element per
        // target.
        return Collections.unmodifiableList(links);
    }


    private TriState parseAlphabetize(Element e) {
        return (CmlUtils.getCpeTriStateAttribute(e, header, "alphabetize"));
    }

    private TriState parseBranch(Element e) {
        return (CmlUtils.getCpeTriStateAttribute(e, header, "branch"));
    }

    private boolean parseForceLeaf(Element e) {
        return CmlUtils.getCpeBooleanAttribute(e, header, "forceLeaf", false);
    }

    private boolean parseForceList(Element e) {
        return CmlUtils.getCpeBooleanAttribute(e, header, "forceList", false);
    }

    private TriState parseCountNodes(Element e) {
        return (CmlUtils.getCpeTriStateAttribute(e, header, "countNodes"));
    }

    private TriState parseCheckboxInTree(Element e) {
        return (CmlUtils.getCpeTriStateAttribute(e, header, "preventCheckboxInTree"));
    }

    private boolean parseHidden(Element e) {
        return CmlUtils.getCpeBooleanAttribute(e, header, "hidden", false);
    }
    private boolean parseEmitXml(Element e) {
        // emitXml defaults to true, unlike the other boolean cpe flags here, which default to
        // false.
        return CmlUtils.getCpeBooleanAttribute(e, header, "emitXml", true);
    }

    private boolean parseCensorXml(Element e) {
        return CmlUtils.getCpeBooleanAttribute(e, header, "censorXml", false);
    }
    private boolean parseCollapseIfEmpty(Element e) {
        return CmlUtils.getCpeBooleanAttribute(e, header, "collapseIfEmpty", false);
    }
    private boolean parseCollapseColumns(Element e) {
        return CmlUtils.getCpeBooleanAttribute(e, header, "collapseColumns", false);
    }

    private String parseChildElementTabLocation(Element e) {

        String result = CmlUtils.getCpeAttribute("childElementTabLocation", e, header);
        // "NONE" is the default; renderChildrenAsTabs treats any other value as a request for
        // tabs.
        return (result == null)? "NONE" : result;
    }

    public String getChildElementChooserName() {

        // Name of the first attribute of the child element chooser type, or null if there is none
        try {
            // The chooser class is loaded once and cached in a static field, and its class name is
            // used as the simple type name to look for. When no attribute matches, reading .name
            // on the null result throws NullPointerException, which is caught and turned into
            // null.
            return getComplexType().getFirstAttributeOfSimpleType(
                        ((childElementChooserSimpleTypeClass == null) ?
                            childElementChooserSimpleTypeClass = loadClass(
                                    "net.talvomex.cpe.plugins.ChildElementChooserSimpleType") :
                            childElementChooserSimpleTypeClass).getName()).name;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * @param typeName - the type representing the element's type. Lives
     * within ComplexTypeFactory.
     *
     * @exception InvalidSchemaException
     */
    private ComplexType handleTypeDefinition(String typeName) throws InvalidSchemaException {

        // The header translates the reference, for example resolving its prefix, before the
        // complex type factory looks up the type by the translated name.
        typeName = header.translateTypeReference(typeName);
        return ff.ctFactory().getType(typeName);
    }


    private ComplexType handleAnonymousTypeDefinition(Element e, String prefix) throws InvalidSchemaException {

        // The anonymous type's prefix joins the parent prefix and this element's name; for
        // example, prefix "root" and name "user" give "root.user".
        StringBuffer anonPrefix = new StringBuffer(prefix).append('.').append(e.getAttributeValue("name"));

        Element type = e.getChild("complexType", header.getNs());

        // An untyped element without a nested complexType child is rejected as an unsupported
        // schema.
        SchemaAsserts.assertNotNull(type, "BadSchema.UnsupportedComplexType.MissingAnonymousType", prefix, e, e.getAttributeValue("name"));

        return ff.ctFactory().createAnonymous(type, header, anonPrefix.toString());
    }


    /**
     * Instantiates the complex type's children and adds a link element
     * for each linkTo target.
     */
    public List instantiateType(
                                PolicyElement parent,
                                String prefix
    ) throws InvalidSchemaException {

        // The schema error stored by the constructor is thrown here instead of instantiating a
        // half-parsed type.
        if (unsupported != null) {
            throw unsupported;
        }

        List kids = getComplexType().instantiate(parent, prefix);

	// One LinkPolicyElement per cpe:linkTo target is appended after the complex type's own
	// children, in attribute order.
	for (Iterator i = links.iterator();i.hasNext();) {
            kids.add(new LinkPolicyElement(parent, (String)i.next(), getSchemaHeader()));
        }
        return kids;
    }


    /**
     * Creates the element for this CTE and returns it in a single-item list.
     * @param parent
     * @param prefix
     */
    public List createElements(PolicyElement parent,  String prefix) {

        // Same stored-error check as instantiateType, so a bad declaration fails on either entry
        // point.
        if (unsupported != null) {
            throw unsupported;
        }

        List elems = new ArrayList(1);
        elems.add(createElement(parent, prefix));
        return elems;
    }


    /**
     * Invoked when creating a *single* instance of THIS type
     * @param parent - the parent policy element containing this
     * instance of THIS type.
     */
    private PolicyElement createElement(PolicyElement parent, String levelPrefix) {

        AbstractCompositePolicyElement apel;

        // Lists with support data get a SupportDrivenListPolicyElement sharing the single proxy
        // list; other lists get a plain ListPolicyElement; non-lists get a CompositePolicyElement.
        if (isList()) {

            if (usingSupportData()) {
                try {

                    apel = new SupportDrivenListPolicyElement(parent, this, levelPrefix,
                                                              getSupportProxyLpe(levelPrefix, parent));

                } catch (IOException ioe) {
                    // An IOException from building the support proxy is wrapped so callers see
                    // only InvalidSchemaException.
                    throw new InvalidSchemaException(ioe, "TODO: construct legit message");
                }
            } else {
                apel = new ListPolicyElement(parent, this, levelPrefix);
            }
            // Both list kinds receive the tree and display settings, while a composite receives
            // only showInList.
            initLpe(apel);
        } else {
            apel = new CompositePolicyElement(parent, this, levelPrefix);
            apel.showInList(showInList);
        }
        return apel;
    }


    private void initLpe(AbstractCompositePolicyElement apel) {

        // Attribute used to label the list items in the tree
        apel.setDisplayAttribute(listAttributes.getTreeAttributeName());

        // Tree visibility and list flattening come from ListAttributes, while showInList comes
        // from this element's own attribute.
        apel.showInTree(listAttributes.showItemsInTree());
        apel.flattenList(listAttributes.flattenList());
        apel.showInList(showInList);
    }


    /**
     * Separate out all categories and the groups they're defined in.
     * Note that this can be ONE category having MULTIPLE groups.
     */
    private CategoryGroupMap parseGroupInfo(Element e) {

        // cpe:groupInfo is absent on most elements, so the shared empty map is returned without
        // building a new one.
        String groupInfo = e.getAttributeValue("groupInfo", header.getCpeNs());

        if (groupInfo == null) {
            return CategoryGroupMap.EMPTY_CATEGORY_GROUP_MAP;
        }
        return createCategoryGroupMap(groupInfo);
    }


    private CategoryGroupMap createCategoryGroupMap(String groupInfo) {

        // Items are separated by ';', and the map is sized from the token count before parsing.
        StringTokenizer st = new StringTokenizer(groupInfo, ";");
        CategoryGroupMap cgm = new CategoryGroupMap(st.countTokens());
        Namespace ns = header.getTargetNs();

        while (st.hasMoreTokens()) {
            String groupInfoItem = st.nextToken();

            // Each item may yield several CategoryGroup entries, and the whole list is stored
            // under the category of the first entry.
            List categoryGroups = CategoryGroupFactory.parseGroupInfo(groupInfoItem, ns);
            if (categoryGroups != null && categoryGroups.size() != 0) {
                cgm.put(((CategoryGroup) categoryGroups.get(0)).category, categoryGroups);
                continue;
            }

            // An item that parses to null or to an empty list is logged as unrenderable content
            // and skipped; it does not fail the schema.
            Log.log(CpeLogConstants.UNRENDERABLE_CONTENT, I18n.getEx("BadSchema.UndefinedCategoryGroup", groupInfoItem, name));
        }
        return cgm;
    }

    // Getters
    public CategoryGroupMap getGroupMap() {
        return categoryGroupMap;
    }

    public ComplexType getComplexType() {
        return complexType;
    }

    public String getName() {
        return name;
    }

    public DependencyDefinition getDependencyDefinition() {
        return dependency;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public boolean getForceLeaf() {
        return forceLeaf;
    }

    public boolean getForceList() {
        return forceList;
    }

    public TriState getCountNodes() {
        return countNodes;
    }

    public TriState getAlphabetize() {
        return alphabetize;
    }

    public TriState getBranch() {
        return branch;
    }

    public TriState getPreventCheckBoxInTree() {
        return preventCheckboxInTree;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean getEmitXml() {
        return emitXml;
    }

    public boolean getCensorXml() {
        return censorXml;
    }

    public boolean collapseIfEmpty() {
        return collapseIfEmpty;
    }


    public boolean collapseColumns() {
        return collapseColumns;
    }

    public String getDisplayColumn() {
        return displayColumn;
    }

    public String getDisplayFilterAttribute() {
        return displayFilterAttribute;
    }

    public String getDisplayFilterAttributeValue() {
        return displayFilterAttributeValue;
    }

    public Class getColumnFilterClass() {
        return columnFilterClass;
    }

    public List getRowFilterClasses() {
        return listAttributes.getRowFilterClasses();
    }

    public boolean renderChildrenAsTabs() {
        // The comparison is exact and case-sensitive, so only the literal "NONE" disables tabs.
        return !childElementTabLocation.equals("NONE");
    }

    public String getChildElementTabLocation() {
        return childElementTabLocation;
    }

    public SchemaHeader getSchemaHeader() {
        return header;
    }

    public ListImportHandler getListImportHandler() {
        return listAttributes.getListImportHandler();
    }

    public String getSplitPaneComponent() {
        return listAttributes.getSplitPaneComponent();
    }

    public String getSplitPaneComponentAlign() {
        return listAttributes.getSplitPaneComponentAlign();
    }

    public boolean shouldRenderVertically() {
        return listAttributes.shouldRenderVertically();
    }

    /**
     * Implementation of GroupComponent method.
     *
     * @param component
     * @return - the matching group component, either me or one of my children.
     * @see net.talvomex.cpe.schema.GroupComponent#getMatchingGroupComponent(net.talvomex.cpe.schema.GroupComponent)
     */
    public GroupComponent getMatchingGroupComponent(GroupComponent component) {

        // Matches itself first, then searches the children of its complex type.
        if (equals(component)) {
            return this;
        }
        return getComplexType().getMatchingGroupComponent(component);
    }

    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof ComplexTypeElement)) {
            return false;
        }

        final ComplexTypeElement complexTypeElement = (ComplexTypeElement) o;

        // Two elements are equal when both complex type and fully qualified name match; name,
        // occurrence limits and cpe flags are ignored.
        if (complexType != null ? !complexType.equals(complexTypeElement.complexType) : complexTypeElement.complexType != null) {
            return false;
        }
        if (fqn != null ? !fqn.equals(complexTypeElement.fqn) : complexTypeElement.fqn != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result;
        result = (complexType != null ? complexType.hashCode() : 0);
        // Hashes the same two fields as equals, combined with the usual 31 multiplier, so equal
        // elements get equal hash codes.
        result = 31 * result + (fqn != null ? fqn.hashCode() : 0);
        return result;
    }

    /**
     * Loads a class by name; a missing class is rethrown as NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            // Uses the caller's class loader via Class.forName, which also runs the class's static
            // initialisation.
            return (Class.forName(className));
        } catch (ClassNotFoundException cnfe) {
            // initCause returns Throwable, hence the cast; the ClassNotFoundException is kept as
            // the cause of the unchecked NoClassDefFoundError.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).
                    initCause(cnfe);
        }
    }
}
