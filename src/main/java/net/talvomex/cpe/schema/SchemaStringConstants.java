/*
 * Shared string names for XML Schema components, their attributes and facets, plus extension
 * attribute names and a few value and file-suffix strings, all matched against schema documents by
 * exact text. Classes reach them unqualified by implementing this interface, as SchemaProcessor
 * does. Several constants share the same text, such as "base", "default", "value" and "fixed".
 */
package net.talvomex.cpe.schema;

public interface SchemaStringConstants
{
  
  /**
   * Lower-case literal, so any comparison against it is case-sensitive and "True" would not match.
   */
  public static final String TRUE = "true";
  
  /**
   * XSD root attribute giving the schema's target namespace; SchemaHeader rejects a schema without
   * it, and parsed schemas are keyed by the resulting namespace.
   */
  public static final String TARGET_NAMESPACE = "targetNamespace";
  /**
   * Read with SCHEMA_LOCATION from each import child of a schema root; an import whose namespace
   * is already loaded or in progress is skipped, and one without a schemaLocation is never loaded.
   */
  public static final String NAMESPACE 						  = "namespace";
  public static final String SCHEMA_LOCATION 			  = "schemaLocation";
  public static final String INCLUDE 								= "include";
  public static final String IMPORT 			  				= "import";
  /**
   * XML Schema restriction facet names, spelled in camel case as the standard requires, since
   * matching is by exact text.
   */
  public static final String MIN_INCLUSIVE 						= "minInclusive";
  public static final String MAX_INCLUSIVE 						= "maxInclusive";
  public static final String MIN_EXCLUSIVE 						= "minExclusive";
  public static final String MAX_EXCLUSIVE 						= "maxExclusive";
  public static final String FRACTION_DIGITS 						= "fractionDigits";
  public static final String COMPLEX_CONTENT 						= "complexContent";
  public static final String EXTENSION 							= "extension";
  /**
   * Same text as SIMPLE_TYPE_BASE; both are the XSD base attribute, which names the type being
   * derived from.
   */
  public static final String EXTENSION_BASE 	  				= "base";
  public static final String SEQUENCE 							= "sequence";
  public static final String CHOICE 								= "choice";
  /**
   * With SIMPLE_TYPE, ATTRIBUTE_GROUP and COMPLEX_TYPE, these are the top-level children the
   * processor walks in separate passes: simple types, attribute groups, groups, complex types,
   * then elements.
   */
  public static final String GROUP 								= "group";
  public static final String REF 		  					  = "ref";
  /**
   * Top-level elements are scanned for the policy root, first by NAME_ATTRIBUTE equal to "policy"
   * and, only if no schema has one, by SUBSTITUTION_GROUP equal to "PolicyBase:policy-base"; each
   * match replaces the entry for its target namespace.
   */
  public static final String ELEMENT 		  					= "element";
  /**
   * Per XML Schema both default to 1 when absent, and maxOccurs may also be "unbounded".
   */
  public static final String ELEMENT_MIN_OCCURS 	    = "minOccurs";
  public static final String ELEMENT_MAX_OCCURS 	    = "maxOccurs";
  public static final String COMPLEX_TYPE 		  			= "complexType";
  public static final String SUBSTITUTION_GROUP 			= "substitutionGroup";

  public static final String SIMPLE_TYPE 		  				= "simpleType";
  public static final String SIMPLE_TYPE_BASE 	  		= "base";
  
  public static final String ATTRIBUTE 						  = "attribute";
  public static final String ATTRIBUTE_GROUP 					= "attributeGroup";
  
  /**
   * SchemaHeader.getNameForDefinition prefixes this attribute's value with the target namespace
   * URI and a colon, so name "foo" in namespace "urn:a" gives "urn:a:foo".
   */
  public static final String NAME_ATTRIBUTE 					= "name";
  public static final String TYPE_ATTRIBUTE 					= "type";
  public static final String VALUE_ATTRIBUTE					= "value";
  /**
   * Same text as CPE_DEFAULT, so the string alone does not tell the two apart.
   */
  public static final String DEFAULT_ATTRIBUTE 				= "default";
  public static final String FIXED_ATTRIBUTE	 				= "fixed";
  /**
   * XML Schema treats an attribute with no use attribute as optional, so its absence and
   * USE_VALUE_OPTIONAL mean the same.
   */
  public static final String USE_ATTRIBUTE		 				= "use";
  public static final String USE_VALUE_OPTIONAL				= "optional";
  
