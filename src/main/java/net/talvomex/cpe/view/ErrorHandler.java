package net.talvomex.cpe.view;

/**
 * Receives error, mixed-state and message-change notifications about
 * descendant components.
 */
public interface ErrorHandler {
	/**
	 * Add the descendentComponent to the ErrorTracker.
	 * 
	 * @param descendentComponent
	 *            with ErrorTracker as parent, and containing the descendent
	 *            that has been marked for an error codition
	 */
	public void postError(SourceObject descendentComponent);

	/**
	 * Remove the descendantComponent from the ErrorTracker error list.
	 * 
	 * @param descendantComponent
	 *            to remove from teh error listing.
	 */
	public void clearError(SourceObject descendantComponent);

	/**
	 * Add descendantComponent to the mixed tracker.
	 * 
	 * @param descendantComponent
	 */
	public void postMixed(SourceObject descendantComponent);

	/**
	 * Remove descendantComponent from the mixed tracker.
	 * 
	 * @param descendantComponent.
	 */
	public void clearMixed(SourceObject descendantComponent);

	/**
	 * Notify parent that the message has changed on its child.
	 * 
	 * @param descendantComponent
	 */
	public void postMessageChange(SourceObject descendantComponent);
}
