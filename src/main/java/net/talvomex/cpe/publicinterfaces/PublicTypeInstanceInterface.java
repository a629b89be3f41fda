package net.talvomex.cpe.publicinterfaces;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

/**
 * This interface holds those public methods from
 * {@link net.talvomex.cpe.model.TypeInstance} that are in its public interface.
 *
 */
public interface PublicTypeInstanceInterface {
    TypeComponent createTypeComponent(ErrorTracker errorTracker);

    PluginContext getContext();

    PolicyDomAttribute getPolicyDomAttribute();

    /**
     * Looks up an optional localized value for the given key.
     *
     * @param key the lookup key.
     * @return the localized value.
     */
    String getOptionalI18nValue(String key);

    void dispose();

    void lastChanceInit();

    /**
     * setValue and reValidate report rejection only by throwing ValidationException.
     */
    void setValue(Object value) throws ValidationException;

    void reValidate() throws ValidationException;

    /**
     * Returns the converted value; it is declared separately from setValue, which takes the value
     * to store.
     */
    Object normalize(Object newVal);

    Object getValue();

    String getDisplayValue();

    boolean isHidden();

    boolean isVisible();

    boolean isMutex();

    void setEnabled(final boolean enabled);
}
