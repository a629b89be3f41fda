/*
 * Supplies the contents of an extended list from a source list. The source list lives either in a
 * separately loaded policy named by a PolicyDescriptor or, when there is no descriptor, in the
 * extended list's own policy. The source policy is loaded lazily on the first loadData, and an
 * ExtendedListChangeListener attached to the source list carries later item edits into the
 * extended list. refresh swaps in a new source, moves the listener and resets the extended list's
 * values wholesale. forceCheck copies the source policy's validity and dirty state onto the
 * extended list.
 */
package net.talvomex.cpe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.talvomex.cpe.api.dom.PolicyDomException;
import net.talvomex.cpe.model.ExtendedListXmlSerializationVisitor;
import net.talvomex.cpe.model.ListChangeListener;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.schema.ListSupportDataLoader;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class ExtendedListSupportDataLoader extends ListSupportDataLoader implements RefreshableComponent {

	private String sourceListParent;
	private String sourceListName;
	/**
	 * Dotted path of the source list itself; for example, parent "config.lists" and name "servers"
	 * give "config.lists.servers". It locates the list that carries the listener, while
	 * sourceListParent is what loadData serializes.
	 */
	private String sourceListFullName;
	/**
	 * Null when built with the four-argument constructor, meaning the source list is taken from
	 * the extended list's own policy.
	 */
	private PolicyDescriptor sourceListPolicyDescriptor;
	private ExtendedListChangeListener listChangedListener;
	/**
	 * Null until first loaded; forceCheck does nothing while it is null.
	 */
	private Policy sourceListPolicy;


	public ExtendedListSupportDataLoader(PluginContext pluginContext, String sourceListParent, String sourceListName, ListPolicyElement extendedList) {
		super(pluginContext);
		this.sourceListParent = sourceListParent;
		this.sourceListName = sourceListName;
		sourceListFullName = new StringBuffer(this.sourceListParent).append('.').append(this.sourceListName).toString();
		this.listChangedListener = new ExtendedListChangeListener(extendedList, this.sourceListName);
	}

	public ExtendedListSupportDataLoader(PluginContext pluginContext, String sourceListParent, String sourceListName, String sourceId, String sourceListPolicyName, String sourceListPolicyVersion, ListPolicyElement extendedList) {
		this(pluginContext, sourceListParent, sourceListName, extendedList);
		this.sourceListPolicyDescriptor = new PolicyDescriptor(sourceListPolicyName, sourceListPolicyVersion, sourceId);
	}

	public void setExtendedListPolicyElement(ListPolicyElement extendedList) {
		this.listChangedListener.setExtendedListPolicyElement(extendedList);
	}

	/*
	 *  (non-Javadoc)
	 * @see net.talvomex.cpe.schema.ListSupportDataLoader#loadData(net.talvomex.cpe.model.ListPolicyElement)
	 */
	public Element loadData(ListPolicyElement extendedList) throws IOException {
		// Any exception, runtime ones included, is rethrown as an IOException with the original as
		// its cause.
		try {
			// Force reload of source list if required.
			getSourceListPolicy();
			// Find the element we're looking for and serialize it.
			PolicyElement e = sourceListPolicy.getRootPolicyElement().getElementByFullyQualifiedName(sourceListParent);
			// Use a transformation on the fly to parse the xml output by the visitor
			// into a proper JDOM object.
			ExtendedListXmlSerializationVisitor v = 
				new ExtendedListXmlSerializationVisitor(extendedList.getComplexTypeElement().getNamespace(), sourceListName, extendedList.getName());
			// The visitor is given the extended list's namespace plus the source and extended list
			// names, the same mapping that modifyNames applies to single items.
			e.accept(v);
			String xml = v.getXmlString();
			// The serialized text is encoded as UTF-8 and parsed again, so the caller receives a
			// new JDOM root element.
			return net.talvomex.util.XmlUtil.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getRootElement();
		} catch (Exception e) {
			throw (IOException) new IOException(e.getMessage()).initCause(e);
		}
	}

	/**
	 * Get the policy from which the source list is drawn.
	 * @return The Policy object.
	 */
	private Policy getSourceListPolicy() throws IOException, ResourceLoadingException, PolicyDomException {
		if (sourceListPolicy == null) {
			loadSourceListPolicy();
		}
		return sourceListPolicy;
	}

	/**
	 * Convenience method. Loadds or reloads the policy, remembers it and attaches a listener to it.
	 */
	private void loadSourceListPolicy() throws IOException, ResourceLoadingException, PolicyDomException {
		// Detaches the listener from the old source list before the policy is replaced; otherwise
		// the old list would keep pushing changes into the extended list.
		if (sourceListPolicy != null) {
			removeListenerFromSourceList();
		}
		if (sourceListPolicyDescriptor != null) {
			// The panel load receives a clone of the startup parameters rather than the shared
			// object.
			StartupParameters sp = (StartupParameters) pluginContext.getStartupParameters().clone();
			CpePanel panel = pluginContext.loadCpePanel(this, sourceListPolicyDescriptor, new NullCpePanelProgressTracker(), sp);
			sourceListPolicy = (Policy) panel.getPolicyDomPolicy();
		} else {
			// With no descriptor, the source list is looked up in the same policy that holds the
			// extended list.
			sourceListPolicy = (Policy) listChangedListener.getExtendedListPolicyElement().getPolicyDomPolicy();
		}
		// This must run after sourceListPolicy is assigned, because addListenerToSourceList goes
		// through getSourceListPolicy, which would otherwise call loadSourceListPolicy again.
		addListenerToSourceList();
	}

	private void addListenerToSourceList() throws IOException, ResourceLoadingException, PolicyDomException {
		ListPolicyElement list = 
			(ListPolicyElement) getSourceListPolicy().getRootPolicyElement().getElementByFullyQualifiedName(sourceListFullName);
		list.addListChangeListener(listChangedListener);
	}

	private void removeListenerFromSourceList() throws IOException, ResourceLoadingException, PolicyDomException {
		ListPolicyElement list = 
			(ListPolicyElement) getSourceListPolicy().getRootPolicyElement().getElementByFullyQualifiedName(sourceListFullName);
		list.removeListChangeListener(listChangedListener);
	}

	/*
	 *  (non-Javadoc)
	 * @see net.talvomex.cpe.RefreshableComponent#refresh(net.talvomex.cpe.PolicyDescriptor)
	 */
	public void refresh(PolicyDescriptor source) {
		// Holds whichever of the three caught exception types occurs, so the finally block logs it
		// once; other exceptions pass through uncaught.
		Exception x = null;
		ListPolicyElement e = listChangedListener.getExtendedListPolicyElement();
		try {
			// Replace source.
			sourceListPolicyDescriptor = source;
			loadSourceListPolicy();
			// Re-synchronize.
			Element data = loadData(e);
			// setValuesFromParent runs with no listeners attached to the extended list; they are
			// reattached afterwards and then receive a single fireListChanged(true).
			Collection listenersBackup = removeListChangeListeners(e);
			// Now refresh the extend list.
			e.setValuesFromParent(data);
			addListChangeListeners(e, listenersBackup);
			e.fireListChanged(true);
		} catch (IOException exception) {
			x = exception;
		} catch (ResourceLoadingException exception) {
			x = exception;
		} catch (PolicyDomException exception) {
			x = exception;
		} finally {
			if (x != null) {
				// A null extended list is logged with an empty name.
				Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, I18n.getEx("UI.ExtendedList.RefreshFailure.Message", e == null ? "" : e.getFullyQualifiedName()), x);
			}			
		}
	}

	// Detaches all list change listeners and returns them.
	private Collection removeListChangeListeners(ListPolicyElement e) {
		// Drains the listeners through the iterator's remove, so getListChangeListeners must
		// return an iterator over the live collection that supports removal; the listeners are
		// reattached in the same order.
		Collection c = new ArrayList();
		Iterator i = e.getListChangeListeners();
		while (i.hasNext()) {
			c.add(i.next());
			i.remove();
		}
		return c;
	}

	private void addListChangeListeners(ListPolicyElement e, Collection listeners) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			e.addListChangeListener((ListChangeListener) i.next());
		}
	}

	/*
	 *  (non-Javadoc)
	 * @see net.talvomex.cpe.RefreshableComponent#forceCheck(net.talvomex.cpe.PolicyDescriptor)
	 */
	public void forceCheck(PolicyDescriptor ref) {
		// Returns early until loadData or refresh has loaded a source policy.
		if (sourceListPolicy == null) {
			return; // Not yet initialized into a policy.
		}
		ListPolicyElement listElement = listChangedListener.getExtendedListPolicyElement();
		if (!sourceListPolicy.isValid()) {
			listElement.postState("error", null);
		} else {
			listElement.clearState("error");
		}
		// Dirty state only propagates one way: a set source bit sets the extended list's bit, but
		// a clean source never clears it. The check is skipped when the extended list has no dirty
		// bit reference.
		if (listElement.getDirtyBitRef() != null && sourceListPolicy.dirtyBit.isSet()) {
			listElement.getDirtyBitRef().set();
		}
	}
}
