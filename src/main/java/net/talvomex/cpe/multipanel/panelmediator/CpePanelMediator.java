/*
 * Keeps one CpePanel per primed policy, keyed by its PolicyDescriptor, and handles those panels as
 * a group: priming, showing one at a time in a container, cross-refreshing their schema contexts,
 * validating, rolling back and saving. primePolicy builds each panel from per-policy startup
 * parameters and from data stores made by subclass factory methods, and creates the shared
 * PolicyDataStoreCoordinator from the first policy's store. savePolicies validates first, then on
 * a foxtrot worker points the coordinator at one panel's store and saves every dirty panel in one
 * transaction. Subclasses choose the store types and the output URL reported when a save fails.
 */
package net.talvomex.cpe.multipanel.panelmediator;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PolicyAttributeChangedListener;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicyDataStoreCoordinator;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.PolicyMemento;
import net.talvomex.cpe.RemoteControllerSupportDocumentDataStore;
import net.talvomex.cpe.RemoteJointPolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SaveIOException;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class CpePanelMediator {
    /**
     * Maps PolicyDescriptor to CpePanel; being a HashMap, its iteration order, and so which panel
     * counts as first or last, does not follow priming order.
     */
    protected Map cpePanels = new HashMap();
    /**
     * The panel showPolicy last placed in a container, or null; cleared when that panel is
     * disposed.
     */
    private CpePanel visiblePanel;
    protected Component parent;
    /**
     * Created once, from the data store of the first policy primed, and reused for every later
     * save.
     */
    private PolicyDataStoreCoordinator dataStoreCoordinator;
    public CpePanelMediator(Component parent) {
        this.parent = parent;
    }


    public void primePolicy(PolicyAttributeChangedListener paListener, PolicyMemento policy, CommandLineStartupParameters parentParams) {
        try {
            // Duplicates are detected by namespace alone, so a memento with a known namespace but
            // another file, navigation or read-only flag is ignored.
            if (contains(policy)){
                // Policy already been primed
                return;
            }
            // Each policy gets its own copy of the parent parameters with the policy file, tabbed
            // navigation and read-only flag overridden, leaving the parent parameters unchanged.
            CommandLineStartupParameters params = createCommandLineArgs(policy, parentParams);
            PolicyDataStore pds = createPolicyDataStore(params);
            if (dataStoreCoordinator == null){
                dataStoreCoordinator = createPolicyDataStoreCoordinator(pds);
            }

            // Snapshot taken before the new panel is added; the set difference after addCpePanel
            // yields only the panels added since, so the listener is not attached a second time to
            // panels primed earlier.
            Set panelsBefore = new HashSet(cpePanels.values());
            SchemaDataStore sds = createSchemaDataStore(params);
            SupportDocumentDataStore sdds = getSupportDocumentDataStore(params);

            ResourceLoader loader = new ResourceLoader(pds, sds, sdds, params);
            NullCpePanelProgressTracker progressTracker = new NullCpePanelProgressTracker();
            CpePanel panel = new CpePanel(loader, progressTracker);
            panel.setPolicyFilename(policy.getPolicyFile());
            addCpePanel(panel);

            Set panelsAfter = new HashSet(cpePanels.values());
            panelsAfter.removeAll(panelsBefore);
            for (Iterator iter = panelsAfter.iterator(); iter.hasNext();) {
                CpePanel showPanel = (CpePanel)iter.next();
                showPanel.addPolicyAttributeChangedListener(paListener);
            }
            //refresh all the schemas' contexts with this new cpePanel
            refreshPolicies(panel.getPolicyDescriptor());

        } catch (ThreadDeath td){
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, td);
            // ThreadDeath is logged and rethrown so the thread still ends; any other failure is
            // logged and shown in a dialog, and only this policy's priming is abandoned.
            throw td;
        } catch (ResourceLoadingException rle) {
            Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, rle);
            ThreeTabbedExceptionDialog.showDialog(parent,
                    I18n.getEx("UI.ResourceLoadingException.title"),
                    I18n.getEx("UI.ResourceLoadingException.userMsgFatal"),
                    I18n.getEx("UI.ResourceLoadingException.detailMsg", rle.resourceName),
                    rle);
        } catch (InvalidSchemaException ise){
            Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, ise);
            ThreeTabbedExceptionDialog.showDialog(parent,
              I18n.getEx("UI.InvalidSchema.title"),
              I18n.getEx("UI.InvalidSchema.text"),
              ise.getDetails(), ise);
        } catch (Throwable ex){
            Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, ex);
            ThreeTabbedExceptionDialog.showDialog(parent,
                    I18n.getEx("UI.RecoverableError.title"),
                    I18n.getEx("UI.RecoverableError.text"),
                    null, ex);
        }
    }

    private CommandLineStartupParameters createCommandLineArgs(PolicyMemento policy, CommandLineStartupParameters parentParams) {
        CommandLineStartupParameters params = (CommandLineStartupParameters)parentParams.clone();
        params.setPolicyFile(policy.getPolicyFile());
        params.setTabbedNavigation(policy.getPolicyNavigation());
        params.setReadOnly(policy.getReadOnly());
        return params;
    }

    private void addCpePanel(CpePanel cpePanel) {
        cpePanels.put(cpePanel.getPolicyDescriptor(), cpePanel);
    }

    private CpePanel remove(PolicyDescriptor desc){
        return (CpePanel)cpePanels.remove(desc);
    }

    private boolean contains(PolicyMemento policy) {
        // Linear scan; returns true at the first stored descriptor whose namespace equals the
        // memento's.
        String namespace = policy.getNamespace();
        for (Iterator iter = cpePanels.keySet().iterator(); iter.hasNext();) {
            PolicyDescriptor desc = (PolicyDescriptor)iter.next();
            if (desc.getNamespace().equals(namespace)){
                return true;
            }
        }
        return false;
    }

    public void refreshPolicies(PolicyDescriptor desc) {
        List policiesRun = new ArrayList();
        List refresh = new ArrayList();
        // Repeats passes until one finds no unrefreshed panel. With panels A and B, pass one
        // refreshes both and returns [A, B]; pass two has nothing left, returns an empty list and
        // ends the loop. A panel added to cpePanels during a pass is picked up by the next one.
        for (;;){
            refresh = refreshPanels(policiesRun, desc);
            policiesRun.addAll(refresh);
            if (refresh.isEmpty()){
                break;
            }
        }
    }

    private List refreshPanels(List policiesRun, PolicyDescriptor desc) {
        // Iterates a copy of the key set, so panels added to the map during a refresh don't
        // disturb this pass.
        List toBeRefreshed = new ArrayList(cpePanels.keySet());
        toBeRefreshed.removeAll(policiesRun);
        for (Iterator iter = toBeRefreshed.iterator(); iter.hasNext();) {
            PolicyDescriptor eachDesc = (PolicyDescriptor)iter.next();
            CpePanel panel = (CpePanel)cpePanels.get(eachDesc);

            // Each remaining panel's root context is refreshed with the descriptor of the policy
            // that triggered the refresh, not with its own.
            panel.getRootPolicyElement().getContext().refresh(desc);
        }
        return toBeRefreshed;

    }

    public void showPolicy(Container parent, final String namespace) {
        CpePanel panel = getCpePanel(namespace);
        // An unknown namespace is only logged at INFO; the container is left as it was.
        if (panel == null){
            Logger.getLogger("net.talvomex.cpe").log(Level.INFO, "CpePanelMediator.showPolicy: "+
                    namespace + " was requested but not available.  It probably needs to be primed.");
            return;
        }

        if (visiblePanel != null) {
            visiblePanel.setVisible(false);
        }
        visiblePanel = panel;
        visiblePanel.setVisible(false);
        // The layout is reset on every call so CENTER placement applies, and the panel is removed
        // before being added so the container never holds it twice; validate then lays the
        // container out again.
        parent.setLayout(new BorderLayout());
        parent.remove(visiblePanel);
        parent.add(visiblePanel, BorderLayout.CENTER);
        visiblePanel.setVisible(true);
        parent.validate();
    }

    public void showNoPolicy(Container parent) {
        if (visiblePanel != null) {
            visiblePanel.setVisible(false);
        }
        // Removes every child of the container but leaves visiblePanel set, so a later showPolicy
        // still hides it first.
        parent.removeAll();
    }

    public boolean validatePolicies() {
        Collection panels = cpePanels.values();
        for (Iterator iter = panels.iterator(); iter.hasNext();) {
            CpePanel panel = (CpePanel)iter.next();
            // Only dirty panels must be valid; an unchanged invalid policy does not block a save,
            // and with no panels the result is true.
            if (panel.isPolicyDirty() && !panel.isPolicyValid()){
                return false;
            }
        }
        return true;
    }

    public boolean hasUnsavedChanges() {
        Collection panels = cpePanels.values();
        for (Iterator iter = panels.iterator(); iter.hasNext();) {
            CpePanel panel = (CpePanel)iter.next();
            if (panel.isPolicyDirty()){
                return true;
            }
        }
        return false;
    }

    public boolean hasUnsavedChanges(final String namespace) {
        CpePanel panel = getCpePanel(namespace);
        if (panel == null){
            Logger.getLogger("net.talvomex.cpe").log(Level.INFO, "CpePanelMediator.hasUnsavedChanges: "+
                    namespace + " was requested but not available.  It probably needs to be primed.");
            return false;
        }
        return panel.isPolicyDirty();
    }


    public void disposeAllPolicies() {
        // Disposes the last panel in the array, then recurses on the smaller map until it is
        // empty, one call level per panel.
        Object[] panels = cpePanels.values().toArray();
        if (panels.length == 0){
            return;
        }
        CpePanel toBeDisposed = (CpePanel)panels[panels.length - 1];
        disposePolicy(toBeDisposed.getPolicyDescriptor());
        disposeAllPolicies();
    }

    public PolicyDescriptor disposePolicy(String namespace) {
        // getDescriptor returns null for an unknown namespace; the private overload then returns
        // null unless a panel is stored under a null key.
        return disposePolicy(getDescriptor(namespace));
    }

    private PolicyDescriptor disposePolicy(PolicyDescriptor desc) {
        CpePanel panel = remove(desc);
        if (panel == null){
            // delete was called on a namespace that was not around?
            return null;
        }
        panel.setVisible(false);
        panel.dispose();
        // If the disposed panel was the visible one it is no longer a map value, so visiblePanel
        // is hidden and cleared.
        if (!cpePanels.containsValue(visiblePanel) && visiblePanel != null){
            visiblePanel.setVisible(false);
            visiblePanel = null;
        }
        return desc;
    }

    public void rollbackAllPolicies(Container parent, CommandLineStartupParameters parentParams, PolicyAttributeChangedListener listener) {
        Collection panels = cpePanels.values();
        Iterator iterator = panels.iterator();

        // Mementos are taken from every panel before any is disposed, since disposed panels leave
        // the map and could no longer be read here.
        List dirtyMementos = new ArrayList();
        List mementos = new ArrayList();
        while (iterator.hasNext()) {
            CpePanel panel = (CpePanel)iterator.next();
            PolicyMemento memento = getPolicyMemento(panel);
            if (panel.isPolicyDirty()){
                dirtyMementos.add(memento);
            }
            mementos.add(memento);
        }

        if (dirtyMementos.size() == 0){
            return;
        }
        
        showNoPolicy(parent);
        for (Iterator iter = dirtyMementos.iterator(); iter.hasNext();) {
            disposePolicy(((PolicyMemento)iter.next()).getNamespace());
        }
        List priorPolicies = getPolicyMementos();
        mementos.remove(priorPolicies);

        // Every memento is primed again, but primePolicy skips namespaces still present, so only
        // the disposed dirty policies are rebuilt from their stores and clean panels keep their
        // state.
        for (Iterator iter = mementos.iterator(); iter.hasNext();) {
            PolicyMemento policyMemento = (PolicyMemento)iter.next();
            primePolicy(listener, policyMemento, parentParams);
        }
    }


    private List getPolicyMementos() {
        List mementos = new ArrayList(cpePanels.size());
        Collection panels = cpePanels.values();
        for (Iterator iter = panels.iterator(); iter.hasNext();) {
            CpePanel panel = (CpePanel)iter.next();
            mementos.add(getPolicyMemento(panel));
        }
        return mementos;
    }

    private PolicyMemento getPolicyMemento(CpePanel panel) {
        // Requires the panel's store to be a RemoteJointPolicyDataStore; any other store type
        // throws ClassCastException. The memento keeps what primePolicy needs to rebuild the
        // panel: namespace, file, tabbed navigation and read-only flag.
        RemoteJointPolicyDataStore ds = (RemoteJointPolicyDataStore)panel.getPolicyDataStore();
        String policyNav = ds.getStartupParameters().getTabbedNavigationLocation();
        String filename = panel.getPolicyFilename();
        boolean policyReadOnly = ds.getStartupParameters().isReadOnly();
        return new PolicyMemento(panel.getPolicyDescriptor().getNamespace(), filename, policyNav, policyReadOnly);
    }

    /**
     * @throws SaveIOException saving has thrown an unexpected I/O error.
     */
    public void savePolicies() throws SaveIOException {
        // Runs on the calling thread before any worker starts; an invalid dirty policy aborts the
        // save with only an INFO log and no exception.
        if (!validatePolicies()){
            Logger.getLogger("net.talvomex.cpe").log(Level.INFO, "CpePanelMediator.savePolicies(): Save is aborted because one or more policies are invalid.");
            return;
        }
        try {
            // foxtrot's Worker.post runs the task on a worker thread and returns or rethrows here
            // when it finishes, while Swing events keep being dispatched meanwhile.
            Worker.post(new Task() {
                public Object run() throws Exception {
                    SwingUtils.setWaitCursorOnSwingThread(parent);
                    if (visiblePanel != null) {
                        visiblePanel.setWaitPanel();
                    }
                    doSavePolicies();
                    return new Object();
                }
            });
        } catch (Exception e){
            // Any failure of the task, including a SaveIOException from doSavePolicies, is logged
            // and replaced by a new SaveIOException carrying the subclass's output URL.
            Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, e);
            throw new SaveIOException(getOutputUrl());
        } finally {
            // Runs on success and failure alike, undoing the wait panel and wait cursor set inside
            // the task.
            if (visiblePanel != null) {
                visiblePanel.clearWaitPanel();
            }
            SwingUtils.setDefaultCursorOnSwingThread(parent);
            parent.validate();
            parent.repaint();
        }
    }

    protected abstract String getOutputUrl();

    private void doSavePolicies() throws SaveIOException {
        try {
            // Must precede beginTransaction: it throws EmptyPolicyMapException when no panel is
            // primed, which ends the save silently. A panel exists only after primePolicy has
            // created the coordinator, so the coordinator is set once this returns.
            resetDataStoreCoordinator();
            dataStoreCoordinator.beginTransaction();
            Collection panels = cpePanels.values();
            for (Iterator iter = panels.iterator(); iter.hasNext();) {
                CpePanel panel = (CpePanel)iter.next();
                // All dirty panels are saved inside one begin/commit pair; an IOException skips
                // commitTransaction and becomes a SaveIOException.
                if (panel.isPolicyDirty()){
                    dataStoreCoordinator.savePolicy(panel);
                }
            }
            dataStoreCoordinator.commitTransaction();
        } catch (IOException ioe){
            Logger.getLogger("net.talvomex.cpe").log(Level.ERROR, ioe);
            throw new SaveIOException(getOutputUrl());
        } catch (EmptyPolicyMapException epme){
            //don't care
        }
    }

    private void resetDataStoreCoordinator() throws EmptyPolicyMapException {
        if (cpePanels.isEmpty()){
            throw new EmptyPolicyMapException();
        }
        // Takes the first entry in HashMap iteration order, so which panel's store is used does
        // not follow priming order.
        CpePanel cpePanel = (CpePanel)cpePanels.values().toArray()[0];
        dataStoreCoordinator.setDataStore(cpePanel.loader.getPolicyDataStore());
    }

    protected CpePanel getCpePanel(String namespace) {
        return (CpePanel)cpePanels.get(getDescriptor(namespace));
    }

    public int getPrimedPolicyCount() {
        return cpePanels.size();
    }

    public PolicyDataStoreCoordinator getDataStoreCoordinator() {
        return dataStoreCoordinator;
    }

    protected abstract PolicyDataStoreCoordinator createPolicyDataStoreCoordinator(PolicyDataStore pds);

    protected abstract PolicyDataStore createPolicyDataStore(CommandLineStartupParameters params) throws ResourceLoadingException;

    protected abstract SchemaDataStore createSchemaDataStore(CommandLineStartupParameters params) throws ResourceLoadingException;

    protected SupportDocumentDataStore getSupportDocumentDataStore(CommandLineStartupParameters params) throws ResourceLoadingException {
        // Overridable; the default hands the mediator's panel map to the support-document store.
        return new RemoteControllerSupportDocumentDataStore(params, cpePanels);
    }

    private PolicyDescriptor getDescriptor(String namespace) {
        Collection descs = cpePanels.keySet();
        for (Iterator iter = descs.iterator(); iter.hasNext();) {
            PolicyDescriptor desc = (PolicyDescriptor)iter.next();
            if (desc.getNamespace().equals(namespace)){
                return desc;
            }
        }
        return null;
    }

    /**
     * Thrown only by resetDataStoreCoordinator and caught only in doSavePolicies, to end a save
     * when no panel is primed.
     */
    private class EmptyPolicyMapException extends Exception{};

    /**
     * Disposes every panel and drops the references to them, the visible panel and the parent; the
     * coordinator is kept.
     */
    public void dispose() {
        Collection panels = cpePanels.values();
        for (Iterator iter = panels.iterator(); iter.hasNext();) {
            CpePanel panel = (CpePanel)iter.next();
            panel.dispose();
        }
        cpePanels.clear();
        visiblePanel = null;
        parent = null;
    }


    public void printPolicies() {
        showDebugMessage(getPolicies());
    }

    private void showDebugMessage(String msg) {
        JTextArea comp = new JTextArea(msg);
        comp.setEditable(false);
        JOptionPane.showMessageDialog(parent , new JScrollPane(comp));
    }

    private String getPolicies() {
        // For each descriptor, a null panel is marked null, a dirty one dirty and an invalid one
        // invalid, and each entry ends with a newline.
        StringBuffer displayMsg = new StringBuffer();
        displayMsg.append("-------cache-------\n");
        Collection keys = cpePanels.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            PolicyDescriptor desc = (PolicyDescriptor)iter.next();
            displayMsg.append("-- desc: " + desc + '\n');
            CpePanel panel = (CpePanel)cpePanels.get(desc);
            if (panel == null){
                displayMsg.append(" *null* \n");
            } else if (panel.isPolicyDirty()){
                displayMsg.append("  *dirty* \n");
            }
            if (panel!= null && !panel.isPolicyValid()){
                displayMsg.append("  *invalid* \n");
            } else {
                displayMsg.append('\n');
            }
        }
        displayMsg.append("-------/cache------\n");
        displayMsg.append('\n');

        return displayMsg.toString();
    }
}
