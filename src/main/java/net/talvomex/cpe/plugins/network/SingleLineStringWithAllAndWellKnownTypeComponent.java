/*
 * Adds a button to the single-line entry field that opens a list of well-known entries from the
 * protocol CSV, filtered by a topic such as the TCP or UDP marker. createDataFields builds the
 * text field first and then the button, and enableDataFields keeps both in step.
 */
package net.talvomex.cpe.plugins.network;

import java.io.IOException;

import javax.swing.Box;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.view.ErrorTracker;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>TypeComponent that adds a WellKnownListComponent to a
 * SingleLineStringWithAllTypeComponent to allow the user to select a known Port
 * ID from a list.</p>
 */
public class SingleLineStringWithAllAndWellKnownTypeComponent extends SingleLineStringWithAllTypeComponent {

	private String wellKnownTopic;
	private WellKnownListComponent	wellKnownList;

	/**
	 * @param pModel
	 */
	public SingleLineStringWithAllAndWellKnownTypeComponent(
		TypeInstance pModel, int maxLength, String wellKnownTopic, boolean allowList) {
		super(pModel,  maxLength, allowList);
		this.wellKnownTopic = wellKnownTopic;
	}
	
	

	/**
	 * @param pModel
	 * @param pErrors
	 */
	public SingleLineStringWithAllAndWellKnownTypeComponent(TypeInstance pModel, ErrorTracker pErrors,
		int maxLength, String wellKnownTopic, boolean allowList) {
		// pErrors is dropped; only the model, length, topic and list flag reach the other
		// constructor.
		this(pModel, maxLength, wellKnownTopic, allowList);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.plugins.network.SingleLineStringWithAllTypeComponent#createDataFields()
	 */
	protected void createDataFields() {
		super.createDataFields();
		try {
			wellKnownList = new WellKnownListComponent(this, wellKnownTopic);
		getPanel().add(
			Box.createHorizontalStrut(5));
		getPanel().add(wellKnownList);
		}
		catch (IOException e) {
			// A load failure is logged as a warning and leaves the entry field without the list
			// button, so wellKnownList stays null.
			Logger.getLogger("net.talvomex.cpe").log(Level.WARN, "Can't load protocol.csv",e);
		}
	}

	/* (non-Javadoc)
	 * @see net.talvomex.cpe.plugins.network.SingleLineStringWithAllTypeComponent#enableDataFields(boolean)
	 */
	protected void enableDataFields(boolean enable) {
		super.enableDataFields(enable);
		// Null when the CSV could not be loaded or before createDataFields has run.
		if(wellKnownList != null)
			wellKnownList.setEnabled(enable);
	}

}
