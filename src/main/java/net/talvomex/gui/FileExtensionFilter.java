package net.talvomex.gui;

import net.talvomex.util.ExtensionFileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension.
 */
public class FileExtensionFilter extends ExtensionFileFilter
{
    /**
     * @param description - the description the chooser shows.
     * @param extension - the extension, without its dot, in lower case (for example "xml").
     */
    public FileExtensionFilter(String description, String extension)
    {
        super(extension, description);
    }
}
