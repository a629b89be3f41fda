package net.talvomex.cpe.model;

import javax.swing.Icon;

import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.typecomponent.TriState;

/** A multi-state type instance is one which supports three states by extending
 * the notion of a pure boolean to also include an "unspecified" state.
 *
 */
public class MultiStateTypeInstance extends TypeInstance {

    public MultiStateTypeInstance (final PolicyElement parent,
            final ComplexTypeAttribute associatedAttribute,
            final String value, final String modelAtApply) {
        super (parent, associatedAttribute, value);
    }

    public Icon renderIcon () {
        // Mixed is checked first, so it wins over any stored value.
        if ( isMixed() )
            return TriState.MIXED.icon;

        String strValue = getValue().toString ();
        if ( strValue.equals ("true") )
            return TriState.ENABLED.icon;

        if ( strValue.equals ("false") )
            return TriState.DISABLED.icon;

        if ( strValue.equals ("unspecified") )
            return TriState.UNSPECIFIED.icon;

        // Values other than "true", "false" and "unspecified" fall back to the default icon.
        return super.renderIcon ();
    }
}
