/*
 * Schema type that keeps the inherited unique-string behaviour but builds a text editor that is
 * disabled when its list row cannot be deleted. Both factory methods return the same component
 * class and differ only in whether a maximum length is passed on.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class UniqueDisabledWhenPreventDeleteSimpleType extends UniqueStringSimpleType
{
    public UniqueDisabledWhenPreventDeleteSimpleType(Element simpleTypeDef, SchemaHeader header)
       throws InvalidSchemaException
    {
        super(simpleTypeDef, header);
    }

    protected TypeComponent createUnlimitedLengthTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
        return new UniqueDisabledWhenPreventDeleteTypeComponent(instance, errorTracker);
    }
    /**
     * maxLength is forwarded unchanged; note the component constructor takes it before the error
     * tracker, the reverse of this method's parameter order.
     */
    protected TypeComponent createMaxLengthTypeComponent(TypeInstance instance, ErrorTracker errorTracker,  
      int maxLength)
    {
        return new UniqueDisabledWhenPreventDeleteTypeComponent(instance, maxLength, errorTracker);
    }
}
