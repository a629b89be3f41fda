/*
 * A link value whose shown text and target are assembled from other elements. renderValue may show
 * a sibling element named by the type's display attribute instead of its own value. getHyperlink
 * prefixes the instance's own value with the rendered value of a prefix element. That prefix
 * element is looked up once, on the first getHyperlink call. It is found either by fully qualified
 * name in the current tree or, when namespace, schema version and document name are all set, under
 * the root of another policy loaded through the context.
 */
package net.talvomex.cpe.plugins;

import java.io.IOException;

import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.RefreshableComponent;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.ResourceLoadingException;

/**
 * This Cpe type component can just be clicked to navigate users to other documents.
 * It can not be modified
 */
public class HyperlinkTypeInstance extends TypeInstance implements RefreshableComponent
{
    private TypeInstance prefixTypeInstance;
    /**
     * Records that the lookup has run, so a prefix that resolves to nothing is not searched for
     * again on every call.
     */
    private boolean prefixChecked = false;

    public HyperlinkTypeInstance( PolicyElement parentElement, ComplexTypeAttribute attr, String name )
    {
        super( parentElement, attr, name );
    }

	public Object renderValue()
    {
		String displayAttribute = ((HyperlinkSimpleType)attribute.type).getDisplayAttribute();

		// The named child of the same parent is cast to TypeInstance, so the display attribute
		// must name a simple-valued sibling.
		if ( displayAttribute != null )
		{
			return ((TypeInstance)getParent().getChildElement(displayAttribute)).renderValue();
		}
		return super.renderValue();
	}

    public String getHyperlink()
    {
    	if ( prefixTypeInstance == null && prefixChecked == false )
		{
			getPrefixTypeInstance();
		}
    	// Without a prefix the link is this value as text; with one, prefix value "base/" and own
    	// value "42" give "base/42".
    	return prefixTypeInstance == null ? getValue().toString() :
    			prefixTypeInstance.getRenderingValue().renderValue().toString() + getValue();
    }
	
	private void getPrefixTypeInstance()
	{
		// This is set before any loading, so if the load below throws, later calls do not retry it
		// and fall back to the plain value.
		prefixChecked = true;
		String namespace = ((HyperlinkSimpleType)attribute.type).getNamespace();
		String schemaVersion = ((HyperlinkSimpleType)attribute.type).getSchemaVersion();
		String documentName = ((HyperlinkSimpleType)attribute.type).getDocumentName();
		String prefixAttribute = ((HyperlinkSimpleType)attribute.type).getPrefixAttribute();

		if ( prefixAttribute == null )
		{
			return;
		}
		else if ( namespace != null && schemaVersion != null && documentName != null )
		{
			try
			{
				// the prefix lives in another document, load it
				prefixTypeInstance = (TypeInstance)this.getContext().loadCpePanel(this,
											new PolicyDescriptor(namespace,
																 schemaVersion,
																 documentName),
											new NullCpePanelProgressTracker(),
											getExternalStartUpParameters())
						.getRootPolicyElement().getChildElement(prefixAttribute);
			}
			catch ( ResourceLoadingException e )
			{
				// Resource and IO failures while loading the other document are rethrown as
				// InvalidSchemaException, with the original exception kept as the cause.
				throw new InvalidSchemaException( e, e.getMessage() );
			}
			catch ( IOException e )
			{
				throw new InvalidSchemaException( e, e.getMessage() );
			}
		}
		else
		{
			prefixTypeInstance = (TypeInstance)this.getElementByFullyQualifiedName(prefixAttribute);
		}
	}
	
	private StartupParameters getExternalStartUpParameters()
	{
		String tabbedNavigation = ((HyperlinkSimpleType)attribute.type).getTabbedNavigation();
		
		// The context's startup parameters are cloned, so the tabbedNavigation override applies
		// only to loading the external document.
		StartupParameters params = (StartupParameters)getContext().getStartupParameters().clone();
		
		params.setTabbedNavigation(tabbedNavigation);
		
		return params;
	}

	public void refresh( PolicyDescriptor refreshDescriptor )
    {
        // no-op
    }

    public void forceCheck( PolicyDescriptor refreshDescriptor )
    {
        // no-op
    }

}
