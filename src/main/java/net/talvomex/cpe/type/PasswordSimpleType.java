/*
 * String type for passwords. It reads from schema attributes whether input is checked and which
 * hash algorithm, key space and key version to use, and init builds an encryption strategy from
 * them. That strategy goes to each password widget and decides whether created instances are
 * censored. Validation here replaces the inherited pattern and length checks.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.PasswordTypeInstance;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategy;
import net.talvomex.cpe.plugins.crypto.EncryptionStrategyFactory;
import net.talvomex.cpe.schema.CmlUtils;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.PasswordTypeComponent2;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;
import org.jdom.Namespace;

public class PasswordSimpleType extends RegExSimpleType
{
   private String hashAlgorithm;
   private String keySpace;
   private String keyVersion;
   /**
    * Set only when a pwValidate attribute exists. Its value is not read, so any value turns
    * checking on.
    */
   private boolean bValidate = false;
   /**
    * Null until init runs, so init must come before createTypeComponent or createTypeInstance.
    */
   private EncryptionStrategy cryptoStrategy;

   //---------------------------------------------------------------------------
   public PasswordSimpleType(Element simpleTypeElement, SchemaHeader header) throws InvalidSchemaException
   {
      super(simpleTypeElement, header);

      String pwValidate = CmlUtils.getCpeAttribute("pwValidate", simpleTypeElement, header);
      if (pwValidate != null)
      {
         bValidate = true;
      }
      hashAlgorithm = CmlUtils.getCpeAttribute("hashAlgorithm", simpleTypeElement, header);
      keySpace = CmlUtils.getCpeAttribute("keySpace", simpleTypeElement, header);
      // Without keySpace, the target namespace URI plus "/pnv" is used.
      if(keySpace == null)
      {
    	  Namespace targetNs = header.getTargetNs();
    	  keySpace = targetNs.getURI() + "/pnv";
      }
      keyVersion = CmlUtils.getCpeAttribute("keyVersion", simpleTypeElement, header);
      // Without keyVersion the header version is used. With no header version either, keyVersion
      // stays null and is passed on as null.
      if(keyVersion == null)
      {
    	 String version = header.getVersion();
    	 if(version != null)	 
    	 {
    		 // Drops the last dot-separated part, so version "2.1.3" gives key version "2.1".
    		 // A version without a dot is used whole.
    		 int lastDot = version.lastIndexOf(".");
    		 keyVersion = lastDot >= 0 ? version.substring(0, lastDot) : version;
    	 }	 
      }
   }

   //---------------------------------------------------------------------------
   public TypeComponent createTypeComponent(TypeInstance somePasswordTypeInstance, ErrorTracker errorTracker)
   {
      return new PasswordTypeComponent2(somePasswordTypeInstance, errorTracker, cryptoStrategy, bValidate);
   }
   
   //---------------------------------------------------------------------------
   public TypeInstance createTypeInstance(PolicyElement se, ComplexTypeAttribute cta, String name, String value) throws InvalidSchemaException {
       // Censoring is decided by the strategy, not by the schema.
       return new PasswordTypeInstance(se, cta, name, cryptoStrategy.shouldCensor());
   }

   //---------------------------------------------------------------------------
   public void validate(Object o) throws ValidationException
   {
      // Without pwValidate every value is accepted; with it, only an empty string is rejected.
      // Patterns and length limits parsed by the superclass are not checked here.
      if (bValidate)
      {
	     String value = (String) o;
		 if (value.length() <= 0)
		 {
		    throw new ValidationException(I18n.getEx("UI.Validate.DidntMatchRegEx",value));
		 }
      }
   }
   
   //---------------------------------------------------------------------------
   public void init() throws InvalidSchemaException{
       super.init();
	   cryptoStrategy = getEncryptionStrategy();
   }

   //---------------------------------------------------------------------------
   protected EncryptionStrategy getEncryptionStrategy()
   {
      EncryptionStrategyFactory factory = new EncryptionStrategyFactory();
      // hashAlgorithm is null when the schema omits it and is passed to the factory as is.
      return factory.createStrategy(getContext(), hashAlgorithm, keySpace, keyVersion);
   }


}
