package net.talvomex.cpe.plugins;

/**
 *  The "management context" within which policy elements will be managed.
 *  This context provides list item importers.
 */
public interface ManagementContext {
    /**
     *  The key within the plugin context which will reference the management
     *  context.
     */
    public static final String PLUGIN_CONTEXT_KEY = "managementContext";

    /**
     *  Answer a list item importer for this functional area
     */
    ListItemImporter getListItemImporter(String itemName);
}
