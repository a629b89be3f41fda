package net.talvomex.logging;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Provides a utility for logging properties.
 */
public class PropertiesLogger {

    /**
     * The doubled quotes are MessageFormat escapes and print as single quotes, for example:
     * Property: 'a'='b'.
     */
    private static final String LOGGER_HEADER_PATTERN =
        "Enumerating property set ''{0}''.";

    private static final String LOGGER_PATTERN =
        "Property: ''{0}''=''{1}''.";

    /**
     * Logs the properties specified to the specified logger. If the priority
     * of the logger does not allow for logging of the specified priority,
     * then the properties are not logged.
     * 
     * @param priority The L4J log priority.
     * @param propertiesName The name of the property set.
     * @param properties The property set to enumerate.
     */
    public static void logProperties(Priority priority, String propertiesName,
                                     Properties properties) {

        // Output always goes under this class's logger name, not the caller's.
        Logger logger =
                Logger.getLogger(PropertiesLogger.class);

        // Don't bother enumerating the properties, if the logger is not
        // capable of handling the priority specified.
        if (!logger.isEnabledFor(priority)) {
            return;
        }

        // Log the properties
        logger.log(priority, MessageFormat.format(
                        PropertiesLogger.LOGGER_HEADER_PATTERN,
                        new Object[] { propertiesName }));

        // Additionally, sort the properties. Otherwise the properties look
        // like they are being thrown up into the air.
        TreeMap treeMap = new TreeMap(properties);

        // The TreeMap sorts by key, so all keys must be mutually comparable. Copying the
        // Properties this way takes only its own entries; default properties are not listed.
        for (Iterator iterator = treeMap.keySet().iterator(); iterator
                        .hasNext(); ) {

            String name = iterator.next().toString();
            String value = treeMap.get(name).toString();

            // Each property becomes a separate log entry at the same priority as the header.
            logger.log(priority, MessageFormat.format(
                            PropertiesLogger.LOGGER_PATTERN, new Object[] {name, value }));
        }
    }
}
