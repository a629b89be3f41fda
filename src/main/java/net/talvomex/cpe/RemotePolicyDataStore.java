package net.talvomex.cpe;

import java.applet.Applet;
import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.util.ThreeTabbedExceptionDialog;

/**
 * Class used to get policy data from a remotely accessed resource
 */
public class RemotePolicyDataStore extends PolicyDataStore {

  /**
   * The URL of the policy, set only when no preloaded stream is given
   */
  private URL policyUrl;

  /**
   * The parent of the CPE applet
   */
  protected Component parent;

  /**
   * A preloaded stream containing a policy
   */
  private InputStream preloadedStream;

  /**
   * Flag indicating whether the coordinating CPE applet should show error messages (Used for in-session error messages)
   */
  private boolean shouldCpeShowMessages = false;

  protected StartupParameters startupParameters;
  protected BufferedOutputStream bufferedOutputStream;
  protected OutputStreamWriter streamWriter;
  protected URLConnection urlConnection;

  // core javascript function to call when firing saveComplete event
  public static final String SAVE_COMPLETE_CALLBACK_METHOD = "saveComplete";

  // returned string from server indicating save was successful
  protected static final String SERVER_RESPONSE_OK = "OK";

  protected static final String POST_NAMESPACE = "Namespace";
  protected static final String POST_SCHEMAVERSION = "schemaVersion";
  protected static final String POST_TIMESTAMP = "timestamp";
  protected static final String POST_CONTENT = "content";

  /**
   * Constructor
   * @param parent the parent of the applet if any
   * @param startupParameters The startup parameters
   */
  public RemotePolicyDataStore(Component parent, StartupParameters startupParameters) throws ResourceLoadingException {
    this(parent, startupParameters, null);
  }

  /**
   * Constructor
   * @param startupParameters The startup parameters
   * @param preloadedStream a preloadedStream containing a policy
   */
  public RemotePolicyDataStore(Component parent, StartupParameters startupParameters, InputStream preloadedStream) throws ResourceLoadingException {
    this.parent = parent;
    this.startupParameters = startupParameters;
    this.preloadedStream = preloadedStream;

    // The URL is resolved only when no preloaded stream is given, so policyUrl stays null for
    // preloaded policies and getPolicyStream never reaches its URL branch.
    if (this.preloadedStream == null) {
      policyUrl = UrlUtilities.stringToUrl(this.startupParameters.getPolicyFile(), "BadPolicy.FileNotFound");
    }
  }

  /**
   * Method to return the name of the policy minus the standardized extension (i.e. "someDirectory/somePolicy.xml" returns "somePolicy")
   * @return the name of the policy
   */
  @Override
  public String getPolicyName() {
    String policyFilename = "";
    // With a preloaded stream there is no URL, so the name is the empty string.
    if (policyUrl != null) {
      policyFilename = XmlUtil.removeStandardExtensions(AbstractResourceLoader.getFilename(policyUrl));
    }
    return (policyFilename);
  }

  /**
   * Method to return whether this policy can only be read
   * @return true if this policy can only be read, false otherwise
   */
  @Override
  public boolean isPolicyReadOnly() {
    return (false);
  }

  /**
   * Method to return the parent of this data store
   * @return the parent of this data store
   */
  public Component getParent() {
    return (parent);
  }

  /**
   * Method to return the startup parameters of this data store
   * @return the startup parameters of this data store
   */
  public StartupParameters getStartupParameters() {
    return (startupParameters);
  }

  /**
   * @see net.talvomex.cpe.PolicyDataStore#getPolicyUrl()
   */
  public URL getPolicyUrl() {
    return (null);
  }

  /**
   * @see net.talvomex.cpe.PolicyDataStore#getPolicyStream()
   */
  public InputStream getPolicyStream() throws ResourceLoadingException {
    // A preloaded stream is handed back as the same instance on every call, while the URL branch
    // opens a fresh stream each time.
    if (preloadedStream != null) {
      return (preloadedStream);
    } else {
      try {
        return (policyUrl.openStream());
      } catch (IOException ioe) {
        throw new ResourceLoadingException(I18n.getEx("BadPolicy.FileNotFound", policyUrl.toString()), ioe.getMessage());
      }
    }
  }

  /**
   * Does this policy data store support the save as feature
   * @return true if policy supports the save as feature
   */
  @Override
  public boolean supportsSaveAs() {
    return (false);
  }

  /**
   * Does this policy data store support an open for a new policy after a save as feature
   * @return true if new policy
   */
  @Override
  public boolean setNewPolicyFromSaveAs() {
    return (supportsSaveAs());
  }

  /**
   * Will this policy data store always force save as on a save. For example, if the policy to be saved is from an editor window &
   * cannot be linked to a particular source where it has been saved to previously.
   * 
   * @return true if save as is always forced on a save
   */
  @Override
  public boolean shouldForceSaveAs() {
    return (false);
  }

