/*
 * Collects link buttons and candidate targets keyed by fully qualified name, then resolveLinks
 * matches each button's link reference to a target. Targets must be registered before resolveLinks
 * is called. Pending links stay in the list until unloadLinks, so each resolve pass revisits all
 * of them. An unmatched reference raises a RuntimeException with the localized
 * BadSchema.UnresolvedLink message.
 */
package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.cpe.I18n;

public class LinkManager {
    private Map linkTargets;

    private List linksToResolve;


    public LinkManager() {
        super();

        linkTargets = new HashMap(0);
        linksToResolve = new ArrayList(0);
    }

    public void addLink(LinkButton link) {
        linksToResolve.add(link);
    }

    public void addLinkTarget(PolicyElementController target) {
        // Registering a second target under the same name replaces the first.
        linkTargets.put(target.getFullyQualifiedName(), target);
    }

    public void removeLinkTarget(PolicyElementController target) {
        linkTargets.remove(target.getFullyQualifiedName());
        
    }

    public void resolveLinks() {
        Iterator resolvees = linksToResolve.iterator();
        while(resolvees.hasNext()) {
            LinkButton linkButton = (LinkButton)resolvees.next();
            resolveLink(linkButton);
        }
    }

    protected void resolveLink(LinkButton link) {
        String linkReference = link.getLinkReference();
        PolicyElementController target = (PolicyElementController)linkTargets.get(linkReference);
        if (target == null) {
            // One unresolved link aborts the pass, and links later in the list stay unset.
            throw new RuntimeException(I18n.getEx("BadSchema.UnresolvedLink", linkReference));
        }
        
        link.setLinkTarget(target);
    }

    public void unloadLinks() {
        linkTargets.clear();
        linksToResolve.clear();
    }
}
