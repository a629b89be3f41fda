package net.talvomex.groupSettings.PosterInfo;

import net.talvomex.cpe.model.DirtyBit;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

/**
 * The invariant for this object is that its TypeInstance's value
 * is always equal to the "groupid" property outlined in the group.properties
 * file.
 *
 */
public class PosterGroupTypeInstance extends TypeInstance {

    private String valueFromProperty;
    private static final String GROUPID  = "groupid";
        
    public PosterGroupTypeInstance(PolicyElement parent, ComplexTypeAttribute ca, String label) {
        super(parent, ca, label);

        // attribute.type must be a PosterGroupSimpleType or this cast throws ClassCastException.
        // The property is read only once, and getString never returns null.
        this.valueFromProperty = ((PosterGroupSimpleType) attribute.type).getProperty(GROUPID);
    }

    private void setValueFromProperty() {
        try {
            setValue(valueFromProperty);
        }
        catch (ValidationException e) {
            //cannot get here; validation does nothing
            return;
        }
    }

    /**
     * Copies a dirty bit reference to all of this type instance's children.
     * We also check that the value of the TypeInstance matches the groupid
     * property, resetting it otherwise.
     */
    public void setDirtyBitRefRecursively(DirtyBit db) {
        super.setDirtyBitRefRecursively(db);

        //enforce invariant that value and property must match
        if (!this.valueFromProperty.equals(getValue()))
            setValueFromProperty();
    }
}
