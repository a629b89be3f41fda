package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * This Cpe type component can just be clicked to navigate users to other documents.
 * It can not be modified
 */
public class HyperlinkTypeComponent extends TypeComponent
{

    HyperlinkLabel label;
    HyperlinkTypeInstance hyperlinkTypeInstance;
    
    public HyperlinkTypeComponent( TypeInstance typeInstance, ErrorTracker errorTracker )
    {
        this( typeInstance );
    }

    public HyperlinkTypeComponent( TypeInstance typeInstance )
    {
        super( typeInstance );
        hyperlinkTypeInstance = ( HyperlinkTypeInstance ) typeInstance;
        // The cast requires a HyperlinkTypeInstance. Label text and URL are computed once here, so
        // later value changes are not reflected.
        label = new HyperlinkLabel( hyperlinkTypeInstance.renderValue().toString(), hyperlinkTypeInstance.getHyperlink() );
    }

    protected void createComponent()
    {
        getPanel().add( label );
    }

    // there is no modifiable component
    public void setValue( Object newValue )
    {
    }

    // nothing to update in list cells
    protected void updateListCellComponents(){
    }

    public Object getValue()
    {
        // Always null, because the component holds no editable value.
        return null;
    }

    // this one is not modifiable
    public boolean isReadOnly()
    {
        return true;
    }

}
