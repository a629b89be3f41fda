package net.talvomex.cpe;

import java.net.URL;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

/**
 * Where the schemas of a CML repository come from: a local folder, a jar on a server, or
 * nothing at all.
 */
public interface SchemaDataStore {

    /**
     * @return the root of the CML repository, against which schema paths are resolved
     * @throws ResourceLoadingException if the repository cannot be located
     */
    URL getCmlRepository() throws ResourceLoadingException;

    /**
     * Lists the schemas that can read a policy written for the given schema, i.e. the same
     * schema in the same or a later compatible version.
     *
     * @param oldestCompatibleSchemaUrl the schema the policy asks for
     * @return the compatible schemas, unsorted; empty if there are none
     * @throws ResourceLoadingException if the repository cannot be read
     */
    URL[] listCompatibleSchemas(URL oldestCompatibleSchemaUrl) throws ResourceLoadingException;

    /**
     * @param namespace the target namespace of a schema
     * @return true if a search index exists for the schema
     * @throws ResourceLoadingException if the repository cannot be read
     */
    boolean schemaIndexExists(Namespace namespace) throws ResourceLoadingException;

    /**
     * @param namespace the target namespace of a schema
     * @return the search index of the schema
     * @throws ResourceLoadingException if the index cannot be read
     */
    SchemaIndex loadSchemaIndex(Namespace namespace) throws ResourceLoadingException;
}
