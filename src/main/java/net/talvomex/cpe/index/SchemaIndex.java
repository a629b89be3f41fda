package net.talvomex.cpe.index;

import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;

/**
 * The search index of a schema: one Lucene document per indexed tree node, identified by its
 * "indexId" (the name of the node) and described by text fields such as "name", "desc",
 * "severity", "ChkName" and "ChkBriefDesc". Queries are analysed with
 * {@link SchemaIndexAnalyzer}, the analyzer the index is built with.
 */
public class SchemaIndex {

    /** The field that identifies a node; stored and indexed as a single term. */
    private static final String INDEX_ID = "indexId";

    /** The friendly name of a check. */
    private static final String CHECK_NAME = "ChkName";

    /** The brief description of a check. */
    private static final String CHECK_BRIEF_DESCRIPTION = "ChkBriefDesc";

    /** The text fields a search looks in. */
    private static final String[] SEARCH_FIELDS = {
        "name", "desc", "severity", CHECK_NAME, CHECK_BRIEF_DESCRIPTION
    };

    private final IndexSearcher searcher;

    /**
     * Opens the index held in a directory (a {@link ZipDirectory} over the schema's index file,
     * or an index built in memory).
     *
     * @param directory the directory holding the index files
     * @throws IOException if the index cannot be read
     */
    public SchemaIndex(Directory directory) throws IOException {
        searcher = new IndexSearcher(directory);
    }

    /**
     * Creates a field for a document of the index: the node id as a single term, every other
     * field as stored, searchable text.
     *
     * @param name the name of the field
     * @param value its value
     * @return the field
     */
    public static Field getField(String name, String value) {
        if (INDEX_ID.equals(name)) {
            return Field.Keyword(name, value);
        }
        return Field.Text(name, value);
    }

    /**
     * Searches the text fields of the index.
     *
     * @param searchText the expression to search for, in Lucene query syntax
     * @return the ids of the nodes that match, in ascending order (the filtered tree looks them
     *         up by binary search)
     * @throws IOException if the index cannot be read or the expression cannot be parsed
     */
    public String[] search(String searchText) throws IOException {
        Query query;
        try {
            query = MultiFieldQueryParser.parse(searchText, SEARCH_FIELDS, new SchemaIndexAnalyzer());
        } catch (ParseException e) {
            throw new IOException(e.getMessage());
        }
        Hits hits = searcher.search(query);
        String[] ids = new String[hits.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = hits.doc(i).get(INDEX_ID);
        }
        Arrays.sort(ids);
        return ids;
    }

    /**
     * @param indexId the id of a node
     * @return the friendly name of the check, or null if the index has none
     * @throws IOException if the index cannot be read
     */
    public String getCheckName(String indexId) throws IOException {
        return getStoredValue(indexId, CHECK_NAME);
    }

    /**
     * @param indexId the id of a node
     * @return the brief description of the check, or null if the index has none
     * @throws IOException if the index cannot be read
     */
    public String getBriefDescription(String indexId) throws IOException {
        return getStoredValue(indexId, CHECK_BRIEF_DESCRIPTION);
    }

    private String getStoredValue(String indexId, String field) throws IOException {
        Hits hits = searcher.search(new TermQuery(new Term(INDEX_ID, indexId)));
        if (hits.length() == 0) {
            return null;
        }
        Document doc = hits.doc(0);
        return doc.get(field);
    }
}
