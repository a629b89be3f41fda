/*
 * A test resource loader that pairs a policy data store reading from the given stream with a
 * schema data store built on an in-memory Lucene index. Callers add entries with createIndexEntry
 * and then call createSchemaIndex once, which closes the writer and opens a SchemaIndex over the
 * directory. Until that happens, loadSchemaIndex returns null even though schemaIndexExists
 * already reports true. Both public helpers cast the schema data store back to the private
 * subclass created in the constructor.
 */
package net.talvomex.cpe.testdata;

import java.io.IOException;
import java.io.InputStream;

import net.talvomex.cpe.NullSchemaDataStore;
import net.talvomex.cpe.PolicySaveListener;
import net.talvomex.cpe.TestPolicyDataStore;
import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.index.SchemaIndexAnalyzer;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.jdom.Namespace;

public class FilteringFuncTestResourceLoader extends TestResourceLoader {

   public FilteringFuncTestResourceLoader(String[] supportedTypesToLoad, InputStream policyStream, PolicySaveListener saveListener) {
      super(new TestPolicyDataStore(policyStream, saveListener), new TestFilteringSchemaDataStore(), supportedTypesToLoad);
   }

   /**
    * Call this only after every entry has been added, because the writer is closed here.
    */
   public void createSchemaIndex() {
      ((TestFilteringSchemaDataStore) getSchemaDataStore()).createSchemaIndex();
   }

   public void createIndexEntry(String indexId, String name, String desc, String severity) throws IOException {
      ((TestFilteringSchemaDataStore) getSchemaDataStore()).createIndexEntry(indexId, name, desc, severity);
   }

   private static class TestFilteringSchemaDataStore extends NullSchemaDataStore {

      /**
       * The directory, writer and index are public fields, but only the store's own methods set
       * them.
       */
      public Directory indexDir;
      public IndexWriter indexWriter;
      public SchemaIndex schemaIndex;

      public TestFilteringSchemaDataStore() {
         try {
            indexDir = new RAMDirectory();
            // The true flag makes Lucene create a new index, so the RAMDirectory starts empty.
            // Failures are rethrown unchecked, with only the message kept.
            indexWriter = new IndexWriter(indexDir, new SchemaIndexAnalyzer(), true);
         } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
         }
      }

      /**
       * The namespace is ignored, so every namespace gets the same index, and the result is null
       * until createSchemaIndex has run.
       */
      public SchemaIndex loadSchemaIndex(Namespace ns) throws ResourceLoadingException {
         return schemaIndex;
      }
      
      /**
       * Always reports an index, even before createSchemaIndex has built one.
       */
      public boolean schemaIndexExists(Namespace ns) throws ResourceLoadingException {
         return true;
      }

      public void createSchemaIndex() {
         try {
            indexWriter.optimize();
            // Closing comes before SchemaIndex is built, so the added documents are in place in
            // the directory when it is opened.
            indexWriter.close();
            schemaIndex = new SchemaIndex(indexDir);
         } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
         }
      }

      /**
       * Adds one document with the four values under the field names indexId, name, desc and
       * severity. It must run before createSchemaIndex closes the writer.
       */
      public void createIndexEntry(String indexId, String name, String desc, String severity) throws IOException {
         Document doc = new Document();
         doc.add(SchemaIndex.getField("indexId", indexId));
         doc.add(SchemaIndex.getField("name", name));
         doc.add(SchemaIndex.getField("desc", desc));
         doc.add(SchemaIndex.getField("severity", severity));
         indexWriter.addDocument(doc);
      }
   }
}
