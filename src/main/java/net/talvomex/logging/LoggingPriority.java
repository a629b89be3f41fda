package net.talvomex.logging;

import net.talvomex.util.BundleMessage;

/**<P>
 * Wraps the logging priority.
 * </P>
 *
 * @see net.talvomex.logging.LoggingService
 * @see net.talvomex.logging.LoggingCategory
 */
public class LoggingPriority {

    /**
     * Higher numbers are more severe. The level checks elsewhere rely on that order.
     */
    public static final int FATAL_LEVEL =     50000;
    public static final int ERROR_LEVEL =     40000;
    public static final int WARN_LEVEL  =     30000;
    public static final int INFO_LEVEL  =     20000;
    public static final int DEBUG_LEVEL =     10000;

    private int priorityLevel;

    /**<P>
     * Instantiates the @see LoggingPriority class with
     * the level specified.
     * </P>
     *
     * @param level The level wrapped.
     */
    public LoggingPriority(int level) {
        // Unlike setPriorityLevel, this accepts any int without checking it.
        priorityLevel = level;
    }

    /**<P>
     * Return the priority value.
     * </P>
     *
     * @return int The priority level wrapped.
     */
    public int getPriorityLevel() {
        return priorityLevel;
    }

    /**<P>
     * Sets the priority value.
     * </P>
     *
     * @param level New priority.
     * @throws LoggingException Invalid priority specified.
     */
    public void setPriorityLevel(int level) throws LoggingException {

        // Only the five constants are accepted. Any other value, for example 25000, throws and
        // leaves the current level unchanged.
        switch (level) {

            case DEBUG_LEVEL:
            case INFO_LEVEL:
            case WARN_LEVEL:
            case ERROR_LEVEL:
            case FATAL_LEVEL:
                priorityLevel = level;
                break;
            default: {
                BundleMessage msg =
                new BundleMessage(
                        "net.talvomex.logging.i18n.LoggingService",
                        "LoggingPriority.InvalidLevel");
                throw new LoggingException(msg);
            }
        }
    }

    /**<P>
     * Declares whether this priority level is equal to
     * another <E>Object</E>.
     * </P>
     *
     * @param obj <E>Object</E> in question.
     *
     * @return <E>true</E> if the <E>Object</E>s are the same, else <E>false</E>.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof LoggingPriority)) return false;
        return(((LoggingPriority)obj).getPriorityLevel() == priorityLevel);
    }

    /**<P>
     * Hash code for the @see LoggingPriority class.
     * </P>
     *
     * @return A hash code based upon the wrapped priority level.
     */
    public int hashCode() {
        // Equal levels give equal hashes, which keeps hashCode consistent with equals.
        return priorityLevel;
    }
}
