/*
 * A SchemaProcessor subclass whose only addition is getFF, which exposes the inherited ff field so
 * tests can reach its FactoryFactory.
 */
package net.talvomex.cpe.testdata;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.schema.FactoryFactory;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.schema.SchemaProcessor;

public class MockSchemaProcessor extends SchemaProcessor {

   public MockSchemaProcessor(AbstractResourceLoader arl) throws InvalidSchemaException, ResourceLoadingException {
      super(arl);
   }
   
   public FactoryFactory getFF() {
      return ff;
   }
}
