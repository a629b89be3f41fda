/*
 * Schema data store for tests that offers the requested schema as its only compatible one, so
 * getCompatibleSchemaUrl returns it unchanged.
 */
package net.talvomex.cpe;

import java.net.URL;

final class ResourceLoaderTest$1
    extends MockSchemaDataStore
{
    final ResourceLoaderTest
        resourceLoaderTest;

    ResourceLoaderTest$1(ResourceLoaderTest test, URL base)
    {
        super(base);
        this.resourceLoaderTest = test;
    }

    public URL[] listCompatibleSchemas(URL initialSchema)
    {
        return (new URL[] {
            initialSchema
        });
    }
}
