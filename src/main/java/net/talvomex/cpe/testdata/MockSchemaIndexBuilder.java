/*
 * Builds an in-memory Lucene index for tests. createCheck adds one document per call, and
 * buildIndex optimizes and closes the writer, then wraps the directory in a SchemaIndex. Because
 * of that, every check must be added before buildIndex, and buildIndex is meant to run once.
 */
package net.talvomex.cpe.testdata;

import java.io.IOException;

import net.talvomex.cpe.index.SchemaIndex;
import net.talvomex.cpe.index.SchemaIndexAnalyzer;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.RAMDirectory;

public class MockSchemaIndexBuilder {

   private RAMDirectory indexDir;
   private IndexWriter indexWriter;

   public MockSchemaIndexBuilder() throws IOException {
      indexDir = new RAMDirectory();
      indexWriter = new IndexWriter(indexDir, new SchemaIndexAnalyzer(), true);
   }

   public SchemaIndex buildIndex() throws IOException {
      indexWriter.optimize();
      indexWriter.close();
      return new SchemaIndex(indexDir);
   }

   public Document createCheck(String indexId, String briefDesc) throws IOException {
      Document doc = new Document();
      doc.add(SchemaIndex.getField("indexId", indexId));
      doc.add(SchemaIndex.getField("ChkBriefDesc", briefDesc));
      // The name is derived from the id, so tests can predict it with deriveCheckName.
      doc.add(SchemaIndex.getField("ChkName", deriveCheckName(indexId)));
      indexWriter.addDocument(doc);
      // Returns the document so callers can compare it with search results.
      return doc;
   }
   
   /**
    * Prefixes the id; for example, indexId 42 gives ChkName_42.
    */
   public static String deriveCheckName(String indexId) {
      return "ChkName_" + indexId;
   }

}
