package net.talvomex.cpe;

import jargs.gnu.CmdLineParser;

import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import net.talvomex.cpe.schema.ResourceLoadingException;

import org.apache.log4j.Logger;

/**
 * CommandLineStartupParameters.java
 * <p/>
 * Reads and provides accessors to the command-line arguments.
 */
public class CommandLineStartupParameters implements StartupParameters {
  /**
   * Defaults are relative paths, used when -c or -o is not given.
   */
  private static final String CML_SCHEMA_REPOSITORY = "SchemaDev/cml/schemas";
  private static final String CML_POLICY_REPOSITORY = "SchemaDev/CpeExamples";

  /**
   * Default for -s. It is also what PluginSupport receives when -s is absent.
   */
  private static final String SUPPORT_FILES_DIR = "SupportFiles";
  private static final String TABBED_NAVIGATION_LOCATION_DEFAULT = "TOP";

  /**
   * Separator between key=value pairs in the -y value, for example "a=1|b=2".
   */
  public static final String SYSTEM_PROPERTIES_SEPERATOR = "|";
  /**
   * Each pair is split at its first occurrence of this string.
   */
  public static final String SYSTEM_PROPERTIES_EQUALS = "=";

  private String cmlRepository;
  private String policyRepository;
  private String policyFile;
  private String policyProxyFile;
  private String outputUrl;
  private String relativeOutputUrl;
  private boolean singlePostSave;
  private String supportFileOutputUrl;
  private String supportFiles;
  private boolean devMode;
  private String tabbedNavigationLocation;
  private boolean prohibitSaveAs;
  private boolean prohibitSaveInvalid;
  private String lookAndFeel;
  private String theme;
  private boolean debugLogging;
  /**
   * The raw -y string. It is applied to the system properties during init and kept for toString
   * and clone.
   */
  private String systemProperties;
  private boolean disableConfig;
  private boolean readOnly;

  /**  Policy file args after all switches are removed */
  protected String[] policyFileArgs;

  /**
   * Constructor for CPE app startup
   *
   * @param args
   */
  public CommandLineStartupParameters(final String[] args) {
    init(args);
  }

  /**
   * Constructor for applet startup
   */
  public CommandLineStartupParameters() {
  }

