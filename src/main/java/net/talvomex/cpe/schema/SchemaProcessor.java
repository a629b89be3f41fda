package net.talvomex.cpe.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.ResourceLoaderMemento;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.model.PolicyValidator;
import net.talvomex.cpe.model.RootCompositePolicyElement;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This class handles the actually parsing of the schema and holds helper
 * methods for performing operations on the schema
 * 
 * 
 */

public class SchemaProcessor implements SchemaStringConstants
{

	public static final String POLICY_NODE = "policy";

	private static final String POLICYBASE_TYPE = "PolicyBase:policy-base";

	/**
	 * Insertion order matters. A schema is added only after its imports, so iterating visits
	 * imported schemas before the schemas that import them.
	 */
	private Map schemaMap = new LinkedHashMap(0); // Map<Namespace,ProcessedSchemaInfo>

	/**
	 * One entry per target namespace. If a schema has several matching top-level elements, the
	 * last one wins.
	 */
	private Map topLevelPolicyElementMap = new HashMap(1);

	private AbstractResourceLoader strategy;
	
	private PluginContext pluginContext; 
	
	/**
	 * This one instance is shared with every ProcessedSchemaInfo created here. validate therefore
	 * reads its final state, not only the constructor argument.
	 */
	private ShouldValidate shouldValidate = new ShouldValidate();
	
	protected FactoryFactory ff; 


	/**
	 * SchemaProcessor Constructor
	 * 
	 * Starts the parsing operations.
	 * 
	 * @throws InvalidSchemaException
	 * @throws ResourceLoadingException
	 */
	public SchemaProcessor(AbstractResourceLoader strategy)
			throws InvalidSchemaException, ResourceLoadingException
	{
		this(strategy, false);
	}


	/**
	 * SchemaProcessor Constructor
	 * 
	 * Starts the parsing operations.
	 * 
	 * @throws InvalidSchemaException
	 * @throws ResourceLoadingException
	 */
	public SchemaProcessor(AbstractResourceLoader strategy, boolean shouldValidate)
			throws InvalidSchemaException, ResourceLoadingException
	{
		this.pluginContext = strategy.getPluginContext();
		ff = new FactoryFactory( this.pluginContext );
		
		if ( shouldValidate )
			this.shouldValidate.setValidation(true);

		// get the registered strategy
		this.strategy = strategy;

		/* walk the xsd dependency graph and compile the list of namespaces */
		processRawSchemaInfos(strategy.getStartingSchemasWithWarnings());

		/*
		 * Process all of the schemas that were loaded for fundamental building
		 * blocks.
		 */
		processSimpleTypes();
		// Each kind is created for every schema before the next kind starts: simple types,
		// attribute groups, groups, complex types, then policy elements.
		processAttributeGroups();
		processGroups();
		processComplexTypes();
		processTopLevelElements();
		// Must come last, since every pass above reads each schema's root element.
		disposeSchemaDocs();

	}
	/**
	 * Clean up the Schema docs on the fly.
	 */
	private void disposeSchemaDocs()
	{
		Iterator iterator = schemaMap.values().iterator();
		ProcessedSchemaInfo current;
		
		while(iterator.hasNext())
		{
			current = (ProcessedSchemaInfo) iterator.next();
			current.disposeSchemaDoc();
		}
	}


	/**
	 * Recursively process each import within each starting schema. Schemas are
	 * keyed by their target namespace, so namespaces that were already loaded
	 * or are currently being processed are not visited again.
	 * 
	 * @param startingPoints
	 *  
	 */
	private void processRawSchemaInfos(ResourceLoaderMemento[] startingPoints)
			throws ResourceLoadingException
	{
		// Shared across all starting points so that an import cycle between them also terminates.
		Set namespacesWorkingOn = new HashSet();
		for (int i = 0; i < startingPoints.length; i++)
		{
			processRawSchemaInfo(startingPoints[i], namespacesWorkingOn);
		}
	}
	
	
	/**
	 * Validate the policy against the loaded schemas if validation is enabled.
	 * 
	 * @param policy
	 * @return the validation result, or null if validation is disabled
	 */
	public List validate(Policy policy) throws ResourceLoadingException
	{
		// Returns null, not an empty list, when validation is off.
		if (this.shouldValidate.shouldValidate())
			return PolicyValidator.validate( this, policy);
		
		return null;
	}
  

	public RootCompositePolicyElement createRootPolicyElement(Namespace namespace, Policy policy)
			throws InvalidSchemaException
	{

		ComplexTypeElement ctEle = (ComplexTypeElement) this.topLevelPolicyElementMap
				.get(namespace);
		if (ctEle == null)
		{
			// Only namespaces that supplied a top-level policy element can produce a root element.
			throw new InvalidSchemaException(I18n.getEx("BadSchema.MissingSchemaForPolicy", namespace) );
		}
		
		return new RootCompositePolicyElement(ctEle, policy, pluginContext);

	}

