/*
 * Accepts files by name extension and can serve both as a Swing file-chooser filter and as a
 * java.io.FileFilter. Directories can optionally be let through.
 */
package net.talvomex.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {

    protected String description;  // The description of this filter. For example: "JPG and GIF Images"
    protected ArrayList extensions = new ArrayList();      // array of String. For example: {"jpg", "gif" }
    protected boolean listDirectories = true;

    public ExtensionFileFilter() {
        super();
    }

    public ExtensionFileFilter(String ext, String aDescription) {
        this();
        extensions.add(ext);
        description = aDescription;
    }

    public boolean getListDirectories() {
        return listDirectories;
    }

    public void setListDirectories(boolean listDir) {
        listDirectories = listDir;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public String getDescription() {
        return description;
    }

    public void addExtension(String newExtension) {
        extensions.add(newExtension);
    }

    /**
     * The file name is lowercased and the stored extension is prefixed with '.', so "jpg" matches
     * "A.JPG"; stored extensions themselves are not lowercased. With no extensions added, every
     * file, directories included, is rejected because the loop never runs.
     */
    public boolean accept(File f) {
        Iterator iterator = extensions.iterator();
        String ext = "";
        while (iterator.hasNext()) {
            ext = (String) iterator.next();
            if ((f.getName().toLowerCase().endsWith("." + ext)) || (f.isDirectory() && listDirectories)) return true;
        }
        return false;
    }
}
