/*
 * Starts the editor. main hands off to startCpe, which signals start to ShutdownManager, reads
 * command-line parameters, sets up logging and look and feel, and shows a CpeFrame. It then builds
 * file-backed policy, schema and support-document stores, wraps them in a ResourceLoader and
 * passes that to the frame. Every failure is caught at this top level and goes through
 * closeFrameAndShutdown, which disposes the frame and exits with 1. All but a shutdown request are
 * first logged as fatal and shown in a three-tab dialog. primeCpe builds a frame from an in-memory
 * policy and schema and then discards it.
 */
package net.talvomex.cpe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.RawSchemaInfo;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Controls program launching.
 */
public class CpeMain {
    /**
     * Shared by startCpe and closeFrameAndShutdown: reset to 0 when a start begins and set to 1 by
     * closeFrameAndShutdown, then returned by startCpe.
     */
    private static int retCode;
    
    
    /**
     * Program launch point.
     *
     *  @param args {@link java.lang.String} array
     */
    public static void main(final String[] args) throws Exception {
    	// The return code from startCpe is discarded here.
    	startCpe(args);
    }
    
    /**
     * Returns 0 when the frame initializes, or 1 when any caught failure has gone through
     * closeFrameAndShutdown.
     */
    public static int startCpe(String[] args) throws Exception{
        CpeFrame f = null;
        try {
            ShutdownManager.signalStart();
            // The field is static, so a 1 left by an earlier failed start would otherwise carry
            // over into this call.
            retCode = 0;
            CommandLineStartupParameters p = new CommandLineStartupParameters(args);
            // The logger is initialized before logParameters so the parameters are logged at the
            // chosen debug level.
            CpeLogger.initLogger(p.isDebugLoggingOn());
            p.logParameters();
            // Set before the frame is constructed so its components are created under this look
            // and feel.
            SwingUtils.setLookAndFeel(p);
            f = new CpeFrame();
            // The frame exists before the data stores are built, so it can be passed to
            // FilePolicyDataStore and later serve as owner of any failure dialog.
            f.setVisible(true);
            FilePolicyDataStore pds =
                new FilePolicyDataStore(f, p);
            FileSchemaDataStore sds =
                new FileSchemaDataStore(p);
            FileSupportDocumentDataStore sdds =
                new FileSupportDocumentDataStore(p);
            ResourceLoader resource =
                new ResourceLoader(pds, sds, sdds, p);
            f.initFrame(resource);
        
        // "Programmer exceptions" are all caught, even runtime, cause this class is the top-level
        // handler for everything CPE does.  Most of these should have been caught much
        // earlier and annotated/reported, since they represent a programming issue, not
        // an issue with user input.
        
        } catch (ShutdownNowException snEx) {
            // A requested shutdown is not treated as an error: nothing is logged or shown, but the
            // return code still becomes 1.
            closeFrameAndShutdown(f);
        
        // Critical load time issues - these are really all a matter of user input
        } catch (ResourceLoadingException rlEx) {
            // The detail text is built once from the failing resource's name and used both in the
            // log and in the dialog's detail tab.
            String detailMsg = I18n.getEx("UI.ResourceLoadingException.detailMsg",
                rlEx.resourceName);
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, detailMsg, rlEx);
            ThreeTabbedExceptionDialog.showDialog(f, I18n.getEx("UI.ResourceLoadingException.title"),
                I18n.getEx("UI.ResourceLoadingException.userMsgFatal"), detailMsg, rlEx);
            closeFrameAndShutdown(f);
        } catch (InvalidSchemaException isEx) {
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, isEx.getDetails(), isEx);
            ThreeTabbedExceptionDialog.showDialog(f, I18n.getEx("UI.InvalidSchema.title"),
                I18n.getEx("UI.InvalidSchema.text"), isEx.getDetails(), isEx);
            closeFrameAndShutdown(f);
            
