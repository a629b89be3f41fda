/*
 * Schema data store with no contents: no index exists or loads, the repository URL is null and the
 * list of compatible schemas is an empty array, so callers see null results.
 */
package net.talvomex.cpe;

import java.net.URL;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

public class NullSchemaDataStore implements SchemaDataStore {

	public SchemaIndex loadSchemaIndex(Namespace namespace) throws ResourceLoadingException { return null; }

	public boolean schemaIndexExists(Namespace namespace) throws ResourceLoadingException { return false; }

	public URL getCmlRepository() throws ResourceLoadingException { return null; }

	public URL[] listCompatibleSchemas(URL initialSchemaResource)
			throws ResourceLoadingException { return new URL[0]; }
	
}