	public ComplexTypeElement getMatchingComplexTypeElement(
			ComplexTypeElement instance)
	{
		ComplexType type = ff.ctFactory().getType(
				instance.getComplexType().getName());
		if (type != null)
		{
			return type.getMatchingComplexTypeElement(instance);
		}

		// Null when the instance's type name was never registered.
		return null;

	}

	public Collection getProcessedSchemas()
	{
		return this.schemaMap.values();
	}
	
	public PluginContext getPluginContext()
	{
		return pluginContext;
	}
	
	public ProcessedSchemaInfo getProcessedSchema(Namespace namespace)
	{
		return (ProcessedSchemaInfo) this.schemaMap.get(namespace);
	}
	
	
	
	public boolean haveCheckBaseTypesBeenInstatiated()
	{
		return ff.ctFactory().haveCheckBaseTypesBeenInstatiated();
	}


	/**
	 * Load the schema referenced by the memento and, unless its target
	 * namespace was already loaded or is in process, process its imports and
	 * register it under its target namespace.
	 * 
	 * @param resourceMemento
	 * 
	 * @param namespacesWorkingOn
	 * 
	 * @throws InvalidSchemaException
	 * @throws ResourceLoadingException
	 */
	private void processRawSchemaInfo(ResourceLoaderMemento resourceMemento,
			Set namespacesWorkingOn) throws InvalidSchemaException,
			ResourceLoadingException
	{
		// The schema has to be loaded before the check below, because its target namespace is only
		// known once the header is parsed.
		ProcessedSchemaInfo current = new ProcessedSchemaInfo(strategy, resourceMemento, this.shouldValidate, this.pluginContext);
		Namespace namespace = current.header.getTargetNs();
		
		if (isNamespaceLoadedOrInProcess(namespace, namespacesWorkingOn))
			return;
		
		// Marking the namespace before walking imports stops cycles. If A imports B and B imports
		// A, the inner visit to A returns at once.
		namespacesWorkingOn.add(namespace);

		/* iterate through each import in the schema */
		parseImports(current, resourceMemento,	namespacesWorkingOn);

		/* add this schema to the processed info */
		schemaMap.put(namespace, current);

		// Once in schemaMap, the namespace is covered by that check, so the working set holds only
		// the current import chain.
		namespacesWorkingOn.remove(namespace);
	}

	/**
	 * @param namespace
	 * @param namespacesWorkingOn
	 * @return true if the namespace was already loaded or is being processed
	 */
	private boolean isNamespaceLoadedOrInProcess(Namespace namespace,
			Set namespacesWorkingOn)
	{
		return schemaMap.containsKey(namespace)
				|| namespacesWorkingOn.contains(namespace);
	}


	/**
	 * @param schemaInfo
	 * @param oldResourceMemento
	 * @param namespacesWorkingOn
	 * @throws ResourceLoadingException
	 * @throws InvalidSchemaException
	 */
	private void parseImports(ProcessedSchemaInfo schemaInfo,
			ResourceLoaderMemento oldResourceMemento, Set namespacesWorkingOn) throws ResourceLoadingException, InvalidSchemaException
	{
		// Only imports in the namespace bound to the empty prefix are found, so a schema with a
		// prefixed XSD namespace yields none.
		Iterator importIter = schemaInfo.getRootElement().getChildren(IMPORT,
				schemaInfo.header.getNs()).iterator();
		while (importIter.hasNext())
		{
			Element importEle = (Element) importIter.next();
			String importedNamespace = importEle
					.getAttributeValue(NAMESPACE);
			String importSchemaLocation = importEle
					.getAttributeValue(SCHEMA_LOCATION);
			// The namespace declared on the import is checked first to skip a needless load. The
			// loaded schema's own target namespace is checked again in processRawSchemaInfo.
			if (!isNamespaceLoadedOrInProcess(Namespace
					.getNamespace(importedNamespace), namespacesWorkingOn))
			{
				// Imports without a schemaLocation are skipped; nothing is loaded for them.
				if (importSchemaLocation != null)
				{
					ResourceLoaderMemento resourceMemento = strategy.loadSchema(importedNamespace, importSchemaLocation, oldResourceMemento);
					processRawSchemaInfo(resourceMemento, namespacesWorkingOn);
				}
			}
		}
	}

	/**
	 * Process the top level simple types.
	 */
	private void processSimpleTypes() throws InvalidSchemaException
	{
		Iterator iterator = schemaMap.values().iterator();
		ProcessedSchemaInfo current;
		
		while(iterator.hasNext())
		{
			current = (ProcessedSchemaInfo) iterator.next();
			this.parseSimpleTypes(current);
		}
	}

	/**
	 * Process the top level Attribute Groups.
	 * 
	 */
	private void processAttributeGroups() throws InvalidSchemaException
	{
		Iterator iterator = schemaMap.values().iterator();
		ProcessedSchemaInfo current;
		
		while(iterator.hasNext())
		{
			current = (ProcessedSchemaInfo) iterator.next();
			parseAttributeGroups(current);
		}
	}

	/**
	 * Process the top level groups.
	 *  
	 */
	private void processGroups() throws InvalidSchemaException
	{
		Iterator iterator = schemaMap.values().iterator();
		ProcessedSchemaInfo current;
		
		while(iterator.hasNext())
		{
			current = (ProcessedSchemaInfo) iterator.next();
			parseGroups(current);
		}
	}

