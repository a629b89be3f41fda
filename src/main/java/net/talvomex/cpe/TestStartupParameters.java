/*
 * Startup settings fixed for tests, where only dev mode is chosen, through the constructor. Every
 * string setting returns null. Among the other flags, getDisableConfig returns true and the rest
 * return false. The tabbed-navigation setter does nothing, and clone returns the same instance.
 */
package net.talvomex.cpe;

public class TestStartupParameters implements StartupParameters {

    private boolean devMode;
    
    /**
     * The single configurable value; no setter exists, so it keeps the constructor's value for the
     * life of the object.
     */
    public TestStartupParameters(boolean devModel) {
        devMode = devModel;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getCmlRepository()
     */
    public String getCmlRepository() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#isDevMode()
     */
    public boolean isDevMode() {
        return devMode;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getOutputUrl()
     */
    public String getOutputUrl() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getRelativeOutputUrl()
     */
    public String getRelativeOutputUrl() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getSupportFileOutputUrl()
     */
    public String getSupportFileOutputUrl() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getPolicyFile()
     */
    public String getPolicyFile() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getSupportFiles()
     */
    public String getSupportFiles() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getTabbedNavigationLocation()
     */
    public String getTabbedNavigationLocation() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getLookAndFeel()
     */
    public String getLookAndFeel() {
        return null;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#getTheme()
     */
    public String getTheme() {
        return null;
    }

    public String getPolicyRepository() {
        return null;
    }

    public boolean isDebugLoggingOn() {
        return false;
    }

    public boolean getProhibitSaveInvalid() {
        return false;
    }
    
    /**
     * Unlike the other fixed flags this one is true, so code branching on getDisableConfig takes
     * its disabled path under test.
     */
    public boolean getDisableConfig() {
        return true;
    }

    public boolean isSinglePostSave() {
        return false;
    }

    /**
     * @see net.talvomex.cpe.StartupParameters#isReadOnly()
     */
    public boolean isReadOnly() {
        return false;
    }

    /**
     * @param location
     * @see net.talvomex.cpe.StartupParameters#setTabbedNavigation(java.lang.String)
     */
    public void setTabbedNavigation(String location) {
    }

    /**
     * Returns this instance rather than a copy; since nothing here can change after construction,
     * the original and the clone always answer alike.
     */
    @Override
    public Object clone() {        
        return this;
    }
}
