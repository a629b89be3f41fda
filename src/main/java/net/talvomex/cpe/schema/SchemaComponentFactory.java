package net.talvomex.cpe.schema;

import org.jdom.Element;

/**
 * Base class for factories that create schema components and cache them by
 * their qualified type name.
 */
public abstract class SchemaComponentFactory
{

  /**
   * Keyed by the qualified type name, "<target namespace URI>:<name>", as built by SchemaHeader.
   */
  private TypeMap typeStore = new TypeMap();

  /**
   * Returns the single shared instance for a definition. Creating the same qualified name twice
   * gives back the same object.
   */
  protected Object internalCreate(Element xsdObject, SchemaHeader schemaHeader)
      throws InvalidSchemaException
  {
    Object type;

    String objectDefinitionName = schemaHeader.getNameForDefinition(xsdObject);

    // The name may already be registered, for example as a placeholder from internalGetType. The
    // existing object is then initialized in place rather than replaced, so references handed out
    // earlier stay valid.
    if (typeStore.containsKey(objectDefinitionName))
    {
      type = typeStore.get(objectDefinitionName);
      templateInit(xsdObject, schemaHeader, type);
    }
    else
    {
      type = templateCreate(xsdObject, schemaHeader);
      // Stored under templateGetKey, not objectDefinitionName. The two must agree or later lookups
      // by definition name miss this entry and create a second instance.
      typeStore.put(templateGetKey(type), type);
    }
    return type;
  }

  /**
   * An unknown name gets a placeholder from templateCreate(String) right away. A later
   * internalCreate for the same name fills it in through templateInit.
   */
  protected Object internalGetType(String typeName)
  {

    if (!typeStore.containsKey(typeName))
    {
      Object result = templateCreate(typeName);

      try
      {
        typeStore.put(typeName, result);
      }
      catch (InvalidSchemaException e)
      {
        // do nothing;
      }
    }

    return typeStore.get(typeName);

  }

  /**
   * Create the subclassed object.
   * 
   * @param xsdElement
   * 
   * @param schemaHeader
   * 
   * @return Object based on the xsdElement
   * 
   * @throws InvalidSchemaException
   */
  protected abstract Object templateCreate(Element xsdElement,
      SchemaHeader schemaHeader) throws InvalidSchemaException;

  protected abstract Object templateCreate(String typeName);

  /**
   * Initialize an already registered type from its schema definition.
   */
  protected abstract void templateInit(Element xsdObject,
      SchemaHeader schemaHeader, Object type) throws InvalidSchemaException;

  protected abstract String templateGetKey(Object type);
}
