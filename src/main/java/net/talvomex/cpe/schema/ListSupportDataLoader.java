package net.talvomex.cpe.schema;

import java.io.IOException;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.model.ListPolicyElement;

import org.jdom.Element;

/**
 * ListSupportDataLoader presents via its "loadData" method an opportunity for lists in policy documents to be loaded 
 * from a support data source.
 * 
 */
public abstract class ListSupportDataLoader {

	// Objects on which this data loader will rely for context.
	protected PluginContext pluginContext;

	/**
	 * Constructor.
	 */
	public ListSupportDataLoader(PluginContext pluginContext) {
		// Subclasses named in a schema are built through reflection, so they must keep a public
		// constructor taking only a PluginContext.
		this.pluginContext = pluginContext;
	}

	/**
	 * LoadData.
	 */
	public abstract Element loadData(ListPolicyElement lpe) throws IOException;
}
