/*
 * ResourceLoader for tests that reads no files. Each bundle lookup returns a one-entry properties
 * bundle whose "location" key holds the bundle URL, and each schema stream holds the bytes of the
 * schema URL's text, so tests can read back which URLs the loader derived. The development flag is
 * passed to TestStartupParameters.
 */
package net.talvomex.cpe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.jdom.Namespace;

class TestStreamResourceLoader extends ResourceLoader {
	public TestStreamResourceLoader(PolicyDataStore pds, SchemaDataStore sds, boolean development) throws ResourceLoadingException {
		super(pds, sds,  new NullSupportDocumentDataStore(), new TestStartupParameters(development));
	}
	
	protected ResourceBundle getLocalizedMappingBundle(URL unlocalizedBundleName) {
		try {
			// Unlike the real lookup, this never returns null, ignores the preferred locale and
			// caches nothing.
			String propertiesFileContent = "location=" + unlocalizedBundleName.toString();
			return new PropertyResourceBundle(new ByteArrayInputStream(propertiesFileContent.getBytes()));
		} catch (IOException e) {
			throw new RuntimeException(unlocalizedBundleName.toString() + e.getMessage());
		}
	}	
	
	protected InputStream getSchemaStream(URL schemaFileUrl) throws ResourceLoadingException {
		return new ByteArrayInputStream(schemaFileUrl.toString().getBytes());
	}

	public SchemaIndex loadSchemaIndex(Namespace namespace)
			throws ResourceLoadingException {
				return null;
	}

	public boolean schemaIndexExists(Namespace namespace)
			throws ResourceLoadingException {
				return false;
	}
}
