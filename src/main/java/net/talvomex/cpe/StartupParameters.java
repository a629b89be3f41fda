/*
 * Read-only view of the settings the application starts with: repository, output and support-file
 * locations, look and feel and theme as strings, and several booleans. It also declares one setter
 * for the tabbed navigation location and a public clone.
 */
package net.talvomex.cpe;

/**
 * Holds the list of startup parameters and additional methods to access
 * files and directories
 *
 */
public interface StartupParameters {

    public String getCmlRepository();

    public String getPolicyRepository();

    public boolean isDevMode();

    public String getOutputUrl();

    public String getRelativeOutputUrl();

    public String getSupportFileOutputUrl();

    public String getPolicyFile();

    public String getSupportFiles();

    public String getTabbedNavigationLocation();

    public String getLookAndFeel();

    public String getTheme();

    public boolean isDebugLoggingOn();

    public boolean getProhibitSaveInvalid();

    public boolean getDisableConfig();

    public boolean isSinglePostSave();

    public boolean isReadOnly();

    /**
     * This is the only mutator here; the test implementation ignores the value it is given.
     */
    public void setTabbedNavigation(String location);
    
    public Object clone();
}