        // Critical / Non-recoverable runtime issues
        } catch (OutOfMemoryError oomErr) {
            // This catch must come before the Throwable catch, which would otherwise make it
            // unreachable; no detail text is given, only the error itself.
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, "", oomErr);
            ThreeTabbedExceptionDialog.showDialog(f, I18n.getEx("UI.OutOfMemoryError.title"),
                I18n.getEx("UI.OutOfMemoryError.text"), null, oomErr);
            closeFrameAndShutdown(f);
        } catch (Throwable t) {
            // Any other failure, including runtime exceptions from programming errors, ends here.
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, "", t);
            ThreeTabbedExceptionDialog.showDialog(f, I18n.getEx("UI.UnrecoverableError.title"),
                I18n.getEx("UI.UnrecoverableError.text"), null, t);
            closeFrameAndShutdown(f);
        }
        return retCode;
    }
    
    
    /**
     * f is null when the failure happens before the frame is constructed, for example while
     * reading parameters or setting up the logger.
     */
    private static void closeFrameAndShutdown(final CpeFrame f) {
        if (f != null) {
            f.dispose();
        }
        retCode = 1;
        // retCode is set first so that startCpe returns 1 if exit returns control.
        ShutdownManager.exit(1);
    }

    
    /**
     * Performs "priming" of the CPE by instantiating it to an almost operational
     * state, and then throwing it away.  This allows all the resources used by
     * the CPE to be pre-loaded into the VM cache, so when the CPE actually
     * launches it will be substantially faster.
     * 
     *  @throws net.talvomex.cpe.schema.ResourceLoadingException
     *      typically shouldn't be seen, but you never know, do you?
     */
    public static void primeCpe() throws ResourceLoadingException {
        CpeFrame cpeFrame = new CpeFrame();
        // The root element and its foo attribute match the Policy type declared in the schema that
        // loadSchema returns.
        final String tinyPolicy =
            "<policy xmlns='http://www.talvomex.net/cml/dummy' foo='bar'/>";
        final InputStream tinyPolicyStream =
            new ByteArrayInputStream(tinyPolicy.getBytes());
        // The anonymous loader returns relative paths unchanged, parses repository and help paths
        // directly as URLs, keeps dev mode off and does not allow saving invalid documents.
        final AbstractResourceLoader resource = new AbstractResourceLoader(
                new TestPolicyDataStore(tinyPolicyStream, null),
                new NullSchemaDataStore(),
                new NullSupportDocumentDataStore()         ) {

            @Override
            public String convertRelativeToUrl(String relative) {
                return relative;
            }

            @Override
            public ResourceLoaderMemento[] getStartingSchemas()
            throws ResourceLoadingException {
                // Exactly one starting schema; loadSchema ignores the null namespace, location and
                // memento.
                return new ResourceLoaderMemento[] { loadSchema(null, null, null) };
            }

            @Override
            public ResourceLoaderMemento loadSchema(String schemaNamespace,
                                             String schemaDocumentLocation, ResourceLoaderMemento oldMemento)
                                    throws ResourceLoadingException {
                // A fresh stream each time, since reading consumes it
                final RawSchemaInfo tinySchema = new RawSchemaInfo(
                    new ByteArrayInputStream((
                        "<schema xmlns='http://www.w3.org/2001/XMLSchema'"
                        + "    xmlns:cml='http://www.talvomex.net/cml'"
                        + "    xmlns:cpe='http://www.talvomex.net/cml/cpe'"
                        + "    xmlns:dummy='http://www.talvomex.net/cml/dummy'"
                        + "    targetNamespace='http://www.talvomex.net/cml/dummy'>"
                        + "    <element name='policy' type='dummy:Policy'/>"
                        + "    <complexType name='Policy'><attribute name='foo' type='normalizedString'/></complexType>"
                        + "</schema>").getBytes()),
                    null, null, null);
                return new ResourceLoaderMemento(tinySchema, null);
            }

            @Override
            public URL prependRepositoryPath(String relative)
                                             throws MalformedURLException {
                // Throws MalformedURLException for a string without a protocol, because no base
                // path is prepended.
                return new URL(relative);
            }

            @Override
            public URL prependPathForHelp(String relative)
                                             throws MalformedURLException {
                return prependRepositoryPath(relative);
            }
            
            @Override
            public boolean isDevMode() {
            	return false;
            }

            @Override
            public String getTabbedNavigationLocation() {
            	return null;
            }

            @Override
            public boolean supportSaveInvalid() {
                return false;
            }
            
            @Override
            public StartupParameters getStartupParameters() {
                // A new object on each call, carrying the same dev-mode flag, which is false.
                return new TestStartupParameters(isDevMode());
            }
        };
        // The frame is initialized fully but never made visible, then disposed at once.
        cpeFrame.initFrame(resource);
        cpeFrame.dispose();
    }
}
