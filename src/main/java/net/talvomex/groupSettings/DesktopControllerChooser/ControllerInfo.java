/*
 * Holds one controller's connection settings and renders them as a policyFragment XML string. The
 * chooser lists it by getDisplayName and uses that name as its map key, and toXml uses the policy
 * namespace from the given component.
 */
package net.talvomex.groupSettings.DesktopControllerChooser;

import net.talvomex.cpe.model.Policy;

public class ControllerInfo {
	
	/**
	 * Fields start as empty strings, so a value that is never set is still a string when it is
	 * passed to convertValueToXml.
	 */
	private String name = ""; 
	private String host = "";
	private String port = "";
	private String user = "";
	private String password = "";
	private String schemaVersion;
	

	public ControllerInfo( String schemaVersion ) {
		super();
		this.schemaVersion = schemaVersion;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Joins name and host with '@': name main and host dc1 give main@dc1. The chooser uses this
	 * both as the list label and as the map key.
	 */
	public String getDisplayName() {
		return name + "@" + host;
	}

	/**
	 * The type is the policy namespace plus ':ControllerInfoBase', so namespace urn:p yields
	 * urn:p:ControllerInfoBase. Only the five user values go through convertValueToXml; the
	 * namespace and schema version are inserted as they are, and proxy-host and proxy-port are
	 * fixed at empty and 0.
	 */
	public String toXml( DesktopControllerChooserTypeComponent component ) {
		Policy policy = (Policy)component.getPolicyElement().getPolicyDomPolicy();
		String namespace = policy.getNamespace().getURI();
	    String localType = "ControllerInfoBase";
	    String type = namespace + ":" + localType;
	    

	    StringBuilder xml = new StringBuilder(500);
	    xml.append("<policyFragment type='");
	    xml.append(type);
	    xml.append("' typeVersion='");
	    xml.append(this.schemaVersion);
	    xml.append("' location='.policy.controller-list.controller-info' ");
	    xml.append("topLevel='");
	    xml.append(namespace);
	    xml.append("' ");
	    xml.append("topLevelVersion='");
	    xml.append(this.schemaVersion);
	    xml.append("' ");
	    xml.append("origin='list'>");
	    xml.append("<controller-info xmlns='");
	    xml.append(namespace);
	    xml.append("' name='");
	    xml.append(component.convertValueToXml(this.name));
	    xml.append("' host-name='");
	    xml.append(component.convertValueToXml(this.host));
	    xml.append("' port='");
	    xml.append(component.convertValueToXml(this.port));
	    xml.append("' user-name='");
	    xml.append(component.convertValueToXml(this.user));
	    xml.append("' passwd='");
	    xml.append(component.convertValueToXml(this.password));
	    xml.append("' proxy-host='");
	    xml.append("' proxy-port='");
	    xml.append(0);
	    xml.append("' ");
	    xml.append(" /></policyFragment>");
	    

	    return xml.toString();
	}
}
