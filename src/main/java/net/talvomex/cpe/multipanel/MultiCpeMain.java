/*
 * Starts the multi-panel editor as a standalone application and turns any startup failure into a
 * logged fatal error, an error dialog and a process exit. main delegates to startCpe, which parses
 * the command line, configures logging and the look and feel, shows a MultiCpeFrame and hands it a
 * ResourceLoader built from file-backed policy, schema and support-document stores. primeCpe runs
 * the same frame initialization once against an in-memory policy and schema, then disposes the
 * frame.
 */
package net.talvomex.cpe.multipanel;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpeLogger;
import net.talvomex.cpe.FilePolicyDataStore;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.FileSupportDocumentDataStore;
import net.talvomex.cpe.I18n;
import net.talvomex.cpe.NullSchemaDataStore;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.ResourceLoaderMemento;
import net.talvomex.cpe.ShutdownManager;
import net.talvomex.cpe.ShutdownNowException;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.TestPolicyDataStore;
import net.talvomex.cpe.TestStartupParameters;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.RawSchemaInfo;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MultiCpeMain {
    /**
     * The specific exception types are caught before Throwable, which takes everything else,
     * including errors other than OutOfMemoryError. Every handler ends in closeFrameAndShutdown,
     * so any startup failure exits with status 1.
     */
    public static void main(String[] args) throws Exception {
        MultiCpeFrame frame = null;
        try {
            frame = startCpe(args);
        } catch (ShutdownNowException snoe) {
            closeFrameAndShutdown(frame);
        } catch (ResourceLoadingException rle) {
            // The detail message names the resource that failed to load and serves both the log
            // entry and the dialog's detail text.
            String msg = I18n.getEx("UI.ResourceLoadingException.detailMsg", rle.resourceName);
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, msg, rle);
            ThreeTabbedExceptionDialog.showDialog(frame,
                    I18n.getEx("UI.ResourceLoadingException.title"),
                    I18n.getEx("UI.ResourceLoadingException.userMsgFatal"),
                    msg, rle);
            closeFrameAndShutdown(frame);
        } catch (InvalidSchemaException ise) {
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, ise.getDetails(), ise);
            ThreeTabbedExceptionDialog.showDialog(frame,
                    I18n.getEx("UI.InvalidSchema.title"),
                    I18n.getEx("UI.InvalidSchema.text"),
                    ise.getDetails(), ise);
            closeFrameAndShutdown(frame);
        } catch (OutOfMemoryError oome) {
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, "", oome);
            ThreeTabbedExceptionDialog.showDialog(frame,
                    I18n.getEx("UI.OutOfMemoryError.title"),
                    I18n.getEx("UI.OutOfMemoryError.text"), null, oome);
            closeFrameAndShutdown(frame);
        } catch (Throwable ex) {
            Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, "", ex);
            ThreeTabbedExceptionDialog.showDialog(frame,
                    I18n.getEx("UI.UnrecoverableError.title"),
                    I18n.getEx("UI.UnrecoverableError.text"), null, ex);
            closeFrameAndShutdown(frame);
        }
    }

    public static MultiCpeFrame startCpe(String[] args) throws Exception {
        // Signalled first, ahead of any step that could fail and reach ShutdownManager.exit
        // through closeFrameAndShutdown.
        ShutdownManager.signalStart();
        CommandLineStartupParameters params = new CommandLineStartupParameters(args);
        // The logger is initialized, at debug level when requested, before the parameters are
        // logged, so logParameters writes through the configured logger.
        CpeLogger.initLogger(params.isDebugLoggingOn());
        params.logParameters();
        // Applied before the frame is constructed, because Swing components take the look and feel
        // in effect when they are created.
        SwingUtils.setLookAndFeel(params);

        MultiCpeFrame frame = new MultiCpeFrame();
        // The frame is shown before the data stores and loader are built, and the policy store
        // receives the frame itself; initFrame then fills the frame from the loader.
        frame.setVisible(true);
        FilePolicyDataStore pds = new FilePolicyDataStore(frame, params);
        FileSchemaDataStore sds = new FileSchemaDataStore(params);
        FileSupportDocumentDataStore sdds = new FileSupportDocumentDataStore(params);
        ResourceLoader loader = new ResourceLoader(pds, sds, sdds, params);
        frame.initFrame(loader);
        return frame;
    }

    private static void closeFrameAndShutdown(MultiCpeFrame frame) {
        // frame is null when startup failed before startCpe returned, so dispose is skipped and
        // only the exit runs.
        if (frame != null){
            frame.dispose();
        }
        ShutdownManager.exit(1);
    }

    public static void primeCpe() throws ResourceLoadingException {
        MultiCpeFrame frame = new MultiCpeFrame();
        // The root element is in the dummy namespace that schemastring targets, and its foo
        // attribute matches the normalizedString attribute declared there.
        String policy = "<policy xmlns='http://www.policy-vendor.example/cml/dummy' foo='bar'/>";
        ByteArrayInputStream policystream = new ByteArrayInputStream(policy.getBytes());
        TestPolicyDataStore pds = new TestPolicyDataStore(policystream, null);
        NullSchemaDataStore sds = new NullSchemaDataStore();

        final String schemastring =
          "<schema xmlns='http://www.w3.org/2001/XMLSchema'" +
          "    xmlns:cml='http://www.policy-vendor.example/cml'" +
          "    xmlns:cpe='http://www.policy-vendor.example/cml/cpe'" +
          "    xmlns:dummy='http://www.policy-vendor.example/cml/dummy'" +
          "    targetNamespace='http://www.policy-vendor.example/cml/dummy'>" +
          "    <element name='policy' type='dummy:Policy'/>" +
          "    <complexType name='Policy'>" +
          "<attribute name='foo' type='normalizedString'/>" +
          "</complexType>" +
          "</schema>";
        NullSupportDocumentDataStore sdds = new NullSupportDocumentDataStore();

        // Every schema request is served from schemastring: loadSchema ignores its namespace,
        // location and memento arguments, and getStartingSchemas returns exactly one memento built
        // from it.
        AbstractResourceLoader loader = new AbstractResourceLoader(pds, sds, sdds) {
            public String convertRelativeToUrl(String relative) {
                return relative;
            }
            public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException {
                return new ResourceLoaderMemento[]{ loadSchema(null, null, null) };
            }
            public boolean isDevMode() {
                return false;
            }
            public ResourceLoaderMemento loadSchema(String schemaNamespace, String schemaDocumentLocation, ResourceLoaderMemento memento) throws ResourceLoadingException {
                // a fresh stream per call, so the schema can be read more than once
                ByteArrayInputStream bais = new ByteArrayInputStream(schemastring.getBytes());
                return new ResourceLoaderMemento(new RawSchemaInfo(bais, null, null, null), null);
            }
            public URL prependRepositoryPath(String file) throws MalformedURLException {
                // Needs an absolute URL string with a protocol; a relative path throws
                // MalformedURLException, and prependPathForHelp inherits that by delegating here.
                return new URL(file);
            }
            public String getTabbedNavigationLocation() {
                return null;
            }
            public boolean supportSaveInvalid() {
                return false;
            }
            public StartupParameters getStartupParameters() {
                return new TestStartupParameters(isDevMode());
            }
            public URL prependPathForHelp(String relative) throws MalformedURLException {
                return prependRepositoryPath(relative);
            }
        };
        frame.initFrame(loader);
        // The frame is disposed right after initialization and is never shown.
        frame.dispose();

    }
}