  public static final String RESTRICTION							= "restriction";
  public static final String PATTERN					      	= "pattern";
  public static final String MINLENGTH								= "minLength";
  public static final String MAXLENGTH								= "maxLength";
  public static final String ENUMERATION							= "enumeration";
  /**
   * Alias of VALUE_ATTRIBUTE, since an XSD enumeration facet keeps its allowed literal in its
   * value attribute; changing VALUE_ATTRIBUTE changes this as well.
   */
  public static final String ENUMERATION_VALUE				= VALUE_ATTRIBUTE;
  
  public static final String ANNOTATION						    = "annotation";
  public static final String APPINFO							    = "appinfo";
  
  public static final String TAB_LOCATION_NONE = "NONE";
  
  public static final String CPE_SIMPLE_TYPE_CLASSNAME = "classname";
  public static final String CPE_SIMPLE_TYPE_CLASSJAR = "classJar";
  public static final String CPE_SIMPLE_TYPE_NATIVE_CLASSJAR = "nativeClassJar";

  public static final String CPE_LINK_TO = "linkTo";
  
  public static final String CPE_FORCE_LEAF = "forceLeaf";
  public static final String CPE_FORCE_LIST = "forceList";
  public static final String CPE_BRANCH = "branch";
  public static final String CPE_ALPHABETIZE = "alphabetize";
  public static final String CPE_COUNT_NODES = "countNodes";
  public static final String CPE_PREVENT_CHECKBOX_IN_TREE = "preventCheckboxInTree";
  
  public static final String CPE_GROUP_INFO = "groupInfo";
  
  public static final String CPE_HIDDEN = "hidden";
  public static final String CPE_READONLY = "readOnly";
  public static final String CPE_READONLY_IFNODELETE = "readOnlyIfNoDelete";
  /**
   * SchemaHeader reads this from the schema root in the namespace returned by getCpeNs. A value
   * JDOM cannot parse as boolean raises InvalidSchemaException, and a parsed value sets the shared
   * ShouldValidate object.
   */
  public static final String CPE_VALIDATE = "validate";
  public static final String CPE_DEFAULT = "default";
  public static final String CPE_DEPENDS = "depends";
  public static final String CPE_DEPENDS_VALUE = "dependsValue";
  public static final String CPE_ONLY_REQUIRED_WHEN_ENABLED = "onlyRequiredWhenEnabled";
  public static final String CPE_SHOWINLIST = "showInList";
  public static final String CPE_DISPLAY_ONLY_LIST = "displayOnlyList";
  public static final String CPE_ALLOW_ADD = "allowAdd";
  public static final String CPE_ALLOW_DELETE = "allowDelete";
  public static final String CPE_HASH_ALGORITHM = "hashAlgorithm";
  public static final String CPE_GNU_CRYPT_ALGORITHM = "GnuCrypt";
  public static final String CPE_RSA_CRYPT_ALGORITHM = "RSACrypt";
  public static final String CPE_3DES_CRYPT_ALGORITHM = "3DESCrypt";
  public static final String CPE_KEY_SPACE = "keySpace";
  public static final String CPE_KEY_VERSION = "keyVersion";
  public static final String CPE_PW_VALIDATE = "pwValidate";
  public static final String CPE_SINGLE_AND_RANGE_LIST = "singleAndRangeList";
  public static final String CPE_GUI_OVERRIDE_COMPONENT = "guiOverrideComponent";
  public static final String CPE_EMIT_XML = "emitXml";
  public static final String CPE_CENSOR_XML = "censorXml";
  public static final String CPE_SHOW_ITEMS_IN_TREE = "showItemsInTree";
  public static final String CPE_FLATTEN_LIST = "flattenList";
  public static final String CPE_TREE_ATTRIBUTE_NAME = "treeAttributeName";
  public static final String CPE_COLLAPSE_IF_EMPTY = "collapseIfEmpty";
  public static final String CPE_ALLOW_MULTI_EDIT = "allowMultiEdit";
  public static final String CPE_GRID_LIST = "gridList";
  public static final String CPE_ORDINAL_SECTION_LIST_PARENT = "ordinalSectionListParent";
  public static final String CPE_RENDER_VERTICALLY = "renderVertically";
  
