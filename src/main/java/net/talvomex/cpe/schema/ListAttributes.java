/*
 * Reads one list element's CPE attributes into fields when the object is constructed, and then
 * serves them through accessors. The behaviour flags start from the class defaults. A display-only
 * list turns the add and delete defaults off before any explicit allowAdd or allowDelete attribute
 * is read. The support data loader and the import handler are built by reflection from class names
 * in the schema, optionally loaded from a jar, and each receives the header's plugin context. When
 * no support data loader class is named but an extended list parent and name are given, an
 * ExtendedListSupportDataLoader is created on first request and then re-pointed at each later list
 * policy element.
 */
package net.talvomex.cpe.schema;

import java.util.List;

import net.talvomex.cpe.ExtendedListSupportDataLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.view.copyandpaste.ListImportHandler;
import net.talvomex.cpe.view.copyandpaste.NullListImportHandler;

import org.jdom.Element;

/**
 * List-related CPE schema attributes, parsed from a list element.
 */
public class ListAttributes implements SchemaStringConstants {

	/**
	 * Used when splitPaneComponentAlign is absent; whatever value results is lowercased before it
	 * is stored.
	 */
	public static final String SPLITPANE_COMPONENT_ALIGN_DEFAULT = "left";

	// --------------------------------------------------------------------------
	// Behavioral configuration parameters (CPE schema extensions).
	// --------------------------------------------------------------------------

	// Parameters (defaults).
	private static final boolean DISPLAY_ONLY_DEFAULT = false;
	/**
	 * Starting values for allowAdd and allowDelete; the displayOnlyList branch in parseAttributes
	 * can replace them with false before the explicit attributes are read.
	 */
	private static final boolean ALLOW_ADD_DEFAULT = true;
	private static final boolean ALLOW_DELETE_DEFAULT = true;
	private static final boolean ALLOW_MULTI_EDIT_DEFAULT = false;
	private static final boolean IS_GRID_DEFAULT = false;

	// Parameters.
	private boolean displayOnlyList = DISPLAY_ONLY_DEFAULT;
	private boolean allowAdd = ALLOW_ADD_DEFAULT;
	private boolean allowDelete = ALLOW_DELETE_DEFAULT;
	private boolean allowMultiEdit = ALLOW_MULTI_EDIT_DEFAULT;
	private boolean isGridList = IS_GRID_DEFAULT;

	// --------------------------------------------------------------------------
	// Non-behavioral configuration and other attributes.
	// --------------------------------------------------------------------------

	// Primary context data objects.
	private SchemaHeader header;
	private FactoryFactory ff;
	/**
	 * Taken from the header at the start of parseAttributes and passed as the only constructor
	 * argument to every reflectively loaded plugin and to the extended loader.
	 */
	private PluginContext pluginContext;

	// Parameters.
	private boolean showItemsInTree;
	private boolean flattenList;
	private String treeAttributeName;
	/**
	 * Null when the schema names no supportDataClassname; that null is what lets isExtendingList
	 * return true.
	 */
	private ListSupportDataLoader listSupportDataLoader;
	/**
	 * Created on the first getListSupportDataLoader call for an extending list and reused
	 * afterwards.
	 */
	private ExtendedListSupportDataLoader extendedListSupportDataLoader;
	private String extendedListParent;
	private String extendedListName;

	/**
	 * The external form of extension needs all three of these; if any one is null, the
	 * parent-and-name form is used.
	 */
	private String extendedListDocument;
	private String extendedListNamespace;
	private String extendedListSchemaVersion;

	private List rowFilterClasses;
	private String defaultGroupingColumns;
	private String defaultSortingColumns;
	private String defaultDisplayColumns;
	/**
	 * Never null once construction finishes, because parseImportHandler falls back to
	 * NullListImportHandler.instance.
	 */
	private ListImportHandler importHandler;
	private String splitPaneComponent;
	/**
	 * Always lowercase after parsing; "left" when the attribute is absent.
	 */
	private String splitPaneComponentAlign;
	private String sectionListParent;
	/**
	 * Starts false by Java default, so false is the default passed when renderVertically is read.
	 */
	private boolean renderVertically;