	private void processComplexTypes() throws InvalidSchemaException
	{
		Iterator iterator = schemaMap.values().iterator();
		ProcessedSchemaInfo current;
		
		while(iterator.hasNext())
		{
			current = (ProcessedSchemaInfo) iterator.next();
			parseComplexTypes(current);
		}
	}

	/**
	 * Processes the top level policy elements of all loaded schemas.
	 *  
	 */
	private void processTopLevelElements() throws InvalidSchemaException
	{

		/*
		 * If there are no top level elements with name=policy then we look for
		 * elements with a substitution for policy-base.
		 */
		
		if (! processTopLevelElements(NAME_ATTRIBUTE, POLICY_NODE ) )
    {
      // The fallback runs only when no loaded schema has an element named "policy". The
      // substitutionGroup value must read exactly "PolicyBase:policy-base", prefix included, since
      // it is compared as text.
      processTopLevelElements(SUBSTITUTION_GROUP, POLICYBASE_TYPE);
    }

	}

	private boolean processTopLevelElements(String attrName, String attrValue)
			throws InvalidSchemaException
	{

		boolean successfullyFoundTopElement = false;

		Iterator iterator = schemaMap.values().iterator();
		ProcessedSchemaInfo current;

		// Does not stop at the first match, so every schema can register its own policy element.
		while (iterator.hasNext())
		{
			current = (ProcessedSchemaInfo) iterator.next();
			if (parseTopLevelPolicyElement(current, attrName, attrValue))
			{
				successfullyFoundTopElement = true;
			}
		}

		return successfullyFoundTopElement;
	}

	/**
	 * Do the actual work of parsing simple types and adding them to the stores.
	 * 
	 * @param schemaInfo
	 *            The schemaInfo to parse for simple types.
	 * 
	 * @throws InvalidSchemaException
	 */
	private void parseSimpleTypes(ProcessedSchemaInfo schemaInfo)
			throws InvalidSchemaException
	{
		// for each simple type
		Iterator simpleTypeIter = schemaInfo.getRootElement().getChildren(
				SIMPLE_TYPE, schemaInfo.header.getNs()).iterator();
		while (simpleTypeIter.hasNext())
		{
			Element simpleTypeEle = (Element) simpleTypeIter.next();
			ff.stFactory().create(simpleTypeEle, schemaInfo.header);
		}
	}

	private void parseAttributeGroups(ProcessedSchemaInfo schemaInfo)
			throws InvalidSchemaException
	{
		// for each attributeGroup
		Iterator attributeGroupIter = schemaInfo.getRootElement().getChildren(
				ATTRIBUTE_GROUP, schemaInfo.header.getNs()).iterator();
		while (attributeGroupIter.hasNext())
		{
			Element attributeGroupEle = (Element) attributeGroupIter.next();
			ff.agFactory().create(attributeGroupEle, schemaInfo.header);
		}

	}

	private void parseGroups(ProcessedSchemaInfo schemaInfo)
			throws InvalidSchemaException
	{
		// for each group
		Iterator groupsIter = schemaInfo.getRootElement().getChildren(GROUP,
				schemaInfo.header.getNs()).iterator();
		while (groupsIter.hasNext())
		{
			Element groupEle = (Element) groupsIter.next();
			ff.groupFactory().create(groupEle, schemaInfo.header);
		}
	}

	private void parseComplexTypes(ProcessedSchemaInfo schemaInfo)
			throws InvalidSchemaException
	{

		// for each complex type
		Iterator complexTypeIter = schemaInfo.getRootElement().getChildren(
				COMPLEX_TYPE, schemaInfo.header.getNs()).iterator();

		while (complexTypeIter.hasNext())
		{
			Element complexTypeElement = (Element) complexTypeIter.next();
			ff.ctFactory().create(complexTypeElement, schemaInfo.header);
		}

	}

	private boolean parseTopLevelPolicyElement(ProcessedSchemaInfo schemaInfo,
			String attrName, String attrValue)
	{

		boolean successfullyFoundTopElement = false;
		ComplexTypeElement element = null;

		// for each top level policy element
		Iterator policyElementIter = schemaInfo.getRootElement().getChildren(
				ELEMENT, schemaInfo.header.getNs()).iterator();

		while (policyElementIter.hasNext())
		{
			Element potentialTopLevelPolicyElement = (Element) policyElementIter
					.next();
			String attrValueFound = potentialTopLevelPolicyElement
					.getAttributeValue(attrName);

			// The value must match exactly. A missing attribute never matches.
			if (attrValueFound != null && attrValueFound.equals(attrValue))
			{
				this.topLevelPolicyElementMap.put(schemaInfo.header
						.getTargetNs(), new ComplexTypeElement(
						potentialTopLevelPolicyElement, schemaInfo.header, this.ff, null));
				successfullyFoundTopElement = true;
			}
		}

		return successfullyFoundTopElement;

	}

  
	
}