  /**
   * Reads the given command line args into this object.
   */
  protected void init(final String[] args) {
    // Each option has a short and a long form. Values are read back through the Option handles
    // kept below.
    final CmdLineParser parser = new CmdLineParser();
    parser.addStringOption('r', "cpeRoot");
    final CmdLineParser.Option cmlRepositoryOption = parser.addStringOption('c', "cmlRepository");
    final CmdLineParser.Option policyRepositoryOption = parser.addStringOption('o', "policyRepository");
    final CmdLineParser.Option policyProxyFileOption = parser.addStringOption('x', "policyProxyFile");
    final CmdLineParser.Option helpOption = parser.addBooleanOption('h', "help");
    final CmdLineParser.Option developmentOption = parser.addBooleanOption('d', "development");
    final CmdLineParser.Option outputUrlOption = parser.addStringOption('u', "outputUrl");
    final CmdLineParser.Option relativeOutputUrlOption = parser.addStringOption('a', "relativeOutputUrl");
    final CmdLineParser.Option supportFileOutputUrlOption = parser.addStringOption('f', "supportFileOutputUrl");
    final CmdLineParser.Option supportFilesOption = parser.addStringOption('s', "supportFiles");
    final CmdLineParser.Option tabbedNavigationOption = parser.addStringOption('t', "tabbedNavigation");
    final CmdLineParser.Option prohibitSaveAsOption = parser.addBooleanOption('p', "prohibitSaveAs");
    final CmdLineParser.Option prohibitSaveInvalidOption = parser.addBooleanOption('i', "prohibitSaveInvalid");
    final CmdLineParser.Option lookAndFeelOption = parser.addStringOption('l', "lookAndFeel");
    final CmdLineParser.Option themeOption = parser.addStringOption('e', "theme");
    final CmdLineParser.Option debugOption = parser.addBooleanOption('g', "debug");
    final CmdLineParser.Option systemPropertiesOption = parser.addStringOption('y', "systemProperties");
    final CmdLineParser.Option disableConfigOption = parser.addBooleanOption('b', "disableConfig");
    final CmdLineParser.Option singlePostSaveOption = parser.addBooleanOption('n', "singlePostSave");
    final CmdLineParser.Option readOnlyOption = parser.addBooleanOption('r', "readOnly");

    // An illegal value ends startup. An unknown option is only logged, and init goes on with
    // whatever the parser holds.
    try {
      parser.parse(args);
    }
    catch (CmdLineParser.IllegalOptionValueException e) {
      logException(e);
      // printUsageAndExit never returns normally: after the dialog it throws ShutdownNowException.
      printUsageAndExit();
    }
    catch (CmdLineParser.UnknownOptionException e) {
      // Unknown options are logged but not fatal
      logException(e);
    }

    // Checked before any field is set, so --help leaves this object unpopulated.
    if (parser.getOptionValue(helpOption) == Boolean.TRUE) {
      printUsageAndExit();
    }

    // A boolean switch is true only when given. An absent switch leaves getOptionValue null, which
    // compares false.
    devMode = (parser.getOptionValue(developmentOption) == Boolean.TRUE);
    debugLogging = (parser.getOptionValue(debugOption) == Boolean.TRUE);

    cmlRepository = getStringArg(parser, cmlRepositoryOption, CML_SCHEMA_REPOSITORY);
    policyRepository = getStringArg(parser, policyRepositoryOption, CML_POLICY_REPOSITORY);
    policyProxyFile = getStringArg(parser, policyProxyFileOption, null);

    outputUrl = getStringArg(parser, outputUrlOption, null);
    relativeOutputUrl = getStringArg(parser, relativeOutputUrlOption, null);

    singlePostSave = (parser.getOptionValue(singlePostSaveOption) == Boolean.TRUE);

    supportFileOutputUrl = getStringArg(parser, supportFileOutputUrlOption, null);

    supportFiles = getStringArg(parser, supportFilesOption, SUPPORT_FILES_DIR);

    lookAndFeel = getStringArg(parser, lookAndFeelOption, null);

    theme = getStringArg(parser, themeOption, null);

    systemProperties = getStringArg(parser, systemPropertiesOption, null);

    prohibitSaveAs = (parser.getOptionValue(prohibitSaveAsOption) == Boolean.TRUE);

    prohibitSaveInvalid = (parser.getOptionValue(prohibitSaveInvalidOption) == Boolean.TRUE);

    disableConfig = (parser.getOptionValue(disableConfigOption) == Boolean.TRUE);

    readOnly = (parser.getOptionValue(readOnlyOption) == Boolean.TRUE);

    // Assigned only when -t is given. Otherwise the field stays null.
    tabbedNavigationLocation = getStringArg(parser, tabbedNavigationOption, null);

    // These are the positional args left after the switches. The first is the policy file and the
    // second is used by cloneForDiff. With none left, policyFile is null.
    policyFileArgs = parser.getRemainingArgs();
    if ((policyFileArgs != null) && policyFileArgs.length > 0) {
      policyFile = policyFileArgs[0];
    }
    else {
      policyFile = null;
    }

    // Runs after every field is set. An exception from System.setProperty propagates out of init.
    setSystemProperties();

    // PluginSupport gets the resolved values, so the defaults above apply when -s or -c is absent.
    PluginSupport.setSupportFilesDir(supportFiles);
    PluginSupport.setCmlRepositoryDir(cmlRepository);
  }

  /**
   * Logs the exception message as fatal.
   *
   * @param e the exception
   */
  private void logException(final Exception e) {
    // Only the message is logged, not the stack trace.
    Logger.getLogger("net.talvomex.cpe").fatal(e.getMessage());
  }

