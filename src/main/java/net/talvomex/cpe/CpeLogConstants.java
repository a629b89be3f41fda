package net.talvomex.cpe;

/**
 * Names of the in-memory log buffers kept by {@link Log}. In development mode their contents are
 * shown by the "Schema Errors/Warnings" button. Each constant is the only instance of its name,
 * so constants are compared and hashed by identity.
 */
public final class CpeLogConstants {

    /** Schema label keys that have no entry in the schema's bundle (a set). */
    public static final CpeLogConstants MISSING_KEYS = new CpeLogConstants("MISSING_KEYS");

    /** Help keys that have no entry in the schema's help map (a set). */
    public static final CpeLogConstants MISSING_HELP = new CpeLogConstants("MISSING_HELP");

    /** Icons that could not be loaded (a list). */
    public static final CpeLogConstants ICON_ERROR = new CpeLogConstants("ICON_ERROR");

    /** Simple types the editor does not support (a list). */
    public static final CpeLogConstants UNSUPPORTED_SIMPLE_TYPE = new CpeLogConstants("UNSUPPORTED_SIMPLE_TYPE");

    /** Content that could not be rendered (a list). */
    public static final CpeLogConstants UNRENDERABLE_CONTENT = new CpeLogConstants("UNRENDERABLE_CONTENT");

    private final String name;

    private CpeLogConstants(String name) {
        this.name = name;
    }

    /**
     * @return the name of the buffer
     */
    public String toString() {
        return name;
    }
}
