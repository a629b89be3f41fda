package net.talvomex.logging;

import net.talvomex.util.BundleMessage;

/**
 * Facade of the logging service: one provider, chosen by class name, is set up and configured.
 * The providers are LoggingServiceLog4jImpl, LoggingServiceSimpleFileAppenderImpl and
 * LoggingServiceErrorLevelStdAppenderImpl.
 */
public class LoggingService {

    private static final String BUNDLE = "net.talvomex.logging.i18n.LoggingService";

    private static LoggingProvider provider;

    /**
     * Creates the provider of the given class, which replaces any earlier one.
     *
     * @param providerClassName the fully qualified name of a LoggingProvider class
     * @throws LoggingException if the class cannot be loaded or created, or is no provider
     */
    public static synchronized void setupProvider(String providerClassName) throws LoggingException {
        try {
            provider = (LoggingProvider) Class.forName(providerClassName)
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new LoggingException(new BundleMessage(BUNDLE, "LoggingService.InvalidProvider",
                new Object[] {providerClassName}), e);
        }
    }

    /**
     * Configures the provider from the properties file at the path.
     *
     * @param path the configuration file
     * @throws LoggingException if no provider is set up, or the provider fails
     */
    public static synchronized void configureLogging(String path) throws LoggingException {
        if (provider == null) {
            throw new LoggingException(new BundleMessage(BUNDLE, "LoggingService.NoProvider"));
        }
        provider.configureLogging(path);
    }
}
