/*
 * Enables or disables a multi-state component according to other policy attributes named in a
 * comma- or space-separated list. The constructor looks up each name through the instance's
 * policy, registers one shared listener on it, and files it in the list that must read "true" or,
 * for names prefixed with '!', the list that must read "false". Each listener callback reruns
 * setEnabled over both lists, and dispose removes the listener from every attribute it was added
 * to.
 */
package net.talvomex.cml.ESPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.api.dom.PolicyDomListenerAdapter;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.typecomponent.MultiStateTypeComponent;
import net.talvomex.cpe.typecomponent.StateMachine;

/**
 * Variant of the <code>MultiStateTypeComponent</code> that maintains its own
 * list of dependencies. A dependency prefixed with '!' must be false for the
 * component to be enabled; all others must be true.
 */
public class MultiDependsMultiStateTypeComponent extends MultiStateTypeComponent {
    private List<PolicyDomAttribute> dependsOnDomAttrs = new ArrayList<PolicyDomAttribute>();
    private List<PolicyDomAttribute> dependsOnDisabledDomAttrs = new ArrayList<PolicyDomAttribute>();
    /**
     * A single listener object is shared by all watched attributes, so removing that same object
     * undoes each registration.
     */
    private PolicyDomListenerAdapter dependencyListener = new DependencyListener();

    public MultiDependsMultiStateTypeComponent(TypeInstance relatedInstance, StateMachine aStateMachine, String dependsOnString) {
        super(relatedInstance, aStateMachine);
        initEnableListeners(dependsOnString);
    }

    private void initEnableListeners(String dependsOnString) {
        // A null or empty string leaves both lists empty and skips setEnabled, so the enabled
        // state stays as the superclass left it.
        if (dependsOnString != null && dependsOnString.length() > 0) {
            PolicyDomAttribute dependsOnDomAttr;
            // Both comma and space act as delimiters and empty tokens are never returned, so
            // charAt(0) always has a character; "a, !b" yields "a" and "!b".
            StringTokenizer stringTokenizer = new StringTokenizer(dependsOnString, ", ");
            String dependsOnAttr;
            while (stringTokenizer.hasMoreTokens()) {
                dependsOnAttr = stringTokenizer.nextToken();
                try {
                    if (dependsOnAttr.charAt(0) == '!') {
                        // Strips the '!' marker, so "!b" looks up the attribute "b".
                        dependsOnAttr = dependsOnAttr.substring(1, dependsOnAttr.length());
                        dependsOnDomAttr = relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(dependsOnAttr);
                        dependsOnDomAttr.addListener(dependencyListener);
                        dependsOnDisabledDomAttrs.add(dependsOnDomAttr);
                    } else {
                        dependsOnDomAttr = relatedInstance.getPolicyDomPolicy().getPolicyDomAttribute(dependsOnAttr);
                        dependsOnDomAttr.addListener(dependencyListener);
                        dependsOnDomAttrs.add(dependsOnDomAttr);
                    }
                } catch (PolicyDomException e) {
                    // Listeners already added for earlier tokens are removed before throwing, so a
                    // failed lookup leaves no registrations behind.
                    for (PolicyDomAttribute attr : dependsOnDomAttrs) {
                        attr.removeListener(dependencyListener);
                    }
                    for (PolicyDomAttribute attr : dependsOnDisabledDomAttrs) {
                        attr.removeListener(dependencyListener);
                    }
                    throw new InvalidSchemaException(e, getExceptionMessage(dependsOnAttr));
                }
            }
            setEnabled();
        }
    }

    /***
     * Returns the exception message for a bad dependency
     * @param dependsOnAttr the attribute name that's causing the exception
     * @return the message
     */
    private String getExceptionMessage(String dependsOnAttr) {
        // The failing attribute name fills the first argument of the localized pattern.
        return MessageFormat.format(relatedInstance.getI18nValue(".ERROR.InvalidDependency"), dependsOnAttr);
    }

    @Override
    public void dispose() {
        Iterator it = dependsOnDomAttrs.iterator();
        while (it.hasNext()) {
            PolicyDomAttribute dependsOnDomAttr = (PolicyDomAttribute)it.next();
            dependsOnDomAttr.removeListener(dependencyListener);
        }

        it = dependsOnDisabledDomAttrs.iterator();
        while (it.hasNext()) {
            PolicyDomAttribute dependsOnDomAttr = (PolicyDomAttribute)it.next();
            dependsOnDomAttr.removeListener(dependencyListener);
        }

        super.dispose();
    }

    private void setEnabled() {
        Iterator it = dependsOnDomAttrs.iterator();
        while (it.hasNext()) {
            PolicyDomAttribute dependsOnDomAttr = (PolicyDomAttribute)it.next();
            // The match is exact and case-sensitive, so a value of "TRUE" or "1" counts as not
            // true and disables the component.
            if (!dependsOnDomAttr.getValue().equals(Boolean.TRUE.toString())) {
                setEnabled(false);
                return;
            }
        }

        it = dependsOnDisabledDomAttrs.iterator();
        while (it.hasNext()) {
            PolicyDomAttribute dependsOnDomAttr = (PolicyDomAttribute)it.next();
            // For "a,!b", the component is enabled only when a is "true" and b is "false"; b at
            // "true" disables it here.
            if (!dependsOnDomAttr.getValue().equals(Boolean.FALSE.toString())) {
                setEnabled(false);
                return;
            }
        }

        // Reached only when every attribute matched.
        setEnabled(true);
    }

    /**
     * Private inner listener class on depends items
     */
    class DependencyListener extends PolicyDomListenerAdapter {
        /**
         * Recomputes from all watched attributes, not just the one that changed.
         */
        public void itemChanged() {
            MultiDependsMultiStateTypeComponent.this.setEnabled();
        }
    }
}
