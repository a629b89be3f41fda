/*
 * Builds small Lucene indexes on disk with SchemaIndexAnalyzer, zips their files, and reads them
 * back through ZipDirectory into SchemaIndex. The first test checks full-text search over the
 * name, description and severity fields, and lookup of a check's name and description by indexId.
 * The second test leaves the index in two segments to check that hits in the later segment are
 * found. check() builds every document from four fields made by SchemaIndex.getField.
 */
package net.talvomex.cpe.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A schema's search index read from its zip file as the file schema data store reads it: search
 * the text fields for node ids, look up the friendly name and description of a check.
 */
public class SchemaIndexTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchesAnIndexReadFromItsZipFile() throws Exception {
        File indexFolder = tmp.newFolder("index");
        // The true arguments create a new directory and a new index, so the folder starts empty.
        IndexWriter writer = new IndexWriter(FSDirectory.getDirectory(indexFolder, true), new SchemaIndexAnalyzer(), true);
        writer.addDocument(check("ftpCheck", "FTP banner", "Reports the FTP server banner", "low"));
        writer.addDocument(check("httpCheck", "HTTP methods", "Lists the HTTP methods a server allows", "high"));
        writer.addDocument(check("sshCheck", "SSH version", "Reports the SSH protocol version", "high"));
        // optimize merges the index into one segment before the files are zipped.
        writer.optimize();
        writer.close();

        SchemaIndex index = new SchemaIndex(new ZipDirectory(zip(indexFolder, tmp.newFile("Demo_Index.zip"))));
        // Only httpCheck's description contains methods; search returns the matching indexId
        // values.
        assertEquals(Arrays.asList(new String[] {"httpCheck"}), Arrays.asList(index.search("methods")));
        // The query HIGH must match two checks whose severity is high, so case is ignored. Hits
        // come back in no fixed order, hence the sort.
        String[] high = index.search("HIGH");
        Arrays.sort(high);
        assertEquals(Arrays.asList(new String[] {"httpCheck", "sshCheck"}), Arrays.asList(high));
        // No match gives an empty array, not null.
        assertEquals(0, index.search("nothing").length);
        assertEquals("SSH version", index.getCheckName("sshCheck"));
        assertEquals("Reports the FTP server banner", index.getBriefDescription("ftpCheck"));
        // An unknown id gives null rather than an exception.
        assertNull(index.getCheckName("noSuchCheck"));
    }

    @Test
    public void findsTheChecksOfEverySegmentOfALargeIndex() throws Exception {
        File indexFolder = tmp.newFolder("large");
        IndexWriter writer = new IndexWriter(FSDirectory.getDirectory(indexFolder, true), new SchemaIndexAnalyzer(), true);
        // 1100 documents are buffered before a segment is written, so 2200 documents make two
        // segments, and no optimize call merges them.
        writer.minMergeDocs = 1100; // two segments of 1100 checks each
        for (int i = 0; i < 2200; i++) {
            // Only check1500, in the second segment, has telnet in its description.
            writer.addDocument(check("check" + i, "Check " + i, i == 1500 ? "Reports the telnet banner" : "Reports a setting", "low"));
        }
        writer.close();

        SchemaIndex index = new SchemaIndex(new ZipDirectory(zip(indexFolder, tmp.newFile("Large_Index.zip"))));
        assertEquals(Arrays.asList(new String[] {"check1500"}), Arrays.asList(index.search("telnet")));
        assertEquals("Check 1500", index.getCheckName("check1500"));
    }

    private static Document check(String id, String name, String description, String severity) {
        Document doc = new Document();
        doc.add(SchemaIndex.getField("indexId", id));
        doc.add(SchemaIndex.getField("ChkName", name));
        doc.add(SchemaIndex.getField("ChkBriefDesc", description));
        doc.add(SchemaIndex.getField("severity", severity));
        return doc;
    }

    /** The index files, flat at the root of the zip. */
    private static File zip(File folder, File zipFile) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            out.putNextEntry(new ZipEntry(files[i].getName()));
            InputStream in = new FileInputStream(files[i]);
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the file, which ends the copy loop; any bytes read are
            // written to the current entry.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.closeEntry();
        }
        out.close();
        return zipFile;
    }
}