  /**
   * Method to save policy to the server
   * @param policy the policy
   * @return true if the save was successful
   */
  @Override
  public boolean savePolicy(Policy policy) {
    // Any non-OK reply or I/O failure yields false; error dialogs for exceptions appear only when
    // the parent is an AbstractCpeApplet.
    boolean saved = true;

    // create a data stream to dump to the server
    try {
      String responseMessage = writeToServer(policy);

      // The constant is the receiver, so a null reply (empty response body) counts as a failure
      // rather than throwing.
      if (!SERVER_RESPONSE_OK.equalsIgnoreCase(responseMessage)) {
        // This flag was set inside writeToServer by getReturnCode, so the dialog appears only when
        // the saveComplete callback did not deliver the reply.
        if (shouldCpeShowMessages) {
          showServerError(responseMessage);
        }

        saved = false;
      }
    } catch (MalformedURLException mfe) {
      // MalformedURLException is a subclass of IOException, so this catch must stay before the
      // IOException one.
      if (parent instanceof AbstractCpeApplet) {
        ((AbstractCpeApplet) parent).showSaveError(mfe, "UI.SavePolicy.BadOutputUrlText", getOutputUrl());
      }

      saved = false;
    } catch (IOException ioe) {
      if (parent instanceof AbstractCpeApplet) {
        ((AbstractCpeApplet) parent).showSaveError(ioe, "UI.SavePolicy.IOExceptionText", getOutputUrl());
      }

      saved = false;
    }

    return (saved);
  }

  /**
   * Method to write to the server
   * 
   * @param policy The policy to be written (may be null if the output is composed of other objects)
   * @return a REST message if any returned
   * @throws MalformedURLException
   * @throws IOException
   */
  protected String writeToServer(Policy policy) throws MalformedURLException, IOException {
    // Order matters: the connection is opened, the whole body is written and the streams are
    // closed before the reply is read.
    doInitOutput();

    try {
      writeOutput(policy);
    } finally {
      doCloseOutput();
    }

    return (getReturnCode());
  }

  /**
   * Method that writes to the server, note, the writer streams are already open
   * 
   * @param policy The policy to be written (may be null if the output is composed of other objects)
   * @throws IOException
   */
  protected void writeOutput(Policy policy) throws IOException {
    // write the params to the stream
    String output = getOutputParameters(policy);
    int contentIndex = output.length();
    getStreamWriter().write(output, 0, contentIndex);
    getStreamWriter().flush();

    // now finally write the header and the policy to the stream
    // encode the xmlString in UTF-8
    String xmlString = URLEncoder.encode(policy.getXml(), "UTF-8");
    writePolicyWithHeader(xmlString, getStreamWriter());
    getStreamWriter().flush();
  }

  /**
   * Method to return the stream writer
   * 
   * @return the stream writer
   */
  protected OutputStreamWriter getStreamWriter() {
    return (streamWriter);
  }

  /**
   * Method to return the url connection
   * 
   * @return the url connection
   */
  protected URLConnection getUrlConnection() {
    return (urlConnection);
  }

  /**
   * Template method to encapsulate opening output
   * 
   * @throws IOException
   */
  public void initOutput() throws IOException {
    // do nothing
  }