  /**
   * Returns the string representation of this object.
   *
   * @return toString
   */
  public String toString() {
    // Fields are joined with " | ". logParameters logs this string at info level.
    final StringBuffer out = new StringBuffer();
    return out.append("cmlRepository=").append(cmlRepository).append(" | ")
        .append("policyRepository=").append(policyRepository).append(" | ")
        .append("policyFile=").append(policyFile).append(" | ")
        .append("policyProxyFile=").append(policyProxyFile).append(" | ")
        .append("outputUrl=").append(outputUrl).append(" | ")
        .append("relativeOutputUrl=").append(relativeOutputUrl).append(" | ")
        .append("singlePostSave=").append(singlePostSave).append(" | ")
        .append("supportFiles=").append(supportFiles).append(" | ")
        .append("supportFileOutputUrl=").append(supportFileOutputUrl).append(" | ")
        .append("development=").append(devMode).append(" | ")
        .append("tabbedNavigation=").append(tabbedNavigationLocation).append(" | ")
        .append("theme=").append(theme).append(" | ")
        .append("lookAndFeel=").append(lookAndFeel).append(" | ")
        .append("systemProperties=").append(systemProperties).append(" | ")
        .append("prohibitSaveAs=").append(prohibitSaveAs).append(" | ")
        .append("prohibitSaveInvalid=").append(prohibitSaveInvalid).append(" | ")
        .append("readOnly=").append(readOnly).append(" | ")
        .append("disableConfig=").append(disableConfig)
        .toString();
  }

  /**
   * Writes the startup parameters to the logger.
   */
  public void logParameters() {
    Logger.getLogger(CommandLineStartupParameters.class).info(toString());
  }

  /**
   * @param parser The command line parser object.
   * @param option The option corresponding to the argument.
   * @param dflt   The default value to be returned.
   * @return The string corresponding to that argument.
   */
  private String getStringArg(final CmdLineParser parser, final CmdLineParser.Option option, final String dflt) {
    // The parser hands a value out once, so it is read once: its toString when the option was
    // given, otherwise dflt, which may be null.
    Object value = parser.getOptionValue(option);
    return value == null ? dflt : value.toString();
  }

  /**
   * @param parser The command line parser object.
   * @param option The option corresponding to the argument.
   * @return boolean indicating whether the command line argument existed
   */
  private boolean isOptionGiven(final CmdLineParser parser, final CmdLineParser.Option option) {
    // True when the parser holds a value for the option, meaning it appeared on the command line.
    return parser.getOptionValue(option) != null;
  }

  /**
   * Prints command line usage.
   */
  private static void printUsageAndExit() {
    String usage = "Usage: java -jar CPE.jar [options] policyFile\n"
        + "-c, --cmlRepository <CML schema repository>      The 'schemas' directory\n"
        + "-o, --policyRepository <CML policy repository>   The 'policies' directory\n"
        + "-x, --policyProxyFile <proxy filename>           A file proxy for use when i18n filenames cannot pass thru the OS\n"
        + "-h, --help                                       This message\n"
        + "-d, --development                                Development Mode\n"
        + "-g, --debug                                      Enable debug logging\n"
        + "-u, --outputUrl <URL>                            URL/script to invoke on save\n"
        + "-a, --relativeOutputUrl <URL>                    Relative URL/script to invoke on save\n"
        + "-n, --singlePostSave                             Use a single post when saving multiple policies in applets\n"
        + "-s, --supportFiles\t<SupportFiles directories>\t  The 'SupportFiles' directories separated by |\n"
        + "-f, --supportFileOutputUrl\t<URL>\t\t\t\t  Url to invoke on save. Only CPE-editable support documents"
        + " that have been changed will be saved. The full URL will consist of this value and the filename, as defined"
        + " in the schema, of the support document.\n"
        + "-t, --tabbedNavigation TOP|BOTTOM|LEFT|RIGHT     Use a tabbed navigation panel with specified location\n"
        + "-p, --prohibitSaveAs                             Prohibit SaveAs functionality\n"
        + "-i, --prohibitSaveInvalid                        Prohibit Invalid documents from being saved\n"
        + "-r, --readOnly                                   ReadOnly mode allows viewing of content but not changing\n"
        + "-l, --lookAndFeel <classname>                    Load look and feel\n"
        + "-e, --theme <classname>                          Optional theme to use for a look"
        + " and feel, needs to be used w/ -l or --lookAndFeel\n"
        + "-y, --systemProperties <key='value',...>         properties to be added to the Java system properties\n"
        + "-b, --disableConfig                              Disable writing out config data to the console\n\n"
        + "cmlRepository should specify the path up to the cml folder in the cmlRepository.  Example: -c C:\\cpe\\SchemaDev\\cml\\schemas\\\n"
        + "outputUrl and relativeOutputUrl are only supported with a UrlResourceLoadingStrategy.\n";

    // Modal, so it blocks until dismissed. A null parent makes JOptionPane use a default frame.
    JOptionPane.showMessageDialog(null, usage, "Bad parameter", JOptionPane.ERROR_MESSAGE);

    // This unwinds the caller, so neither init nor the constructor completes.
    throw new ShutdownNowException();
  }

