package net.talvomex.cpe.plugins;

import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.util.Guid;

import org.jdom.Element;

/**
 * GuidTypeInstance is responsible for generating a guid value
 */
public class GuidTypeInstance extends TypeInstance{

    // flag that indicates whether the guid value was set
    // when this GuidTypeInstance has been set from the parent element - it is already initialized
    // and there is no need to generate new value for this GuidTypeInstance
    private boolean valueSetFromParent = false;

    public GuidTypeInstance( PolicyElement parentElement,
            ComplexTypeAttribute guidAttr,
            String elemName )
    {
        super( parentElement, guidAttr, elemName );
    }

    public GuidTypeInstance( PolicyElement parentElement,
            ComplexTypeAttribute guidAttr,
            String elemName,
            String inlinedTextContent )
    {
        this( parentElement, guidAttr, elemName );
    }

    /**
     * set value of the guid to null
     *
     */
    public void resetGuidValue(){
        GuidSimpleType guidType = (GuidSimpleType)attribute.type;
        if( !guidType.isResettable()) return;
        // Passing null goes through setValue below, which stores a freshly generated GUID rather
        // than null, unless the instance is mixed.
        try
        {
            // guid value will be regenerated
            setValue( null );
        }
        catch( ValidationException e )
        {

        }
    }

    /**
     * by resetting Guids we will ensure they are re-generated and added to the tree
     */
    protected boolean shouldSetValue( String value) {
        return true;
    }

    /**
     * generate guid value, if null
     */
    public Object getValue()
    {
        // Reading an empty value generates and stores a GUID, so calling this getter can change
        // state. The second super.getValue returns the stored GUID.
        Object value = super.getValue();
        if( shouldGenerateGuidValue( value ))
        {
            try
            {
                setGuidValue();
            }
            catch( ValidationException e )
            {
                // null Guid value is OK, never happens
            }
        }
        return super.getValue();
    }

    /**
     * generate guid value if null
     * @throws ValidationException
     */
    public void setValue( Object value ) throws ValidationException
    {
        // Null or "" is replaced by a new GUID. Any other value is stored as given.
        if( shouldGenerateGuidValue( value ))
        {
            setGuidValue();
        }
        else
        {
            super.setValue( value );
        }
    }

    private boolean shouldGenerateGuidValue( Object value ){
        // Mixed instances never get a generated GUID, so an empty value stays empty there.
        return ( value == null || value.equals( "" )) && isMixed() == false;
    }

    private void setGuidValue() throws ValidationException
    {
        super.setValue( new Guid().toString());
    }

    /**
     * only Guid that are marked as references are copyable
     */
    public boolean isCopyable(){
        // The cast assumes the type is GuidSimpleType. Only types with reference="true" are
        // copyable.
        GuidSimpleType guidType = (GuidSimpleType)attribute.type;
        return guidType.isReference();
    }

    /**
     * element is copyable and not mixed
     */
    protected boolean shouldCopy(PolicyElement refdElem)
    {
        // Mixed instances are never copied, even when the superclass would copy them.
        return super.shouldCopy( refdElem ) && isMixed() == false;
    }

    /**
     * indicates that this type instance has been initialized.
     * This is true only once the value was set from parent
     */
    protected boolean isValueInitialized(){
        return valueSetFromParent;
    }

    /**
     * adjust our indicator properly when value is set from parent
     */
    public void setValuesFromParent( Element parentElement )
    {
        super.setValuesFromParent( parentElement );
        // The flag is set only after the superclass call returns. If that call throws, the flag
        // stays false.
        valueSetFromParent = true;
    }


}