  /**
   * Method to open a connection to the remote resource prior to writing to it
   * 
   * @throws IOException
   * @throws MalformedURLException
   */
  protected void doInitOutput() throws IOException {
    // setDoOutput must be called before getOutputStream; for an HTTP URL this turns the request
    // into a POST.
    urlConnection = new URL(getOutputUrl()).openConnection();
    urlConnection.setDoOutput(true);
    bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());
    // The writer uses UTF-8, matching the charset given to URLEncoder.
    streamWriter = new OutputStreamWriter(bufferedOutputStream, "UTF-8");
  }

  /**
   * Template method to encapsulate output closing
   * 
   * @return true if output was closed
   * @throws IOException
   */
  public boolean closeOutput() throws IOException {
    // Nothing is closed here; the streams are only closed by doCloseOutput.
    return (true);
  }

  /**
   * Method to close the stream writers
   * 
   * @throws IOException
   */
  protected void doCloseOutput() throws IOException {
    // flush any data
    getStreamWriter().flush();

    // close the streams
    streamWriter.close();
    bufferedOutputStream.close();
  }

  /**
   * Method to return some output parameters
   * 
   * @param policy The policy to be written (may be null if the output is composed of other objects)
   * @return the output parameters as a String
   */
  protected String getOutputParameters(Policy policy) {
    String output = "";

    // output namespace & schema version
    if (startupParameters.getOutputUrl() == null) {
      // Namespace and schemaVersion are sent only when no absolute output URL is configured, for
      // example "Namespace=<uri>&schemaVersion=<v>&timestamp=<ts>&content=".
      output = POST_NAMESPACE + "=" + policy.getNamespace().getURI();
      output += ("&" + POST_SCHEMAVERSION + "=" + policy.getSchemaVersion());
      output += "&";
    }

    output += (POST_TIMESTAMP + "=" + getTimeStamp() + "&");

    // content= must stay last, because the encoded header and policy are written directly after
    // it.
    output += (POST_CONTENT + "=");

    return (output);
  }

  /**
   * Method to return a formatted time stamp
   * @return a formatted time stamp
   */
  protected String getTimeStamp() {
    return (new SimpleDateFormat("yyyy.MM.dd|HH:mm:ss:S|z").format(new Date(System.currentTimeMillis())));
  }

  /**
   * Method to return a return code from the server
   * @return a return code from the server
   * @throws IOException
   */
  protected String getReturnCode() throws IOException {
    // Only the first line of the reply is the return code; it is null when the body is empty.
    String returnCode = "";
    BufferedReader bufferedReader = null;
    try {
      // get a reader from the url connection
      bufferedReader = new BufferedReader(new InputStreamReader(getUrlConnection().getInputStream(), "UTF-8"));
      // now read in the data from the URL
      returnCode = bufferedReader.readLine();
    } finally {
      try {
        // when finished pass the server's messages on to the browser
        shouldCpeShowMessages = !sendServerMessagesToBrowser(returnCode, bufferedReader);
      } finally {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      }
    }

    return (returnCode);
  }

  /**
   * Method to return the policy header
   * 
   * @return the policy header string, URL encoded
   */
  protected String getHeader() {
    try {
      // Encoded to match the URL-encoded policy that follows it in the content field.
      return (URLEncoder.encode(super.getHeader(), "UTF-8"));
    } catch (UnsupportedEncodingException use) {
      return (super.getHeader()); // should never happen!
    }
  }

  /**
   * Returns the output url to write the policy data to
   * 
   * @return the output url
   */
  public String getOutputUrl() {
    // A relative output URL takes precedence over the absolute one.
    String outputUrl = startupParameters.getRelativeOutputUrl();
    if (outputUrl == null) {
      outputUrl = startupParameters.getOutputUrl();
    }

    return outputUrl;
  }

  /**
   * Method to send the server's messages to the browser
   * @param returnCode The return code or string from the server
   * @param bufferedReader The reader of an opened url connection where messages may be read from
   * @return true if the saveComplete javascript callback was called successfully
   */
  private boolean sendServerMessagesToBrowser(String returnCode, BufferedReader bufferedReader) throws IOException {
    // Outside a running applet this returns false, so the caller falls back to the dialog.
    if (CpeAppletUtils.isAppletRunning()) {
      // attempt to grab the full text of the (hopefully) error message from the server
      String payload = returnCode;
      try {
        // The reader is drained here even when the first line was OK.
        String returnMessage = getFullMessage(bufferedReader);

        // The payload is the first line followed by the remaining lines, so "ERROR" then "a" and
        // "b" gives "ERROR\na\nb".
        payload += returnMessage;
      } finally {
        // if the parent is an applet, fire a browser javascript event carrying the message
        if (parent instanceof Applet) {
          // Because the return is in a finally block, an applet parent always gets the callback,
          // and any IOException from reading the rest of the reply is discarded.
          Applet parentApplet = (Applet) parent;

          // now attempt to send to the browser
          return JavascriptUtils.callJavascriptMethodSansLogging(parentApplet, SAVE_COMPLETE_CALLBACK_METHOD, new String[] { payload });
        }
      }
    }

    return (false);
  }

  /**
   * Method to return a complete full message from the server
   * @param bufferedReader The reader of an opened url connection where the message(s) may be read from
   * @return the full message from the server
   */
  private String getFullMessage(BufferedReader bufferedReader) throws IOException {
    // This reads to end of stream and puts "\n" before each line, so the result is either empty or
    // starts with a newline.
    String returnMessage = "";

    String nextString = bufferedReader.readLine();
    while (nextString != null) {
      returnMessage += ("\n" + nextString);

      nextString = bufferedReader.readLine();
    }

    return (returnMessage);
  }

  /**
   * Method to show server error messages
   * @param responseMessage the response message
   */
  private void showServerError(String responseMessage) {
    ThreeTabbedExceptionDialog.showDialog(parent, I18n.getEx("UI.SavePolicy.ErrorTitle"), responseMessage, I18n.getEx(
        "UI.SavePolicy.ServerError", getOutputUrl()), new Exception());
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return (policyUrl != null ? policyUrl.getPath() : "");
  }
}
