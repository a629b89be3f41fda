package net.talvomex.cpe.schema;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.ResourceLoaderMemento;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Resulting information (callable methods) after a schema is processed, after all includes 
 * are resolved to this schema.  It has a SchemaHeader member and provides a ProcessedSchemaInfo for    
 *   included schemas.
 *       
 */
public class ProcessedSchemaInfo {

	public final SchemaHeader header;

	// Just to remember how we were called...
	private final ShouldValidate shouldValidate; 
	private final RawSchemaInfo rawSchemaInfo;

	private Document schemaDoc;

	/**
	 * Processes the schema and its includes.
	 */
	public ProcessedSchemaInfo(
			AbstractResourceLoader resourceLoader, 
			ResourceLoaderMemento memento, 
			ShouldValidate shouldValidate,
			PluginContext pluginContext) 
	throws ResourceLoadingException, InvalidSchemaException {

		this.rawSchemaInfo = memento.rawSchemaInfo;
		this.shouldValidate = shouldValidate;

		// Parse the schema doc.  This is held as a member var, to be released 
		//   explicitly by the owner. 
		this.schemaDoc = createDocument();
		// Needs schemaDoc first, because the header is built from the root element.
		this.header = createHeader(memento, pluginContext);

		// Uses the header's target namespace, so it must follow createHeader.
		registerMappings();
		// Each include becomes its own ProcessedSchemaInfo, whose constructor processes its nested
		// includes before its content is merged here.
		processIncludes(memento, pluginContext, resourceLoader);
	}

	/**
	 * createDocument.  Parse the raw schema info into a document, JDOMish style.
	 */
	private Document createDocument() {
		try {
			// Consumes the stream, so a RawSchemaInfo can be parsed only once.
			return XmlUtil.parse(rawSchemaInfo.schemaStream);
		}
		catch (JDOMException e) {
			throw new InvalidSchemaException(I18n.getEx("BadSchema.CouldNotParse", 					
					e.getMessage()));
		}
		catch (IOException e) {
			throw new InvalidSchemaException(I18n.getEx("BadSchema.CouldNotParse", 					
					e.getMessage()));
		}
	}

	/**
	 * createHeader.
	 */
	private SchemaHeader createHeader(ResourceLoaderMemento memento, PluginContext pluginContext) {
		URL url = memento.schemaUrl;
		return new SchemaHeader(getRootElement(), url,
				shouldValidate, pluginContext);
	}

	/**
	 * RegisterMappings.
	 */
	private void registerMappings() {
		// If we have a name mapping, properties in it will overwrite previous mappings
		if (rawSchemaInfo.nameMapping != null) {
			// Help and icon mappings are registered only when a name mapping exists.
			I18n.registerNameMapping(header.getTargetNs().getURI(), 
					rawSchemaInfo.nameMapping);
			I18n.registerHelpMapping(
					rawSchemaInfo.helpMapping);
			I18n.registerIconMapping(rawSchemaInfo.iconMapping);
		}
	}

	/**
	 * GetRawSchemaInfo.
	 */
	public RawSchemaInfo getRawSchemaInfo() {
		return rawSchemaInfo;
	}

	/**
	 * GetRootElement.
	 */
	public Element getRootElement() {
		// Fails once disposeSchemaDoc has run, so dispose only after includes are processed and
		// the tree is no longer needed.
		return schemaDoc.getRootElement();
	}

	/**
	 * DisposeSchemaDoc.
	 */
	public void disposeSchemaDoc() {
		this.schemaDoc = null;
	}

	/**
	 * GetVersion.
	 */
	public String getVersion() {
		return header.getVersion();
	}

	/**
	 * ProcessIncludes.
	 */
	private void processIncludes(
			ResourceLoaderMemento memento, 
			PluginContext pluginContext,
			AbstractResourceLoader resourceLoader) 
	throws ResourceLoadingException, InvalidSchemaException {

		final List includes = getRootElement().getChildren("include", header.getNs());

		// Iterates over a copy, because merging appends to the same live child list that holds the
		// include elements.
		for (Iterator i=new ArrayList(includes).iterator(); i.hasNext(); ) {

			Element includeNode = (Element)i.next();
			processInclude(includeNode, memento, pluginContext, resourceLoader);
		}
	}

	/**
	 * ProcessInclude.
	 */
	private void processInclude(
			Element includeNode, 
			ResourceLoaderMemento memento, 
			PluginContext pluginContext,
			AbstractResourceLoader resourceLoader) 
	throws ResourceLoadingException {

		// Process the include in the context of this schema.
		final ProcessedSchemaInfo psi = getPsi(includeNode, memento, pluginContext, resourceLoader);

		// Process the included schema to be part of us.
		processIncludeContent(psi);

		// Copy included namespaces to header.
		processNsDeclarations(psi);
	}

	/**
	 * GetPsi.
	 */
	private ProcessedSchemaInfo getPsi(
			Element includeNode, 
			ResourceLoaderMemento memento, 
			PluginContext pluginContext,
			AbstractResourceLoader resourceLoader) 
	throws ResourceLoadingException {

		// A missing schemaLocation gives null, which is passed to the loader unchanged.
		final String includedLocation = includeNode.getAttributeValue("schemaLocation");

		final ResourceLoaderMemento includedMemento = resourceLoader.loadSchema(
				null,
				includedLocation,
				// Taking base from this memento.
				memento);

		return new ProcessedSchemaInfo(resourceLoader, includedMemento, shouldValidate, pluginContext);
	}

	/**
	 * ProcessNsDeclarations.
	 */
	private void processNsDeclarations(ProcessedSchemaInfo psi) {
		// Namespaces from nested includes are already in psi.header, since its own constructor
		// added them.
		header.addNamespaces(psi.header);
	}

	/**
	 * ProcessIncludeContent.
	 */
	protected void processIncludeContent(ProcessedSchemaInfo psi) {
		final List schemaElements = psi.getRootElement().getChildren();

		// Included elements are appended after this schema's existing children, in include order.
		// The include elements themselves stay in place.
		moveChildren(getRootElement().getChildren(), schemaElements);
	}

	/**
	 * MoveChildren.
	 */
	private void moveChildren(List target, List source) {
		// Detaching removes the element from source, so index 0 is always the next one.
		for (int i=0; i<source.size(); ) {
			Element element = (Element)source.get(i);
			element.detach();
			target.add(element);
		}
	}
}
