package net.talvomex.logging;

import java.net.URL;
import java.util.Properties;

/**
 * A logging implementation behind LoggingService: it is configured from properties and hands
 * out the categories messages are logged to.
 *
 * @see net.talvomex.logging.LoggingService
 */
public interface LoggingProvider {

    /**
     * Chooses how configuration data is read.
     *
     * @param config one of the provider's configurator constants
     */
    void setPropertyConfigurator(int config) throws LoggingException;

    /**
     * Configures logging from the properties file at the path.
     */
    void configureLogging(String props) throws LoggingException;

    /**
     * Configures logging from the properties at the URL.
     */
    void configureLogging(URL props) throws LoggingException;

    /**
     * Configures logging from the properties.
     */
    void configureLogging(Properties props) throws LoggingException;

    /**
     * Shuts logging down.
     */
    void shutdownLogging();

    /**
     * @param context the category name
     * @return the category of that name
     */
    LoggingCategory getLoggingInstance(String context);

    /**
     * Sets the priority of the root category.
     */
    void reconfigure(LoggingPriority priority);
}
