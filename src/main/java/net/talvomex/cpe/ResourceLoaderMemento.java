package net.talvomex.cpe;

import java.net.URL;

import net.talvomex.cpe.schema.RawSchemaInfo;

/**
 * Pairs the raw content of one schema (its stream and bundles) with the URL it was read from.
 * The URL is the base against which the schema's imports and includes are resolved; it may be
 * null for schemas built in memory, and the raw info may be null for a memento that only
 * carries a base folder.
 */
public class ResourceLoaderMemento {

    /** The schema stream and its label, help and icon bundles; may be null. */
    public final RawSchemaInfo rawSchemaInfo;

    /** Where the schema was read from; may be null. */
    public final URL schemaUrl;

    /**
     * @param rawSchemaInfo the schema stream and bundles, or null
     * @param schemaUrl the location of the schema, or null
     */
    public ResourceLoaderMemento(RawSchemaInfo rawSchemaInfo, URL schemaUrl) {
        this.rawSchemaInfo = rawSchemaInfo;
        this.schemaUrl = schemaUrl;
    }
}
