/*
 * Filters files by a case-insensitive ".xml" name suffix for both Swing file choosers and java.io
 * listing calls, since it extends the Swing FileFilter and also implements java.io.FileFilter. The
 * two private subclasses are reachable only through the static factories and differ only in
 * whether directories pass.
 */
package net.talvomex.cpe;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class PolicyFileFilter extends FileFilter implements java.io.FileFilter {
       
    public static PolicyFileFilter getFileAndDirectoryInstance() {
        return new PolicyFileAndDirectoryFilter();
    }
    
    public static PolicyFileFilter getFileOnlyInstance() {
        return new PolicyFileOnlyFilter();
    }
    
    public String getDescription() {
        return "Policy Files (*.xml)";
    }
    
    //Accept all directories and all xml files
    private static class PolicyFileAndDirectoryFilter extends PolicyFileFilter{
        public boolean accept(File f) {
            // Directories pass regardless of their name, so a chooser can still navigate into
            // them.
            return (f.getName().toLowerCase().endsWith(".xml") || f.isDirectory());
        }
        
    }
    
    //Accept only xml files
    private static class PolicyFileOnlyFilter extends PolicyFileFilter{
        public boolean accept(File f) {
            return (f.getName().toLowerCase().endsWith(".xml"));
        }
        
    }
}
