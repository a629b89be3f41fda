package net.talvomex.cml.cam;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 *    This simple type is used to generate the component which
 *    will be rendered in the table. It is needed to add the listener
 *    that will interact with the DOM during addition, editing and 
 *    removal. 
 */
public class CheckNameSimpleType extends SimpleType {
    
    /**
     *  listener shared by the CheckNameTypeInstances, which install it on their attribute.
     */
    CheckEventProcessorListener theListener = null;
    
    /**
     * this is to create the specified type
     * @param name
     */
    public CheckNameSimpleType( String name ) {
        super( name );
    }
    
    /**
     * for constructing 
     * @throws InvalidSchemaException to indicate an invalid schema
     */
    public CheckNameSimpleType(Element simpleTypeDef,SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }
    
    /**
     * @param instance
     * @return an editable component only for a row without a check name and not marked noDelete,
     *         outside multi-edit; a label otherwise
     */
    public TypeComponent createTypeComponent( TypeInstance instance, ErrorTracker errorTracker ) 
    {
        PolicyDomElement parentElement = instance.getPolicyDomAttribute().getParentListRowElement();
        // The flags are read from the whole list row, not from this attribute. A present noDelete
        // attribute must have a non-null value.
        PolicyDomAttribute noDeleteAttr = parentElement.getAttribute("noDelete");
        PolicyDomAttribute checkName = parentElement.getAttribute("checkName");
        boolean bCheckNameSet = false;
        boolean bNoDelete = false;

        // checkName set?
        if( checkName != null )
        {
            String strVal = checkName.getValue();
            if(strVal != null && strVal.length() > 0)
                bCheckNameSet = true;
        }
        
        // noDelete set?
        if( noDeleteAttr != null && noDeleteAttr.getValue().equalsIgnoreCase("true") )
        {
            bNoDelete = true;
        }
        
        // a named check, a noDelete row or a multi-edit is displayed only
    	if( bCheckNameSet || bNoDelete || instance.isMultiEdit() )
    		return new LabelTypeComponent( instance );
    	else
            return new CheckEventProcessorTypeComponent( instance, errorTracker );
    }
    
    /**
     * The listener is created lazily once per simple type, so all CheckNameTypeInstances of this
     * type share one listener.
     */
    public CheckEventProcessorListener getCheckEventProcessorListener() 
    {
        if( theListener == null ) 
        {
            // The listener does not keep the context.
            theListener = new CheckEventProcessorListener( super.getContext() );
        }
        return theListener;
    }
    
    public TypeInstance createTypeInstance( PolicyElement aParent , 
        ComplexTypeAttribute cta , String complexTypeName , String instancePrefix ) throws InvalidSchemaException
    {
        // The instancePrefix is ignored. Each new instance installs the shared listener on its
        // attribute.
        return new CheckNameTypeInstance( aParent , cta , complexTypeName );
    }
    
    public void dispose() {
        // Instances that already installed the old listener keep it until they are disposed. The
        // next getCheckEventProcessorListener call creates a new one.
        theListener = null;
    }
    
    /**
     * this class will do nothing. so it will always validate.
     * @param value always valid
     */
    public void validate(Object value) throws ValidationException 
    {
       
    }

}
