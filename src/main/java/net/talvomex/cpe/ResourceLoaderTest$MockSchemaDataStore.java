/*
 * Schema data store for tests: the repository URL comes from the constructor, and
 * listCompatibleSchemas returns the same five versions of the Test schema for any requested URL,
 * which exercises the sorting and choice in getCompatibleSchemaUrl. No schema index exists.
 */
package net.talvomex.cpe;

import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

class MockSchemaDataStore implements SchemaDataStore {

	private URL cmlRepositoryPath;

	public MockSchemaDataStore(URL cmlRepositoryPath) {
		this.cmlRepositoryPath = cmlRepositoryPath;
	}

	public URL getCmlRepository() throws ResourceLoadingException {
		return cmlRepositoryPath;
	}

	/**
	 * The argument is ignored; 1_0_10 and 1_0_15 come after 1_0_2, which differs from plain string
	 * order.
	 */
	public URL[] listCompatibleSchemas(URL initialSchema) {
		try {
			URL[] actualSchemas = new URL[] {
					new URL("file:/c:/cml repository/schemas/cml/Test/Test1_0_0.xsd"),
					new URL("file:/c:/cml repository/schemas/cml/Test/Test1_0_1.xsd"),
					new URL("file:/c:/cml repository/schemas/cml/Test/Test1_0_2.xsd"),
					new URL("file:/c:/cml repository/schemas/cml/Test/Test1_0_10.xsd"),
					new URL("file:/c:/cml repository/schemas/cml/Test/Test1_0_15.xsd"),
			};
			
			return actualSchemas;
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	

	public SchemaIndex loadSchemaIndex(Namespace namespace)
			throws ResourceLoadingException {
				return null;
	}


	public boolean schemaIndexExists(Namespace namespace) throws ResourceLoadingException {
		return false;
	}

}