  /**
   * Provides access to the cmlRepository value set by the command line.
   *
   * @return Command line cmlRepository.
   */
  public String getCmlRepository() {
    return cmlRepository;
  }

  /**
   * Provides access to the command line devMode.
   *
   * @return Command line devMode.
   */
  public boolean isDevMode() {
    return devMode;
  }

  /**
   * Provides access to the command line outputUrl.
   *
   * @return Command line outputUrl.
   */
  public String getOutputUrl() {
    return outputUrl;
  }

  /**
   * Provides access to the command line relativeOutputUrl.
   *
   * @return Command line relativeOutputUrl.
   */
  public String getRelativeOutputUrl() {
    return relativeOutputUrl;
  }

  /**
   * Provides access to the command line supportFileOutputUrl.
   *
   * @return Command line supportFileOutputUrl.
   */
  public String getSupportFileOutputUrl() {
    return supportFileOutputUrl;
  }

  /**
   * Provides access to the command line policyFile.
   *
   * @return Command line policyFile.
   */
  public String getPolicyFile() {
    return policyFile;
  }

  /**
   * Provides access to the command line policyProxyFile.
   *
   * @return Command line policyProxyFile.
   */
  public String getPolicyProxyFile() {
    return policyProxyFile;
  }

  /**
   * Provides access to the command line supportFiles.
   *
   * @return Command line supportFiles.
   */
  public String getSupportFiles() {
    return supportFiles;
  }

  /**
   * Provides access to the command line tabbedNavigationLocation.
   *
   * @return Command line tabbedNavigationLocation.
   */
  public String getTabbedNavigationLocation() {
    return tabbedNavigationLocation;
  }

  /**
   * Provides access to the command line lookAndFeel.
   *
   * @return Command line lookAndFeel.
   */
  public String getLookAndFeel() {
    return lookAndFeel;
  }

  public String getTheme() {
    return theme;
  }

  public String getPolicyRepository() {
    return policyRepository;
  }

  /**
   * @return debugLogging
   */
  public boolean isDebugLoggingOn() {
    return debugLogging;
  }

  /**
   * @return prohibitSaveInvalid
   */
  public boolean getProhibitSaveInvalid() {
    return prohibitSaveInvalid;
  }

  /**
   * Accessor for the disableConfig flag
   *
   * @return the flag inicating disable config data output
   */
  public boolean getDisableConfig() {
    return disableConfig;
  }

  /**
   * Returns readOnly flag.
   *
   * @return readOnly.
   */
  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isSinglePostSave() {
    return singlePostSave;
  }

