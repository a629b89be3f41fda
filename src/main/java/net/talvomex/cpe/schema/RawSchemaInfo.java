package net.talvomex.cpe.schema;

import java.io.InputStream;
import java.util.ResourceBundle;

/**
 * Container class for data retrieved from store about a schema (a schema document and possibly resource bundles).
 *
 */
public class RawSchemaInfo {

	// Basic content.
	public final InputStream schemaStream;
	/**
	 * Any bundle may be null. ProcessedSchemaInfo registers all three only when nameMapping is
	 * non-null.
	 */
	public final ResourceBundle nameMapping, helpMapping, iconMapping;

	/**
	 * Constructor.
	 */
	public RawSchemaInfo(
			InputStream schemaStream, 
			ResourceBundle nameMapping, 
			ResourceBundle helpMapping, 
			ResourceBundle iconMapping) {
		this.schemaStream = schemaStream; 
		this.nameMapping = nameMapping; 
		this.helpMapping = helpMapping; 
		this.iconMapping = iconMapping; 
	}
}
