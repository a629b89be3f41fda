package net.talvomex.cpe;

import java.applet.Applet;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JavascriptUtils {

/**
 * Calls a Javascript method on the applet's window and logs an exception to
 * log4j if the window or the method cannot be resolved.
 */
	public static void callJavascriptMethod(final Applet applet, final String methodName, Object[] args) {
		try {
			callJSMethod(applet, methodName, args);
		} catch (JSException e) {
			// Failures are only logged, at FATAL under "net.talvomex.cpe". The caller gets no signal
			// that the call failed.
			Logger logger = Logger.getLogger("net.talvomex.cpe"); 
			logger.log(Level.FATAL , "Exception calling javascript: " + methodName, e);
		}
	}
	
	/**
	 * Same call, but failure is reported as false and nothing is logged.
	 */
	public static boolean callJavascriptMethodSansLogging(final Applet applet, final String methodName, Object[] args) {
		try {
			callJSMethod(applet, methodName, args);
			return true;
		} catch (JSException e) {
			return false;
		}
	}	
	
	/**
	 * Throws JSException when the applet has no window or the window lacks the named function.
	 * Both wrappers rely on this.
	 */
	private static void callJSMethod(final Applet applet, final String methodName, Object[] args) throws JSException {
		JSObject scriptEngine = JSObject.getWindow(applet);
		if (scriptEngine == null) throw new JSException(I18n.getEx("UI.AppletUtil.NoApplet", applet));
		verifyMethodExists(scriptEngine, methodName);			
		scriptEngine.call(methodName, args);
	}
	
	private static void verifyMethodExists(final JSObject scriptEngine, final String methodName) {
		// In Javascript, "== null" is also true for undefined, so a function that was never
		// defined counts as missing.
		Object result = scriptEngine.eval( "window." + methodName + " == null ");				
		// A null eval result counts as missing. Otherwise only a text of "true" (any case) marks
		// the method as missing.
		boolean methodIsNull = (result == null) ? true : Boolean.valueOf(result.toString()).booleanValue();
		if (methodIsNull) {
			throw new JSException(I18n.getEx("UI.AppletUtil.NoSuchMethod", methodName));
		}
	}			
}
