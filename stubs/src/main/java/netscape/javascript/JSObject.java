/*
 * Stand-in for netscape.javascript.JSObject, the web browser's JavaScript bridge (the browser's
 * Java plug-in is not available, and JDK 17's jdk.jsobject has no getWindow(Applet)). Written
 * from its callers in net.talvomex.cpe.JavascriptUtils; not the browser vendor's code. It is seen
 * because javac, the tests and the runs leave the module jdk.jsobject out.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The window of the page that holds an applet. Whoever plays the page (a test, the applet host
 * example) creates one, defines the page's functions on it and hands it to the applet with
 * {@link #setWindow(Applet, JSObject)}; every call the applet makes to the page is recorded and
 * can be read back with {@link #getCalls()}.
 */
public class JSObject {

    /**
     * The script JavascriptUtils evaluates to find out whether the page defines a function.
     */
    private static final Pattern FUNCTION_CHECK = Pattern.compile("\\s*window\\.(\\w+)\\s*==\\s*null\\s*");

    /**
     * Window of each applet's page.
     */
    private static final Map windows = Collections.synchronizedMap(new WeakHashMap());

    /**
     * The page's functions by name.
     */
    private final Map functions = new HashMap();

    /**
     * Every call made to the page, oldest first.
     */
    private final List calls = new ArrayList();

    /**
     * A function the page defines.
     */
    public interface Function {
        /**
         * Runs the function.
         * @param args the arguments the applet passed
         * @return the function's result (may be null)
         */
        Object call(Object[] args);
    }

    /**
     * One call the applet made to the page.
     */
    public static class Call {
        private final String name;
        private final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args.clone();
        }

        /**
         * @return the name of the function called
         */
        public String getName() {
            return name;
        }

        /**
         * @return the arguments passed, never null
         */
        public Object[] getArguments() {
            return args.clone();
        }

        /**
         * @return the call as name(arg, ...)
         */
        public String toString() {
            StringBuffer sb = new StringBuffer(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(args[i]);
            }
            return sb.append(')').toString();
        }
    }

    /**
     * Returns the window of the page that holds the applet.
     * @param applet the applet
     * @return the window set for the applet, or null if its page has none
     */
    public static JSObject getWindow(Applet applet) {
        return (JSObject) windows.get(applet);
    }

    /**
     * Sets the window of the page that holds the applet.
     * @param applet the applet
     * @param window the page's window, or null for a page without JavaScript
     */
    public static void setWindow(Applet applet, JSObject window) {
        if (window == null) {
            windows.remove(applet);
        }
        else {
            windows.put(applet, window);
        }
    }

    /**
     * Defines a function of the page.
     * @param name the function's name
     * @param function what it does; null for a function that does nothing and returns null
     */
    public synchronized void define(String name, Function function) {
        functions.put(name, function);
    }

    /**
     * Calls a function of the page; the call is recorded.
     * @param methodName the function's name
     * @param args its arguments
     * @return the function's result
     * @throws JSException if the page does not define the function
     */
    public Object call(String methodName, Object[] args) throws JSException {
        Function function;
        synchronized (this) {
            calls.add(new Call(methodName, args));
            if (!functions.containsKey(methodName)) {
                throw new JSException("No such function: " + methodName);
            }
            function = (Function) functions.get(methodName);
        }
        return function == null ? null : function.call(args);
    }

    /**
     * Evaluates a script in the page. This stand-in understands the check
     * <code>window.name == null</code>, which gives whether the page lacks the function.
     * @param script the script
     * @return Boolean.TRUE if the function is missing, Boolean.FALSE if the page defines it
     * @throws JSException for any other script
     */
    public synchronized Object eval(String script) throws JSException {
        Matcher m = FUNCTION_CHECK.matcher(script);
        if (!m.matches()) {
            throw new JSException("Cannot evaluate: " + script);
        }
        return Boolean.valueOf(!functions.containsKey(m.group(1)));
    }

    /**
     * @return a copy of the calls made to the page so far, oldest first
     */
    public synchronized List getCalls() {
        return new ArrayList(calls);
    }
}
