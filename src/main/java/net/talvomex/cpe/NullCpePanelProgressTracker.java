package net.talvomex.cpe;

/**
 * Progress tracker that ignores every update, for loads that report no progress.
 */
public class NullCpePanelProgressTracker implements CpePanelProgressTracker {

	public void setProgress(int value) {}
	public void setProgress(String caption, int progress) {}
	public void done() {}


}
