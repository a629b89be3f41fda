/*
 * Gives plugins one entry point for support documents, support objects, panel loading and edits to
 * lists in the policy model. Documents are read and saved through the resource loader's support
 * document store, which is fetched anew on each call. loadCpePanel registers the calling component
 * against the document's descriptor and then builds the panel, off the event thread when called on
 * it. refresh and forceCheck later fan out to every component registered for that descriptor. The
 * list helpers resolve a DOM element to its list controller, which is initialised on lookup, and
 * put the clicking component in as the opening component while the dialog runs.
 */
package net.talvomex.cpe;

import foxtrot.Task;
import foxtrot.Worker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.domadapter.CompositePolicyElementDomAdapter;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ComplexTypeCustomizer;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.EditVetoDialogHandlerStrategy;
import net.talvomex.cpe.view.ListPolicyElementController;

/**
 * Lets plugins
 * 1. load and save support documents
 * 2. load panels and keep track of the components showing each document
 */
public class PluginContext {
	
	private AbstractResourceLoader resourceLoader;
	/**
	 * Maps each PolicyDescriptor to a HashSet of the components showing it, so lookups depend on
	 * PolicyDescriptor's equals and hashCode.
	 */
	private HashMap documentMap;
	/**
	 * Keyed by the name given at registration; a second registration under the same name replaces
	 * the first.
	 */
	private Map supportObjects;
	private ComplexTypeCustomizer customizer;


	public PluginContext(AbstractResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
		documentMap = new HashMap();
		supportObjects = new HashMap();
	}

	public ComplexTypeCustomizer getCustomizer() { return customizer; }
	public void setCustomizer(ComplexTypeCustomizer c) { customizer = c; }

	public void registerSupportObject(String className, Object instance) {
		supportObjects.put(className, instance);
	}
	
	public InputStream loadSupportDocument(String relativePath,	Object... arguments) throws IOException {
		return resourceLoader.getSupportDocumentDataStore().load(relativePath, arguments);
	}
	
	/**
	 * Ignores the arguments and never throws: it returns the instance registered under className,
	 * or null if none was registered.
	 */
	public Object loadSupportObject(String className, Object[] arguments) throws IOException {
		return supportObjects.get(className);
	}	

	public CpePanel loadCpePanel(RefreshableComponent refreshableComponent,
			PolicyDescriptor descriptor, CpePanelProgressTracker tracker, StartupParameters parms) throws ResourceLoadingException, IOException {
		Task cpePanelTask = new CpePanelLoadTask(descriptor, this, tracker, parms);
		// Registration comes before the load, so the component stays in the map for this
		// descriptor even when the load then throws.
		addToDocumentMap(descriptor, refreshableComponent);
		return runOffAwtThread(descriptor, cpePanelTask);
	}
	
	public CpePanel loadCpePanel(RefreshableComponent refreshableComponent,
			PolicyDescriptor descriptor, CpePanelProgressTracker tracker) throws ResourceLoadingException, IOException {
		// Uses the resource loader's startup parameters as they stand at the time of the call.
		return loadCpePanel(refreshableComponent, descriptor, tracker, getStartupParameters());
	}

	protected void addToDocumentMap(PolicyDescriptor descriptor,
			RefreshableComponent refreshableComponent) {
		// A component already registered for the descriptor is not added twice, because the set
		// ignores duplicates.
		HashSet refreshableComponents = (HashSet) documentMap.get(descriptor);
		if (refreshableComponents == null) {
			refreshableComponents = new HashSet();
			refreshableComponents.add(refreshableComponent);
			documentMap.put(descriptor, refreshableComponents);
		} else {
			refreshableComponents.add(refreshableComponent);
		}
	}
	
	public void removeFromDocumentMap(PolicyDescriptor descriptor,
			RefreshableComponent refreshableComponent) {
		HashSet refreshableComponents = (HashSet) documentMap.get(descriptor);
		if (refreshableComponents != null) {
			// Leaves the set in the map even when it becomes empty; refresh then finds no
			// components to call.
			refreshableComponents.remove(refreshableComponent);
		}
	}
	
	public void removeFromDocumentMap(PolicyDescriptor descriptor) {
		// Drops every component registered for the descriptor at once.
		documentMap.remove(descriptor);
	}	

	private CpePanel runOffAwtThread(PolicyDescriptor descriptor,
			Task cpePanelTask) throws ResourceLoadingException {
		try {
			// On the event dispatch thread, foxtrot's Worker.post runs the task on a worker thread
			// and blocks this call while still dispatching events. On any other thread the task
			// runs directly on the caller's thread.
			if (SwingUtilities.isEventDispatchThread()) {		
				return (CpePanel) Worker.post(cpePanelTask);
			} else {
				return (CpePanel) cpePanelTask.run();
			}
		} catch (Exception e) {
			// Any failure, including a ResourceLoadingException from the store, is rewrapped with
			// the original kept as cause. The message joins namespace, schema version, a colon and
			// the filename, so namespace N, version 1.0 and file a.xml give "N1.0: a.xml".
			throw (ResourceLoadingException) new ResourceLoadingException(descriptor.getNamespace() + descriptor.getSchemaVersion() + ": " + descriptor.getFilename(), e.getMessage()).initCause(e);
		}
	}	
	
