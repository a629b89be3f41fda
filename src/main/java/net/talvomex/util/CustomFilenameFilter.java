package net.talvomex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
* A simple filename filter that limits the files returned
* by File.listFiles(myFilter) to the set extension
* specified in the constructor.
*/
public class CustomFilenameFilter implements FilenameFilter {
    private String extension;
    
    public CustomFilenameFilter(final String filterExtension) {
        super();
        extension = filterExtension;  
    }
    
    /**
     * Only the name is lowercased, so the extension must be given in lowercase. A plain suffix
     * test means "txt" also matches "mytxt".
     */
    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(extension);
    }
    
    public String getExtension() {
        return extension;
    }
    
    public void setExtension(String newExtension) {
        extension = newExtension;
    }
}
