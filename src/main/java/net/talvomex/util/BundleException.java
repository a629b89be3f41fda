package net.talvomex.util;

import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;

 /**
 * Base exception whose message is composed from BundleMessages. Failures while rendering a
 * message are described in the resulting text instead of being thrown.
 * <br>
 * This class is abstract, you must use a class that extends it.
 */
public abstract class BundleException extends Exception {
   static final long serialVersionUID = 8094006237513406731L;

   /**
    * List of messages associated with this exception.
    **/
   protected LinkedList messageList = new LinkedList();

   /**
    * List of application trace entries.
    **/
   protected LinkedList traceList = new LinkedList();

   /**
    * List of Java exception trace entries.
    **/
   protected LinkedList exceptionTraceList = new LinkedList();

   private static final String LINE_SEPARATOR = System.getProperty("line.separator");

   /**
    * Standard Constructor with no parameters. Not usable from the outside because the class is abstract.
    */
   protected BundleException() {

   }
      
   /**
    * Constructor which passes the exception message directly.
    * <br>
    * @param message String containing the Exception's message (obtained using getMessage()).
    */
   protected BundleException(String message) {
      super(message);
   }

   /**
    * Construct an exception based on a bundle exception message.
    * @param bundleMessage BundleMessage instance used to render the message.
    */
   public BundleException(BundleMessage bundleMessage) {
      // A rendering failure becomes descriptive message text rather than an exception.
      super(safeRenderMessage(bundleMessage));
   }
   
   public BundleException(BundleMessage bundleMessage, Throwable t) {
       // With a null detail the message is the main text followed by a line separator.
       this(bundleMessage, null, t);
   }

   /**
    * Construct an exception based on a bundle exception message and a detail message.
    * @param bundleMessage BundleMessage instance used to render the message.
    */
   public BundleException(BundleMessage bundleMessage, BundleMessage aDetailMessage, Throwable t) {
      // The leading "" forces string concatenation. A null detail renders as "".
      super("" + safeRenderMessage(bundleMessage) + LINE_SEPARATOR + safeRenderMessage(aDetailMessage), t);
   }

   /**
    * @return String containing the exception message.
    */
   public String getDetails() {
      return getMessage();
   }

   // Subclasses may supply a detail message; none by default
   public BundleMessage getDetailMessage() {
      return null;
   }

   /** Returns the concatenation of all the error messages in the error messages list in order
    * passed in and or generated.
    * <br>
    *
    * @return String containing the Exception's generated message
    */
   protected static String generateMessage(List messageList) {
      // Returns null when the list is empty or holds only nulls. Null entries are skipped, and
      // entries must be BundleMessages.
      String msg = null;
      BundleMessage bmsg = null;

      for (int idx = 0; idx < messageList.size(); idx++) {
         bmsg = (BundleMessage)messageList.get(idx);
         if (bmsg != null) {
            if (msg == null) {
               msg = safeRenderMessage(bmsg);
            } else {
               msg = msg + LINE_SEPARATOR + safeRenderMessage(bmsg);
            }
         }
      }
      return msg;
   }

   /** Returns the bundle message in a safe way. If there is an error in the bundle
    * message we will get a message describing the error in this message. This prevents
    * an error message getting generated in the error handling routines.
   */
   protected static String safeRenderMessage(BundleMessage bmsg) {
      String exc = "";

      // A null message renders as an empty string.
      if (bmsg == null) {
         return exc;
      }

      // Only these four exceptions are caught, and others propagate. NumberFormatException must
      // stay ahead of its superclass IllegalArgumentException.
      try {
         return bmsg.renderMessage();
      } catch (MissingResourceException mre) {
         exc = mre.toString();
      } catch (NumberFormatException nfe) {
         exc = nfe.toString();
      } catch (ArrayIndexOutOfBoundsException aioobe) {
         exc = aioobe.toString();
      } catch (IllegalArgumentException iae) {
         exc = iae.toString();
      }

      // If we get here we need to build a detail message then
      String altMsg = "" + "FAILURE FORMATTING MESSAGE!" + LINE_SEPARATOR;

      // Report lines: header, BUNDLE, KEY, PARAMS if the array is non-null, then EXCEPTION and its
      // text.
      altMsg = altMsg + "BUNDLE: " + bmsg.getBundle() + LINE_SEPARATOR;
      altMsg = altMsg + "KEY: " + bmsg.getKey() + LINE_SEPARATOR;

      Object[] arr = bmsg.getParamsArray();
      if (arr != null) {
         altMsg = altMsg + "PARAMS: ";

         for (int idx = 0; idx < arr.length; idx++) {
            // Null parameters are skipped. Each other parameter is followed by two spaces.
            if (null != arr[idx]) {
               altMsg = altMsg + arr[idx].toString() + "  ";
            }
         }
         altMsg = altMsg + LINE_SEPARATOR;
      }

      altMsg = altMsg + "EXCEPTION: " + LINE_SEPARATOR;
      altMsg = altMsg + exc;

      return altMsg;
   }

   /**
    * Returns the nested java exception.
    * @return Exception instance that caused this exception.
    */
   
   public Throwable getNestedException() {
      return this.getCause();
   }
}