	public void saveSupportDocument(String documentPath, Object[] args, byte[] contents) throws IOException {
		resourceLoader.getSupportDocumentDataStore().save(documentPath, args, contents);
	}
	

	/**
	 * Refreshes every component registered for the given document.
	 */
	public void refresh(PolicyDescriptor descriptor) {
		// Components are called in HashSet order, which is not fixed. A component's refresh must
		// not add or remove registrations for the same descriptor, since this set is being
		// iterated.
		HashSet refreshableComponents = (HashSet) documentMap.get(descriptor);
		if (refreshableComponents != null) {
			for (Iterator iter = refreshableComponents.iterator(); iter.hasNext();) {
				( (RefreshableComponent) iter.next()).refresh(descriptor);
			}			
		}
	}
	
	public void forceCheck(PolicyDescriptor descriptor) {
		// Same fan-out as refresh, but calls forceCheck on each registered component.
		HashSet refreshableComponents = (HashSet) documentMap.get(descriptor);
		if (refreshableComponents != null) {
			for (Iterator iter = refreshableComponents.iterator(); iter.hasNext();) {
				( (RefreshableComponent) iter.next()).forceCheck(descriptor);
			}			
		}
	}
	

	public boolean areExternalDocumentsDirty() {
		SupportDocumentDataStore dataStore = resourceLoader.getSupportDocumentDataStore();
		// Only the URL-backed store tracks external documents; any other store, including a
		// placeholder, is reported as clean.
		if (! (dataStore instanceof URLSupportDocumentDataStore)) return false;
		return ((URLSupportDocumentDataStore) dataStore).areExternalDocumentsDirty();
	}
	
	public AbstractResourceLoader getResouceLoader() {
		return resourceLoader;
	}
	
	public StartupParameters getStartupParameters() {
		return resourceLoader.getStartupParameters();
	}
	
	
	/**
	 * Opens the edit dialog of the list containing the given element and returns the
	 * elements changed, or Collections.EMPTY_LIST if the DOM element has no policy element.
	 * 
	 * @param componentWhichEnabledListController - set as the opening component of the
	 *        ListPolicyElementController while the edit dialog is shown.
	 * 
	 * @param domElement - the DOM element of the list member to edit.
	 */
	public List handleEditOfElementInList(PolicyDomElement domElement, JComponent componentWhichEnabledListController) throws Exception {
		// Uses the controller of the element's parent list. The element and its parent are read
		// here, so domElement must be a CompositePolicyElementDomAdapter whose element sits in a
		// ListPolicyElement.
		ListPolicyElementController listPolicyElementController = getListPolicyElementControllerOfListMember(domElement);
		String title = I18n.get("GUI", "UI.OpenEditDialog", listPolicyElementController.getSingleItemTitle());
		PolicyElement elementToEdit = ((CompositePolicyElementDomAdapter) domElement).getElement();
		if (elementToEdit == null) return Collections.EMPTY_LIST;
		
		// Saves the current opening component so it can be put back once editing returns.
		JComponent componentToSave = listPolicyElementController.getOpeningComponent();
		listPolicyElementController.setOpeningComponent(componentWhichEnabledListController);
		// Edits exactly one row, the table model index of the element, as given by getModelRows.
		List elementsChanged = listPolicyElementController.editElements(new EditVetoDialogHandlerStrategy(listPolicyElementController, title), getModelRows(listPolicyElementController, elementToEdit));
		listPolicyElementController.setOpeningComponent(componentToSave);
		return elementsChanged;
	}
		
