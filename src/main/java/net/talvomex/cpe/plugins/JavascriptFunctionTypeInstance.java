package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;

/**
 * Javascript instance - its state is never emitted as XML
 */
public class JavascriptFunctionTypeInstance extends TypeInstance
{

    public JavascriptFunctionTypeInstance( PolicyElement parent, ComplexTypeAttribute attr, String name )
    {
        super( parent, attr, name );
    }

    public JavascriptFunctionTypeInstance( PolicyElement parent, ComplexTypeAttribute attr, String name,
            String value )
    {
        this( parent, attr, name );
    }

    // always ignore when emitting XML
    protected boolean shouldNotEmitXml()
    {
        // Always true, so this instance never appears in emitted XML, whatever its value.
        return true;
    }

}