  /**
   * Clone this CmdLineStartupParams object
   *
   * @return the clone
   */
  public Object clone() {
    // The no-arg constructor skips init: no parsing, no system properties set again, no
    // PluginSupport calls.
    CommandLineStartupParameters newCSP = new CommandLineStartupParameters();

    newCSP.cmlRepository = this.getCmlRepository();
    newCSP.policyRepository = this.getPolicyRepository();
    newCSP.policyFile = this.getPolicyFile();
    newCSP.policyProxyFile = this.getPolicyProxyFile();
    newCSP.outputUrl = this.getOutputUrl();
    newCSP.relativeOutputUrl = this.getRelativeOutputUrl();
    newCSP.singlePostSave = this.isSinglePostSave();
    newCSP.supportFileOutputUrl = this.getSupportFileOutputUrl();
    newCSP.supportFiles = this.getSupportFiles();
    newCSP.devMode = this.isDevMode();
    newCSP.tabbedNavigationLocation = this.getTabbedNavigationLocation();
    newCSP.prohibitSaveAs = this.getProhibitSaveAs();
    newCSP.prohibitSaveInvalid = this.getProhibitSaveInvalid();
    newCSP.lookAndFeel = this.getLookAndFeel();
    newCSP.theme = this.getTheme();
    newCSP.debugLogging = this.isDebugLoggingOn();
    // There is no getter for systemProperties, so the field is read directly.
    newCSP.systemProperties = this.systemProperties;
    newCSP.disableConfig = this.getDisableConfig();
    // policyFileArgs is not copied, so a clone returns null from getPolicyFileArgs and its
    // cloneForDiff throws.
    newCSP.readOnly = this.isReadOnly();
    
    return newCSP;
  }

  /**
   * Clone this CmdLineStartupParams object for diff panel
   *
   * @return the clone with the second parameter from the policyFileArgs if present.
   */
  public CommandLineStartupParameters cloneForDiff() throws ResourceLoadingException {
    // Needs at least two positional args. For example, "a.xml b.xml" gives a clone whose policy
    // file is b.xml.
    if ((policyFileArgs != null) && (policyFileArgs.length > 1)) {
      String diffPolicyFile = policyFileArgs[1];

      CommandLineStartupParameters newCSP = (CommandLineStartupParameters) clone();
      newCSP.setPolicyFile(diffPolicyFile);

      return newCSP;
    }
    else {
      // Thrown when fewer than two policy files were given.
      throw new ResourceLoadingException("Diff", "broken");
    }
  }

  /**
   * @return prohibitSaveAs
   */
  public boolean getProhibitSaveAs() {
    return prohibitSaveAs;
  }

  public void setPolicyFile(final String file) {
    policyFile = file;
  }

  public void setTabbedNavigation(final String location) {
    // Both null and "" mean no tabbed navigation location.
    if ((location == null) || location.equals("")) {
      tabbedNavigationLocation = null;
    }
    else {
      tabbedNavigationLocation = location;
    }
  }

  public void setReadOnly(final boolean readOnly) {
    this.readOnly = readOnly;
  }

  private void setSystemProperties() {
    // Nothing to apply when -y was not given.
    if (systemProperties == null) {
      return;
    }
    // Example: "a=1|b=x=y" sets a to "1" and b to "x=y". A token without "=" is ignored.
    final StringTokenizer tokenizer = new StringTokenizer(systemProperties, SYSTEM_PROPERTIES_SEPERATOR);
    while (tokenizer.hasMoreTokens()) {
      final String property = tokenizer.nextToken();
      // Split at the first "=", so values may contain "=". A token that starts with "=" gives an
      // empty key, which System.setProperty rejects with IllegalArgumentException.
      final int i = property.indexOf(SYSTEM_PROPERTIES_EQUALS);
      if (i > -1) {
        System.setProperty(property.substring(0, i), property.substring(i + 1));
      }
    }
  }

  /**
   * Accessor to policyFileArgs array
   *
   * @return arg array
   */
  public String[] getPolicyFileArgs() {
    // Returns the internal array itself, so changes made by callers are visible here.
    return policyFileArgs;
  }
}
