package net.talvomex.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Makes log4j create its loggers as LoggingServiceLog4jImpl, so that they are LoggingCategory
 * instances too.
 */
public class LoggingCategoryFactoryLog4j implements LoggerFactory {

    public Logger makeNewLoggerInstance(String name) {
        return new LoggingServiceLog4jImpl(name);
    }
}
