package net.talvomex.groupSettings.DesktopControllerChooser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import net.talvomex.util.XmlUtil;
import net.talvomex.cpe.model.PolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.ComplexTypeAttribute;
import net.talvomex.cpe.schema.InvalidSchemaException;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

public class DesktopControllerChooserTypeInstance extends TypeInstance {

	/** Seperates the name from the host in display values */
	public static final String NAME_HOST_SEPERATOR 			= "@";

	private HashMap controllerMap;
	private String schemaVersion;
	

	/**
	 * The properties are read once here. Failure to read or parse the list file aborts
	 * construction with InvalidSchemaException, which must be unchecked because this constructor
	 * declares no exceptions.
	 */
	public DesktopControllerChooserTypeInstance( PolicyElement parent, 
												 ComplexTypeAttribute typeAttrib, 
												 String instanceName,
												 String schemaVersion ) {
		
		super(parent, typeAttrib, instanceName);
		controllerMap = new HashMap(0);
		this.schemaVersion = schemaVersion; 
		try {
			processPropertiesFiles();

		} catch ( IOException e ) {
            throw new InvalidSchemaException(e, getI18nValue("ERROR.CantProcessProperties"));
            
		} catch ( JDOMException e ) {
            throw new InvalidSchemaException(e, getI18nValue("ERROR.InvalidPropertyFileFormat"));
		}
	}

	/**
	 * Returns the live map itself, keyed by "name@host" display names.
	 */
	public HashMap getControllerMap() {
		return controllerMap;
	}

	/**
	 * Loads DcProperties.list and parses each agentManager entry in it.
	 * @throws MalformedURLException 
	 * @throws IOException 
	 * @throws JDOMException 
	 */
	private void processPropertiesFiles() throws MalformedURLException, JDOMException, IOException {
		InputStream listDoc = getContext().loadSupportDocument( "DcProperties.list", new Object[]{"DcProperties.list", "" });

		// Each agentManager element adds at most one controller. Problems with its own properties
		// file are only logged inside parseAgentManagerInfo.
		List agentManagers = XmlUtil.parse(listDoc).getRootElement().getChildren("agentManager");
		Iterator agentManagerIterator = agentManagers.iterator();
		while (agentManagerIterator.hasNext()) {
			Element currentAgentManager = (Element) agentManagerIterator.next();
			parseAgentManagerInfo( currentAgentManager );
		}
	}

	/**
	 * The name attribute must contain "@", or getControllerName throws. A missing attribute throws
	 * NullPointerException. For example, "dc@a@h1" splits at the last "@" into name "dc@a" and
	 * host "h1".
	 */
	private void parseAgentManagerInfo( Element currentAgentManager ) {
		ControllerInfo currentControllerInfo = new ControllerInfo( this.schemaVersion );
		String agentManagerName = currentAgentManager.getAttributeValue("name");
		currentControllerInfo.setName( getControllerName( agentManagerName ));
		currentControllerInfo.setHost( getControllerHost( agentManagerName ));
		boolean noAccountNameEnteredYet = true;

		String agentManagerPropertiesLocation = currentAgentManager.getAttributeValue("properties");
		Element agentManagerPropertiesElement;
		try {			
			agentManagerPropertiesElement = XmlUtil.parseWithDefaultEncoding(agentManagerPropertiesLocation).getRootElement();
			List topLevelProps = agentManagerPropertiesElement.getChildren();
			Iterator propsIterator =topLevelProps.iterator();
			while (propsIterator.hasNext()) {
				Element currentPropToProcess = (Element)propsIterator.next();
				if ( currentPropToProcess != null ) {
					// If several PortSettings elements carry SSLPort, the last one wins. Without
					// any, the port stays empty.
					if ( (currentPropToProcess.getName().equals("PortSettings") && (currentPropToProcess.getAttribute("SSLPort") != null))) {
						Attribute securePort = currentPropToProcess.getAttribute("SSLPort");
						currentControllerInfo.setPort( securePort.getValue() );
					}
					// Only the first Accounts element is used, even if it has neither attribute.
					// Later Accounts elements are ignored.
					if ( (currentPropToProcess.getName().equals("Accounts")) && (noAccountNameEnteredYet)) {
						if (currentPropToProcess.getAttribute("AccountName") != null) {
							Attribute accountName = currentPropToProcess.getAttribute("AccountName");
							currentControllerInfo.setUser( accountName.getValue() );
						}
						if (currentPropToProcess.getAttribute("EventPassword") != null) {
							Attribute eventPassword = currentPropToProcess.getAttribute("EventPassword");
							currentControllerInfo.setPassword( eventPassword.getValue() );
						}
						noAccountNameEnteredYet = false;
					}//END if 
				}//END if (currentPropToProcess != null)
			}
			// The entry is added only after its properties file parsed. A duplicate "name@host"
			// replaces the earlier entry.
			this.controllerMap.put( currentControllerInfo.getDisplayName(), currentControllerInfo );

		} catch (JDOMException e) {
			logParsingError( e );
		} catch (IOException e) {
			logParsingError( e );
		}
	}

	/**
	 * Logs the exception as a warning because failing to process one file should still
	 * allow usage of other sources of information. 
	 * @param e the exception thrown while parsing
	 */
	private void logParsingError( Exception e ) {
		Logger.getLogger("net.talvomex.cpe").warning(
				"Error Parsing ControllerInfo in Desktop plugin: " + e.getMessage());
	}

	/**
	 * Gets the name of the file from the URL.
	 * @param url  the file location.
	 * @return the last path segment of the URL's file part.
	 */
	private String getPropertyFilename(URL url) {
		String urlString = url.getFile();
		String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
		return filename;
	}

	/**
	 * Gets the name part of a "name@host" string.
	 */
	private String getControllerName( String controller ) {
		// Throws StringIndexOutOfBoundsException when the string has no "@", because lastIndexOf
		// returns -1.
		return controller.substring( 0, controller.lastIndexOf(NAME_HOST_SEPERATOR) );
	}

	/**
	 * Gets the host part of a "name@host" string.
	 * @return the host part, or the whole string if it contains no separator.
	 */
	private String getControllerHost( String controller ) {
		return controller.substring( controller.lastIndexOf(NAME_HOST_SEPERATOR) + 1 );
	}
}
