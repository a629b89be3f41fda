package net.talvomex.policy;

import java.io.File;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves a CML path such as "/cml/Demo/common.xsl" (the path of a namespace URL) to the file
 * of that path under a local CML repository folder. The source carries the file's system id, so
 * references relative to the resolved file work too.
 */
public class LocalFileCmlUriResolver implements URIResolver {

    private File repositoryRoot;

    /**
     * @param repositoryRoot the repository folder the paths are relative to
     */
    public LocalFileCmlUriResolver(File repositoryRoot) {
        this.repositoryRoot = repositoryRoot;
    }

    /**
     * @param href the path within the repository
     * @param base not used
     * @return a source reading the repository file
     */
    public Source resolve(String href, String base) throws TransformerException {
        return new StreamSource(new File(repositoryRoot, href));
    }
}