  public static final String CPE_SUPPORT_DATA_CLASSJAR = "supportDataClassJar";
  public static final String CPE_SUPPORT_DATA_CLASSNAME = "supportDataClassname";
  
  public static final String CPE_PRIMARY_KEY = "primaryKey";
  public static final String CPE_EXTENDED_LIST_PARENT = "extendedListParent";
  public static final String CPE_EXTENDED_LIST_NAME = "extendedListName";
  public static final String CPE_EXTENDED_LIST_DOCUMENT = "extendedListDocument";
  public static final String CPE_EXTENDED_LIST_NAMESPACE = "extendedListNamespace";
  public static final String CPE_EXTENDED_LIST_SCHEMA_VERSION = "extendedListSchemaVersion";
  
  public static final String CPE_LIST_DISPLAY_COLUMN = "displayColumn";
  public static final String CPE_LIST_DISPLAY_FILTER_ATTRIBUTE = "displayFilterAttribute";
  public static final String CPE_LIST_DISPLAY_FILTER_ATTRIBUTE_VALUE= "displayFilterAttributeValue";
  public static final String CPE_COLLAPSE_COLUMNS = "collapseColumns";
  public static final String CPE_FILTER_ROW_CLASSDEF = "rowFilterClassDef";
  public static final String CPE_FILTER_COLUMN_CLASSDEF = "columnFilterClassDef";
  public static final String CPE_CHILD_ELEMENT_TAB_LOCATION = "childElementTabLocation";
  public static final String CPE_RENDER_LIST_LABEL = "listLabel";
  public static final String CPE_DEFAULT_GROUPING_COLUMNS = "defaultGroupingColumns";
  public static final String CPE_DEFAULT_SORTING_COLUMNS = "defaultSortingColumns";
  public static final String CPE_DEFAULT_DISPLAY_ORDER = "defaultDisplayOrder";
  
  public static final String CPE_LIST_IMPORT_CLASSNAME = "importHandlerClassname";
  public static final String CPE_LIST_IMPORT_CLASSJAR = "importHandlerClassJar";
  public static final String CPE_SPLITPANE_COMPONENT = "splitPaneComponents";
  public static final String CPE_SPLITPANE_COMPONENT_ALIGN = "splitPaneComponentAlign";

  /**
   * Must stay a single character: SchemaHeader uses it with lastIndexOf and charAt(0) to turn
   * "1.2.3" into "1_2" for the config document key.
   */
  public static final String SCHEMA_VERSION_SEPERATOR = ".";
  
  public static final String CPE_HYPERLINK_DISPLAY_ATTRIBUTE = "hyperlinkDisplayAttribute";
  public static final String CPE_HYPERLINK_PREFIX_ATTRIBUTE = "hyperlinkPrefixAttribute";
  public static final String CPE_HYPERLINK_NAMESPACE = "hyperlinkNamespace";
  public static final String CPE_HYPERLINK_SCHEMA_VERSION = "hyperlinkSchemaVersion";
  public static final String CPE_HYPERLINK_DOCUMENT_NAME = "hyperlinkDocumentName";
  

  public static final String CPE_CHOICE_VIEW = "choiceView";
  
  public static final String CHOICE_VIEW_RADIOGROUP = "radioGroup";
  public static final String CHOICE_VIEW_COMBOBOX = "comboBox";
  /**
   * Same text as FIXED_ATTRIBUTE, so a check on the string alone cannot tell which meaning
   * applies.
   */
  public static final String CHOICE_VIEW_FIXED = "fixed";
  
  /**
   * Unlike the other names here, this string carries a "cpe:" prefix and a trailing "=" within its
   * own text.
   */
  public static final String CPE_GROUPING_STATE = "cpe:groupingState=";

  
  /**
   * Ends with the same text as SCHEMA_EXTENSION, so a suffix test for ".xsd" also matches names
   * ending in "_latest.xsd".
   */
  public static final String LATEST = "_latest.xsd";

  public static final String SCHEMA_EXTENSION = ".xsd";
  
}