	/**
	 * Constructor.
	 */
	public ListAttributes(Element listNode, SchemaHeader header, FactoryFactory ff) {
		// header and ff must be set before parsing, because every attribute read and the plugin
		// loading go through them.
		this.header = header;
		this.ff = ff;

		// parseAttributes runs first because it sets pluginContext, which loadPluginObject passes
		// to the constructor of the support data loader.
		parseAttributes(listNode);
		createListSupportDataLoader(listNode);
	}

	/**
	 * Parse attributes.
	 */
	private void parseAttributes(Element listNode) {
		// Must be set before parseImportHandler runs further down, since that loads a plugin that
		// receives this context.
		pluginContext = header.getPluginContext();

		// When the flag is true, the inner read also yields true. Add and delete are then switched
		// off only as defaults: the later reads use the current values as their fallbacks, so an
		// explicit allowAdd='true' still turns adding back on.
		if (CmlUtils.getCpeBooleanAttribute(listNode, header, "displayOnlyList", DISPLAY_ONLY_DEFAULT)) {
			// Display-only list.
			displayOnlyList = CmlUtils.getCpeBooleanAttribute(listNode, header, "displayOnlyList", DISPLAY_ONLY_DEFAULT);
			allowAdd = false;
			allowDelete = false;
		}

		showItemsInTree = CmlUtils.getCpeBooleanAttribute(listNode, header, "showItemsInTree", false);
		flattenList = CmlUtils.getCpeBooleanAttribute(listNode, header, "flattenList", false);
		treeAttributeName = CmlUtils.getCpeAttribute("treeAttributeName", listNode, header);
		// Runs only after displayOnlyList, showItemsInTree and treeAttributeName have all been
		// read, because the checks depend on all three.
		assertListItemsInTree(listNode);

		// The current value is the fallback. For example, with displayOnlyList true and no
		// allowAdd attribute, this stays false; with no displayOnlyList, it stays true.
		allowAdd = CmlUtils.getCpeBooleanAttribute(listNode, header, "allowAdd", allowAdd);
		allowDelete = CmlUtils.getCpeBooleanAttribute(listNode, header, "allowDelete", allowDelete);
		allowMultiEdit = CmlUtils.getCpeBooleanAttribute(listNode, header, "allowMultiEdit", allowMultiEdit);
		isGridList = CmlUtils.getCpeBooleanAttribute(listNode, header, "gridList", isGridList);

		extendedListParent = CmlUtils.getCpeAttribute("extendedListParent", listNode, header);
		extendedListName = CmlUtils.getCpeAttribute("extendedListName", listNode, header);
		extendedListDocument = CmlUtils.getCpeAttribute("extendedListDocument", listNode, header);
		extendedListNamespace = CmlUtils.getCpeAttribute("extendedListNamespace", listNode, header);
		extendedListSchemaVersion = CmlUtils.getCpeAttribute("extendedListSchemaVersion", listNode, header);

		rowFilterClasses = FilterParser.parseRowFilterClasses(ff, header, listNode);
		defaultGroupingColumns = CmlUtils.getCpeAttribute("defaultGroupingColumns", listNode, header);
		defaultSortingColumns = CmlUtils.getCpeAttribute("defaultSortingColumns", listNode, header);
		// The schema attribute is named defaultDisplayOrder, but its value is stored and returned
		// as the default display columns.
		defaultDisplayColumns = CmlUtils.getCpeAttribute("defaultDisplayOrder", listNode, header);
		// Loads a plugin, so it depends on pluginContext having been set above.
		parseImportHandler(listNode);

		// Split pane components.
		splitPaneComponent = CmlUtils.getCpeAttribute("splitPaneComponents", listNode, header);
		parseSplitPaneComponentAlign(listNode);

		// Parent (section) list for ordinal section lists.
		sectionListParent = CmlUtils.getCpeAttribute("ordinalSectionListParent", listNode, header);

		// Whether item children should be rendered vertically (false).
		renderVertically = CmlUtils.getCpeBooleanAttribute(listNode, header, "renderVertically", renderVertically);
	}

