/*
 * Supplies an ErrorTracker that reports no error, no mixed state and no suppression, and ignores
 * every post, clear, handler, suppression and dispose call. One shared instance is exposed. No
 * call changes anything, so the instance can be passed to any code that expects a tracker and
 * called in any order without a null check.
 */
package net.talvomex.cpe.view;

import net.talvomex.cpe.model.PolicyElement;

public class NullErrorTracker implements ErrorTracker {
	/**
	 * This is the shared instance; the private constructor stops other classes from creating more.
	 */
	public static final NullErrorTracker INSTANCE = new NullErrorTracker();

	private NullErrorTracker() {
		super();
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#isError()
	 */
	public boolean isError() {
		// Always false, because postError records nothing and so there is never an error to
		// report.
		return false;
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#isMixed(net.talvomex.cpe.model.PolicyElement)
	 */
	public boolean isMixed(PolicyElement element) {
		// Returns false for any element, including null, because mixed state is never recorded.
		return false;
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#isMixed()
	 */
	public boolean isMixed() {
		// Always false, even after postMixed, since postMixed stores nothing.
		return false;
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#isSuppressed()
	 */
	public boolean isSuppressed() {
		// setSuppress and suppress do nothing, so this stays false even straight after suppress()
		// is called.
		return false;
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#addHandler(net.talvomex.cpe.view.ErrorHandler)
	 */
	public void addHandler(ErrorHandler handler) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#removeHandler(net.talvomex.cpe.view.ErrorHandler)
	 */
	public void removeHandler(ErrorHandler handler) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#setSuppress(boolean)
	 */
	public void setSuppress(boolean suppress) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#suppress()
	 */
	public void suppress() {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#unSuppress()
	 */
	public void unSuppress() {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#postError(java.lang.Object)
	 */
	public void postError(Object source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#postError(java.lang.Object, java.lang.String)
	 */
	public void postError(Object source, String message) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#clearError(java.lang.Object)
	 */
	public void clearError(Object source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#postError(net.talvomex.cpe.view.SourceObject)
	 */
	public void postError(SourceObject source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#clearError(net.talvomex.cpe.view.SourceObject)
	 */
	public void clearError(SourceObject source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#postMessageChange(net.talvomex.cpe.view.SourceObject)
	 */
	public void postMessageChange(SourceObject source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#postMixed(java.lang.Object)
	 */
	public void postMixed(Object source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#clearMixed(java.lang.Object)
	 */
	public void clearMixed(Object source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#postMixed(net.talvomex.cpe.view.SourceObject)
	 */
	public void postMixed(SourceObject source) {
	}

	/**
	 * @see net.talvomex.cpe.view.ErrorTracker#clearMixed(net.talvomex.cpe.view.SourceObject)
	 */
	public void clearMixed(SourceObject source) {
	}

}
