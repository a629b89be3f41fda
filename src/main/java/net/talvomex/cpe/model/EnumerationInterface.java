/*
 * Contract for turning a stored enumeration value into display text.
 */
package net.talvomex.cpe.model;

public interface EnumerationInterface {

	public String getDisplayValue (String value);	
}