	/**
	 * Assert schema validity regarding list items in tree.
	 */
	private void assertListItemsInTree(Element listNode) {
		// A list that shows its items in the tree must be display-only; otherwise the schema is
		// rejected.
		if (!displayOnlyList && showItemsInTree) {
			throw new InvalidSchemaException(
					I18n.getEx(
							"BadSchema.ListItemsInTree.MustBeDisplayOnlyList", 					
							CmlUtils.getIdentifyingLocation(listNode)));
		}
		// Tree display also needs treeAttributeName; without it the schema is rejected.
		if (showItemsInTree && (treeAttributeName == null)) {
			throw new InvalidSchemaException(
					I18n.getEx(
							"BadSchema.ListItemsInTree.TreeAttributeNameRequired", 					
							CmlUtils.getIdentifyingLocation(listNode)));
		}
	}

	/**
	 * Create ListSupportDataLoader, possibly extended at runtime via extendedListPolicyElement.
	 */
	private void createListSupportDataLoader(Element listNode) {
		listSupportDataLoader = null;
		// Yields null when supportDataClassname is absent. The required class object is looked up
		// once and then cached in the static field.
		listSupportDataLoader = (ListSupportDataLoader)loadPluginObject("supportDataClassname", "supportDataClassJar", 
		    listNode, listSupportDataLoaderClass == null ? (listSupportDataLoaderClass = classForName("net.talvomex.cpe.schema.ListSupportDataLoader")) : listSupportDataLoaderClass);
    }

	/**
	 * Parse import handler.
	 */
	private void parseImportHandler(Element listNode) {
    	// Same reflective path as the support data loader; the ListImportHandler class object is
    	// cached after the first lookup.
    	this.importHandler = (ListImportHandler)loadPluginObject("importHandlerClassname", "importHandlerClassJar",
	    	listNode, listImportHandlerClass == null ? (listImportHandlerClass = classForName("net.talvomex.cpe.view.copyandpaste.ListImportHandler")) : listImportHandlerClass);
    	// If no importHandlerClassname is given, the shared null handler is used, so callers never
    	// receive null.
    	if (this.importHandler == null) {
    		importHandler = NullListImportHandler.instance;
    	}
	}

	/**
	 * ParseSplitPaneComponentAlign.
	 */
	private void parseSplitPaneComponentAlign(Element listNode) {
		splitPaneComponentAlign = CmlUtils.getCpeAttribute("splitPaneComponentAlign", listNode, header);
		if (splitPaneComponentAlign == null) {
			splitPaneComponentAlign = SPLITPANE_COMPONENT_ALIGN_DEFAULT;
		}
		// For example, "Right" becomes "right", and an absent attribute becomes "left".
		splitPaneComponentAlign = splitPaneComponentAlign.toLowerCase();
	}

	/**
	 * Load a plugin object via reflection on a schema-parameterized class name and optional jar.  Invoke its constructor with header's  
	 * pluginContext.
	 */
	private Object loadPluginObject(String classNameParam, String classJarParam, Element elem, Class requiredClass) {
		String className = CmlUtils.getCpeAttribute(classNameParam, elem, header);

		// A missing class-name attribute is not an error; it is reported to the caller as null.
		if (className == null) {
			return null;
		}
		
		String jarName = CmlUtils.getCpeAttribute(classJarParam, elem, header);
		try {
			Class loadedClass = null;
			// With no jar attribute, the class is resolved by Class.forName; with one, it comes
			// from the factory's jar loader for this header.
			if (jarName == null) {
				loadedClass = Class.forName(className);
			}
			else {
				loadedClass = ff.stFactory().loadFromJar(header, className, jarName);
			}
			
			// Ensure the loaded class is a requiredClass.
			if (!requiredClass.isAssignableFrom(loadedClass)) {
				throw new InvalidSchemaException(
						I18n.getEx(
								"BadSchema.ListSupportDataLoader.ClassInvalid", 
								CmlUtils.getIdentifyingLocation(elem),
								classNameParam,
								className,
								requiredClass.getName()			
								));
			}
			
			// The loaded class must have a public constructor taking exactly one PluginContext;
			// pluginContextClass is cached on first use.
			return loadedClass.getConstructor(new Class[] {pluginContextClass == null ? (pluginContextClass = classForName("net.talvomex.cpe.PluginContext")) : pluginContextClass}).newInstance(new Object[] {pluginContext});
		}
		catch (InvalidSchemaException e) {
			throw e;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			// Checked reflection failures, such as a missing class, a missing constructor or a
			// failing constructor, are wrapped with their cause and text as ClassLoadFailure.
			throw new InvalidSchemaException(					e, 
					I18n.getEx(
							"BadSchema.ListSupportDataLoader.ClassLoadFailure",  
							CmlUtils.getIdentifyingLocation(elem),
							requiredClass.getName(),
							className,
							e.toString()			
							));
		}
	}
	
