package net.talvomex.cpe.typecomponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Supports Enabled/Disabled/Unspecified/Mixed states for
 * the toggle button.
 * Each state carries its own icons, so renderers can draw the
 * state's icon (an implementation of {@link javax.swing.Icon}) directly
 * rather than switching on the state to select the appropriate icon.
 *
 */
public final class TriState  {

    /**
     * Static fields are initialized in the order they are written, so these icons must come before
     * the constants and sizes that use them.
     */
    private static final Icon ENABLED_ICON = new ImageIcon(TriState.class.getResource("QuadCheck_Checked.gif"));
    private static final Icon DISABLED_ICON = new ImageIcon(TriState.class.getResource("QuadCheck_Unchecked.gif"));
    private static final Icon UNSPECIFIED_ICON = new ImageIcon(TriState.class.getResource("QuadCheck_Question.gif"));
    private static final Icon MIXED_ICON = new ImageIcon(TriState.class.getResource("QuadCheck_Grey.gif"));

    

    /**
     * All state icons are taken to share the size of the disabled icon.
     */
    public static final int TEMPLATE_ICON_HEIGHT = DISABLED_ICON.getIconHeight();

    public static final int TEMPLATE_ICON_WIDTH = DISABLED_ICON.getIconWidth();

    public static final String ENABLED_VALUE = "true";

    public static final String DISABLED_VALUE = "false";

    public static final String UNSPECIFIED_VALUE = "unspecified";

    public static final String MIXED_VALUE = "mixed";

    public static final TriState ENABLED = new TriState(ENABLED_ICON, ENABLED_VALUE);

    public static final TriState DISABLED = new TriState(DISABLED_ICON, DISABLED_VALUE);

    public static final TriState UNSPECIFIED = new TriState(UNSPECIFIED_ICON, UNSPECIFIED_VALUE);

    public static final TriState MIXED = new TriState(MIXED_ICON, MIXED_VALUE);

    //maps toolTip text values to one of the 4 states
    public static final Map stateMap = new HashMap(6);
    static {
        // Keys are lowercase so that getInstance, which lowercases its input, finds them; "True"
        // resolves to ENABLED.
        stateMap.put(ENABLED.value, ENABLED);
        stateMap.put(DISABLED.value, DISABLED);
        stateMap.put(UNSPECIFIED.value, UNSPECIFIED);
        stateMap.put(MIXED.value, MIXED);
    }

    /**
     * Icon associated with our state.
     */
    public final Icon icon;

    /**
     * Grayed-out version of {@link #icon}.
     */
    public final Icon disabledIcon;

    /**
     * Autorepresenting String tag humanly readable, non-I18N and
     * suitable for use as a ToolTip. This String is
     * also used by {@link #getInstance(String)} to assign, given the
     * text representation of the node, one of the 4 constant
     * TriState objects as a reference value.
     */
    public final String value;

    /**
     * The constructor is private, so the four constants are the only instances and can be compared
     * with ==.
     */
    private TriState(Icon icon, String value) {
        this.icon = icon;
        this.disabledIcon =
            new ImageIcon(
                GrayFilter.createDisabledImage(((ImageIcon) this.icon).getImage()));
        this.value = value;
    }

    public String toString() {
        return value;
    }

    /**
     * Provides a reference to our standard state values, given the
     * text of one of them (case-insensitive). Unknown or null values
     * yield {@link #UNSPECIFIED}.
     * 
     * @param value One of {@link #value} values.
     * @return One of {@link #ENABLED}, {@link #DISABLED} etc.
     */
    public static TriState getInstance(String value) {
        if (value == null) {
            return UNSPECIFIED;
        }
        TriState ts = (TriState) stateMap.get(value.toLowerCase());
        if (ts == null) {
            return UNSPECIFIED;
        }//if state can't be found
        return ts;
    }

    /**
     * @return {@link #ENABLED} if the argument is true, otherwise {@link #DISABLED}.
     */
    public static TriState getInstance(boolean interpretAsEnabledOrOverrides) {
        // This never returns UNSPECIFIED or MIXED.
        return 
            interpretAsEnabledOrOverrides ? 
                    ENABLED : DISABLED;
    }

    public static Iterator getStates() {
        // The order follows the HashMap and is not fixed.
        return stateMap.values().iterator();
    }

}
