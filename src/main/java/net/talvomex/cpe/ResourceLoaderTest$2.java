/*
 * Schema data store whose compatible-schema list is always empty, which drives ResourceLoader's
 * fatal no-schema path.
 */
package net.talvomex.cpe;

import java.net.URL;

/**
 * Returns no schemas, so getCompatibleSchemaUrl fails with InitialSchemaNotFound.
 */
final class ResourceLoaderTest$2
    extends MockSchemaDataStore
{
    final ResourceLoaderTest
        resourceLoaderTest;

    ResourceLoaderTest$2(ResourceLoaderTest test, URL base)
    {
        super(base);
        this.resourceLoaderTest = test;
    }

    public URL[] listCompatibleSchemas(URL initialSchema)
    {
        // Zero length rather than null, so getCompatibleSchemaUrl's length check throws its own
        // exception.
        return (new URL[0]);
    }
}