	// --------------------------------------------------------------------------
	// Accessors.
	// --------------------------------------------------------------------------

	public boolean allowAdd() {
		return allowAdd;
	}

	public boolean allowDelete() {
		return allowDelete;
	}

	public boolean allowEdit() {
		// There is no separate edit attribute; a list is editable exactly when it is not
		// display-only.
		return !displayOnlyList;
	}

	public boolean allowMultiEdit() {
		return allowMultiEdit;
	}

	public boolean isGridList() {
		return isGridList;
	}

	public boolean showItemsInTree() {
		return showItemsInTree;
	}

	public boolean flattenList() {
		return flattenList;
	}

	public String getTreeAttributeName() {
		return treeAttributeName;
	}

	public List getRowFilterClasses() {
		return rowFilterClasses;
	}

	public String getDefaultGroupingColumns() {
		return defaultGroupingColumns;
	}

	public String getDefaultSortingColumns() {
		return defaultSortingColumns;
	}

	public String getDefaultDisplayColumns() {
		return defaultDisplayColumns;
	}

	/**
	 * GetListSupportDataLoader, possibly an extension of our static listSupportDataLoader if current ListPolicyElement is extending a list at runtime.
	 */
	public ListSupportDataLoader getListSupportDataLoader(ListPolicyElement currentListPolicyEl) {
		// An extended loader is used only when no static loader was configured and both
		// extendedListName and extendedListParent are set.
		if (isExtendingList()) {
			return getExtendedListSupportDataLoader(currentListPolicyEl);
		}
		return listSupportDataLoader;
	}

	/**
	 * GetExtendedListSupportDataLoader.
	 */
	private ListSupportDataLoader getExtendedListSupportDataLoader(ListPolicyElement currentListPolicyEl) {
		// One instance serves every caller. Later calls only swap in the given policy element, so
		// the loader reflects the most recent element passed in.
		if (extendedListSupportDataLoader == null) {
			// Chooses the external constructor only when document, namespace and schema version
			// are all present.
			if (isExtendingExternalList()) {
				extendedListSupportDataLoader = new ExtendedListSupportDataLoader(
						pluginContext, 
						extendedListParent,
						extendedListName,
						extendedListDocument,
						extendedListNamespace,
						extendedListSchemaVersion,
						currentListPolicyEl);
			}
			else {
				extendedListSupportDataLoader = new ExtendedListSupportDataLoader(
						pluginContext, 
						extendedListParent,
						extendedListName,
						currentListPolicyEl);
			}
		}
		else {
			extendedListSupportDataLoader.setExtendedListPolicyElement(currentListPolicyEl);
		}
		return extendedListSupportDataLoader;
	}

	
	/**
	 * IsExtendingExternalList.
	 */
	private boolean isExtendingExternalList() {
	    return extendedListDocument != null && 
	    		extendedListNamespace != null && 
	    		extendedListSchemaVersion != null;
    }

	/**
	 * IsExtendingList.
	 */
	private boolean isExtendingList() {
		return (listSupportDataLoader == null) && (extendedListName != null) && (extendedListParent != null);
    }

	/**
	 * GetListImportHandler.
	 */
	public ListImportHandler getListImportHandler() {
		return importHandler;
	}

	/**
	 * GetSplitPaneComponent.
	 */
	public String getSplitPaneComponent() {
		return splitPaneComponent;
	}

	/**
	 * GetSplitPaneComponentAlign.
	 */
	public String getSplitPaneComponentAlign() {
		return splitPaneComponentAlign;
	}

	/**
	 * GetOrdinalSectionListParent.
	 */
	public String getOrdinalSectionListParent() {
		return sectionListParent;
	}

	/**
	 * ShouldRenderVertically.
	 */
	public boolean shouldRenderVertically() {
		return renderVertically;
	}
	
	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError that carries it as the cause, so
	 * callers need no checked handling.
	 */
	static Class classForName(String runName) {
		try {
			return Class.forName(runName);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	// Cached class lookups.
	static Class listSupportDataLoaderClass, listImportHandlerClass, pluginContextClass;
}
