/*
 * Test double for a refreshable component: refresh raises a flag only when the descriptor equals
 * one of the expected ones, and clearRefreshFlag lowers it between checks. forceCheck does
 * nothing.
 */
package net.talvomex.cpe;

import java.util.Iterator;
import java.util.List;

public class MockComponent implements RefreshableComponent {
	private List expectedDocuments;
	private boolean refreshed = false;	

    public MockComponent(List expectedDocuments) {
        this.expectedDocuments = expectedDocuments;
    }

    public void clearRefreshFlag() {
        refreshed = false;
    }

    public boolean getRefreshedFlag() {
        return refreshed;
    }

    public void refresh(PolicyDescriptor descriptor) {
    	for (Iterator iter = expectedDocuments.iterator(); iter.hasNext();) {
    		PolicyDescriptor expectedDocument = (PolicyDescriptor) iter.next();
			if(descriptor.equals(expectedDocument)) {
				refreshed = true;
				return;
			}
		}
    }

	public void forceCheck(PolicyDescriptor descriptor) {}
}
