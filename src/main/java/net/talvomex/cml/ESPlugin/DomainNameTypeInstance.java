/*
 * Holds the model value for a domain name whose allowed form depends on the sibling AccountType
 * attribute. Both the pattern and the error message are chosen from that sibling's value.
 * Validation runs the schema type's own check before the pattern check, and a failure can be
 * replaced by a localized message that names the rejected value.
 */
package net.talvomex.cml.ESPlugin;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.cpe.api.dom.PolicyDomAttribute;
import net.talvomex.cpe.api.dom.PolicyDomElement;
import net.talvomex.cpe.api.dom.PolicyDomListener;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.type.ValidationException;

public class DomainNameTypeInstance extends TypeInstance
{
    PolicyDomListener theListener = null;
    
    public DomainNameTypeInstance( PolicyElement aParent, ComplexTypeAttribute anAttribute, String containingComplexTypeName )
    {
        super( aParent, anAttribute, containingComplexTypeName );
    }

    @Override
    public void dispose()
    {
        getPolicyDomAttribute().removeListener( theListener );
        theListener = null;
        super.dispose();
    }
    
    public String getValidatingRegExp()
    {
        String regExp = ""; 
        // The AccountType sibling is looked up in this attribute's parent DOM element.
        PolicyDomElement parentElement = getPolicyDomAttribute().getParent();

        // The attribute's type is the DomainNameSimpleType holding the patterns
        DomainNameSimpleType dnst = (DomainNameSimpleType)attribute.type;
        
        if( parentElement != null ) {
            PolicyDomAttribute siblingAttribute = parentElement.getAttribute( "AccountType" );
        
            if( siblingAttribute != null ) {
                // With AccountType "Windows_Domain" the pattern allows one leading character plus
                // up to 14 more, 15 in total. Any unregistered value falls back to "default",
                // which allows up to 64.
                regExp = dnst.getPattern( siblingAttribute.getValue() );
                if( regExp.equals( "" ) ) { 
                    regExp = dnst.getPattern( "default" ); 
                }
            }
        }
        // Empty when there is no parent or no AccountType; an empty pattern's find() succeeds on
        // any string.
        return regExp;
    }
    
    public String getCustomErrorString()
    {
        String msg = "";
        PolicyDomElement parentElement = getPolicyDomAttribute().getParent();
        
        if( parentElement != null ) {
            PolicyDomAttribute siblingAttribute = parentElement.getAttribute( "AccountType" );

            if( siblingAttribute != null ) {
                // The message key is "." plus the account type value, for example
                // ".Windows_Domain".
                msg = getI18nValue( "." + siblingAttribute.getValue() );
            }
        }
        if( msg.equals( "" ) ) {
            msg = getI18nValue( ".invalidMsg" );
        }
        return msg;
    }

    public boolean validate( final Object valueToValidate )
    {
         if( valueToValidate != null ) {
             String regexp = getValidatingRegExp();

             Pattern regexPattern = Pattern.compile( regexp );
             Matcher regexMatcher = regexPattern.matcher( ( String ) valueToValidate );
             // find() is enough because the registered patterns are anchored with ^ and $.
             return regexMatcher.find();
         }
         return false;
    }

    protected void internalValidate( final Object valueToValidate ) throws ValidationException
    {
        // The type-level check runs first, so its ValidationException propagates before the
        // pattern is tried.
        attribute.type.validate( valueToValidate );

        if( validate( valueToValidate ) == false ) {
            throw new ValidationException( "Invalid" );                
        }
    }

    protected ValidationException getCustomValidationException(ValidationException e, Object value)
    {
        String customMessage = getCustomErrorString();

        if( customMessage != null && customMessage.length() > 0 ) {
            // The rejected value fills placeholder {0} of the custom message.
            return new ValidationException( MessageFormat.format( customMessage , new Object[] {value} ) );
        } else {
            return e;
        }
    }

    @Override
    public void setValue( Object aValue ) throws ValidationException
    {
        super.setValue( aValue );
    }

}