	/**
	 * Returns a list holding the removed element, or Collections.EMPTY_LIST if nothing was removed.
	 */
	public List handleRemoveOfElementInList(PolicyDomElement domElement, JComponent componentWhichEnabledListController) throws Exception {
		ListPolicyElementController listPolicyElementController = getListPolicyElementControllerOfListMember(domElement);
		PolicyElement elementToRemove = ((CompositePolicyElementDomAdapter) domElement).getElement();
		if (elementToRemove == null) return Collections.EMPTY_LIST;
		// Builds the result before asking the controller, so a confirmed removal returns the same
		// element that was passed in.
		List list = new ArrayList();
		list.add(elementToRemove);
		if (listPolicyElementController.handleRemove(componentWhichEnabledListController, getModelRows(listPolicyElementController, elementToRemove), new int[0])) {
			return list;
		} else {
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * Returns a List of the PolicyElements added to the ListPolicyElement, or Collections.EMPTY_LIST if no elements were added.
	 * 
	 * This sets the openingComponent to be the click source while the add is handled, and restores it afterwards.
	 * 
	 * @param parent - the CompositePolicyElementDomAdapter whose child is the ListPolicyElement.
	 * @param childName - the name of the child ListPolicyElement to add to.
	 * @param clickSource - the source of the click event which started the add.
	 */
	public List handleAddInListElement(PolicyDomElement parent, final String childName, JComponent clickSource) throws Exception {
		// Unlike the edit and remove helpers, this looks up a named child list under parent rather
		// than the parent of the given element.
		PolicyElement policyElement = getListPolicyElement(parent, childName);
		// A missing child, or a child that is not a list, leaves nothing to add to.
		if (policyElement == null || ! (policyElement instanceof ListPolicyElement) ) return Collections.EMPTY_LIST;
		ListPolicyElementController listPolicyElementController = getListPolicyElementController(policyElement);
		JComponent componentToSave = listPolicyElementController.getOpeningComponent();
		listPolicyElementController.setOpeningComponent(clickSource);
		List listPolicyElements = listPolicyElementController.handleAdd(clickSource);
		listPolicyElementController.setOpeningComponent(componentToSave);
		return listPolicyElements;
	}

	private int[] getModelRows(ListPolicyElementController listPolicyElementController,	PolicyElement elementToEdit) {
		// Always a single row, the index of the element in the controller's table model.
		return new int[] {listPolicyElementController.getTableModel().indexOf(elementToEdit)};
	}
	
	

	
	public boolean shouldAllowEdit(PolicyDomElement composite) {
		ListPolicyElementController listPolicyElementController = getListPolicyElementControllerOfListMember(composite);
		// False when the element's parent is not a list. Otherwise the controller must be enabled
		// and must permit edits; shouldAllowRemove and shouldAllowAdd follow the same pattern with
		// their own permission.
		return listPolicyElementController != null && listPolicyElementController.isEnabled() && listPolicyElementController.shouldAllowEdit();
	}
	
	public boolean shouldAllowRemove(PolicyDomElement composite) {
		ListPolicyElementController listPolicyElementController = getListPolicyElementControllerOfListMember(composite);
		return listPolicyElementController != null && listPolicyElementController.isEnabled() && listPolicyElementController.shouldAllowRemove();
	}
	
	public boolean shouldAllowAdd(PolicyDomElement composite) {
		ListPolicyElementController listPolicyElementController = getListPolicyElementControllerOfListMember(composite);
		return listPolicyElementController != null && listPolicyElementController.isEnabled() && listPolicyElementController.shouldAllowAdd();
	}

	private PolicyElement getListPolicyElement(PolicyDomElement parent, String memberName) {		
		PolicyElement composite = ((CompositePolicyElementDomAdapter) parent).getElement();
		PolicyElement listElement = composite.getChildElement(memberName);
		return listElement;
	}
	
	private ListPolicyElementController getListPolicyElementControllerOfListMember(PolicyDomElement composite) {
		return getListPolicyElementController(
				((CompositePolicyElementDomAdapter) composite).getElement().getParent());
	}

	private ListPolicyElementController getListPolicyElementController(
			PolicyElement listPolicyElement) {
		// Returns null for anything that is not a ListPolicyElement, including null.
		if (! (listPolicyElement instanceof ListPolicyElement) ) return null;
		ListPolicyElementController listPolicyElementController = ((ListPolicyElement) listPolicyElement).getController();
		// Runs lastChanceInit on every lookup, so each helper gets an initialised controller
		// before using it, and repeated lookups call it again.
		listPolicyElementController.lastChanceInit();
		return listPolicyElementController;
	}

	/**
	 * Loads a library from the CML repository through a SecureLibraryLoader, using the given key.
	 */
	public String loadLibrary(String libraryJarName, String libraryName) throws UnsatisfiedLinkError, ResourceLoadingException, GeneralSecurityException, IOException {
		// libraryJarName is appended directly to the repository URL's path. That path must end with a
		// separator for the library to resolve inside the repository.
		URL cmlRepository = getResouceLoader().getSchemaDataStore().getCmlRepository();
		// With a repository path of /repo/ and a jar name of lib.jar, the loader receives
		// /repo/lib.jar.
		return new SecureLibraryLoader().loadLibrary(
				cmlRepository.getPath() + libraryJarName,
				libraryName);
	}

	/**
	 * Loads a cpe panel through the support document data store.
	 */
	public class CpePanelLoadTask extends Task {		
		/**
		 * Holds the load arguments from construction; run reads the support document store from
		 * the enclosing context only when it executes.
		 */
		private PolicyDescriptor descriptor;
		private PluginContext context;
		private CpePanelProgressTracker tracker;
		private StartupParameters parms;
		
		public CpePanelLoadTask(PolicyDescriptor descriptor, PluginContext context,
				CpePanelProgressTracker tracker, StartupParameters parms) { 
			this.descriptor = descriptor;
			this.context = context;
			this.tracker = tracker;
			this.parms = parms;
		}
		/**
		 * May run on a foxtrot worker thread rather than on the event dispatch thread.
		 */
		public Object run() throws Exception {
			return resourceLoader.getSupportDocumentDataStore().loadCpePanel(descriptor, context, tracker, parms);
		}
	}


}
