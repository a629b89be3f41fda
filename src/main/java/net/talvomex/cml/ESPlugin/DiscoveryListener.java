/*
 * Enables or disables a discovery-related editor component from the policy's
 * DiscoveryScanningEnabled switch. The date and duration components register it on that attribute
 * and call it directly once when they build their GUI. It re-evaluates the switch on every
 * itemChanged callback.
 */
package net.talvomex.cml.ESPlugin;

import java.text.MessageFormat;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.TypeComponent;

public class DiscoveryListener extends PolicyDomListenerAdapter
{
    private TypeComponent component;
    private TypeInstance instance;

    DiscoveryListener( TypeComponent typeComponent, TypeInstance typeInstance )
    {
        component = typeComponent;
        instance = typeInstance;
    }

    public void itemChanged()
    {
        updateEnabledStatus();
    }

    public void updateEnabledStatus()
    {
        // Guard for missing references; in that case no state change happens.
        if( instance == null || component == null ) {
            return;
        }

        String discoveryFlag = null;
        try {
            PolicyDomAttribute discoveryFlagAttribute =
                instance.getPolicyDomPolicy().getPolicyDomAttribute(
		    ".policy.Config.Discovery.DiscoveryScanningEnabled" );
            discoveryFlag = discoveryFlagAttribute.getValue();
	} catch( PolicyDomException e ) {
            String message = MessageFormat.format(
               instance.getI18nValue( ".ERROR.InvalidDependency" ),
               "Unable to find attribute in policy" );
	    // A missing switch attribute is reported as a schema error with the localized dependency
	    // message.
	    throw new InvalidSchemaException( e, message );
	}

        // Only instances whose parent element is named Discovery are affected. The match with
        // "true" is case-sensitive, so any other value, for example "TRUE", disables the
        // component.
        if( instance.getParent().getName().equals( "Discovery" ) ) {
            if( discoveryFlag.equals( "true" ) ) {
                component.setEnabled( true );
            } else {
                component.setEnabled( false );
            }
        }
    }
}
