/*
 * Extends error handling with handler registration, error and mixed-state queries, suppression
 * control and disposal.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.PolicyElement;

public interface ErrorTracker extends ErrorHandler {
	public void addHandler(ErrorHandler handler);

	public void removeHandler(ErrorHandler handler);

	public boolean isError();

	public boolean isMixed(PolicyElement policyElement);

	public boolean isMixed();

	public boolean isSuppressed();

	public void dispose();

	public void setSuppress(boolean suppress);

	public void suppress();

	public void unSuppress();

	/**
	 * A SourceObject argument binds to the more specific inherited postError(SourceObject), not to
	 * this Object overload.
	 */
	public void postError(Object errorSource);

	public void postError(Object errorSource, String message);

	public void clearError(Object errorSource);

	public void postMixed(Object errorSource);

	public void clearMixed(Object errorSource);

}
