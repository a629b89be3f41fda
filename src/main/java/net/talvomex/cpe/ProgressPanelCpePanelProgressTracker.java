/*
 * Shows a ProgressPanel inside a given container and forwards progress updates to it. Adding,
 * updating and removing the panel are each queued with SwingUtilities.invokeLater, so callers may
 * run on any thread while the changes apply on the event dispatch thread in call order.
 */
package net.talvomex.cpe;

import java.awt.Container;

import javax.swing.SwingUtilities;

public class ProgressPanelCpePanelProgressTracker implements CpePanelProgressTracker {
	private ProgressPanel progressPanel;
	private Container parent;
	
	public ProgressPanelCpePanelProgressTracker(Container parent) {
		this.parent = parent;
        // The bar spans 0 to 100, matching the percentComplete values that are later passed to
        // setProgress.
        this.progressPanel = new ProgressPanel(I18n.get("GUI","UI.ProgressPanel.progress.init"),0,100);        
        SwingUtilities.invokeLater(new Runnable() {
        	public void run() {
        		ProgressPanelCpePanelProgressTracker.this.parent.add(progressPanel);
        	}
        });
	}
	
	public void setProgress(final int percentComplete) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	progressPanel.setProgress(percentComplete);
		    }
		});
	}
	
	public void setProgress(final String newInfo, final int percentComplete) {
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		        progressPanel.setProgress(newInfo, percentComplete);
		    }
		});
	}
	
	public void done() {
        SwingUtilities.invokeLater(new Runnable() {
        	public void run() {
        	    parent.remove(progressPanel);
        	}
        });
	}
}
