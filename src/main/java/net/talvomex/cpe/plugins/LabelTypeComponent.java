package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;

/**
 * This Cpe type component is just a label for a type.
 */
public class LabelTypeComponent extends TypeComponent
{

    public LabelTypeComponent( TypeInstance typeInstance)
    {
        super( typeInstance );
    }

	// there is no secondary component
    protected void createComponent()
    {
    }

    public void setValue( Object newValue )
    {

    }

    public Object getValue(){
        // The value is the primary label's text, so setValue has no visible effect.
        return getPrimaryLabel().getText();
    }
}
