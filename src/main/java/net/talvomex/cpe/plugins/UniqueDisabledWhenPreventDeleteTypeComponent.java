/*
 * Single-line string editor whose enabled state also depends on the list row holding its policy
 * element: it is editable only while the superclass allows it and that row reports it can be
 * deleted.
 */
package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.typecomponent.SingleLineStringTypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

public class UniqueDisabledWhenPreventDeleteTypeComponent extends SingleLineStringTypeComponent
{
    public UniqueDisabledWhenPreventDeleteTypeComponent(TypeInstance instance, ErrorTracker errorTracker)
    {
        super(instance, errorTracker);
    }

    public UniqueDisabledWhenPreventDeleteTypeComponent(TypeInstance instance, int maxLength, ErrorTracker errorTracker)
    {
        super(instance, maxLength, errorTracker);
    }

    /**
     * Both conditions must hold, so a row that cannot be deleted locks the field even when the
     * superclass would enable it.
     */
    @Override
    protected boolean isComponentEnabled()
    {
        return super.isComponentEnabled() && getPolicyElement().getParentListRowElement().canDelete();
    }
}
