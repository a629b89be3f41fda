/*
 * Starts the editor UI from command-line arguments and turns any startup failure into a logged
 * shutdown, reported in a dialog, with exit code 1. startCpe parses the parameters, sets up
 * logging and the look and feel, and shows the frame. It then builds file-backed policy, schema
 * and support-document stores into a ResourceLoader, which initFrame consumes. The static retCode
 * is shared by startCpe and closeFrameAndShutdown, which sets it to 1. primeCpe separately runs a
 * frame through initFrame against a tiny in-memory policy and schema, then disposes of it.
 */
package net.talvomex.cpe;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.RawSchemaInfo;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.cpe.view.SwingUtils;
import net.talvomex.util.ThreeTabbedExceptionDialog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DisposableCpeMain {
	
	/**
	 * Exit status returned by startCpe; because it is static, it is reset to 0 at the start of
	 * each call and set to 1 only by closeFrameAndShutdown.
	 */
	private static int retCode = 0;
	
	/**
	 * Just start CPE...
	 * @param args The command line arguments.
	 */
	public static void main(String[] args) throws Exception {
		// The exit code from startCpe is discarded here; callers that need it call startCpe
		// directly.
		startCpe(args);
	}
	
	public static int startCpe(String[] args) throws Exception {
		// Declared outside the try so every handler can use it as the dialog parent and dispose of
		// it; it stays null if the failure happens before construction, and then the dialogs get a
		// null parent.
		CpeFrame frame = null;
		try {
			ShutdownManager.signalStart();
			retCode = 0;
			
			CommandLineStartupParameters startupParameters = new CommandLineStartupParameters(args);
			// Logging is set up before logParameters and before any later step whose failure the
			// handlers below log.
			CpeLogger.initLogger(startupParameters.isDebugLoggingOn());
			startupParameters.logParameters();
			
			SwingUtils.setLookAndFeel(startupParameters);
			
			// Set up CPE UI.
			frame = new CpeFrame();
			// The frame is shown before the data stores are built because FilePolicyDataStore
			// takes the frame as a constructor argument.
			frame.setVisible(true);
			FilePolicyDataStore policyDataStore = new FilePolicyDataStore(frame, startupParameters);
			FileSchemaDataStore schemaDataStore = new FileSchemaDataStore(startupParameters);
			FileSupportDocumentDataStore supportDocumentDataStore = new FileSupportDocumentDataStore(startupParameters);
			ResourceLoader resourceLoader = new ResourceLoader(policyDataStore, schemaDataStore, supportDocumentDataStore, startupParameters);
			frame.initFrame(resourceLoader, null, true);
		} catch (ShutdownNowException e) {
			// A ShutdownNowException is a requested stop, so it skips logging and the dialog and
			// goes straight to disposal and exit code 1.
			closeFrameAndShutdown(frame);
		} catch (ResourceLoadingException exception) {
			String msg = I18n.getEx("UI.ResourceLoadingException.detailMsg", exception.resourceName);
			Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, msg, exception);
			ThreeTabbedExceptionDialog.showDialog(
					frame, 
					I18n.getEx("UI.ResourceLoadingException.title"),
					I18n.getEx("UI.ResourceLoadingException.userMsgFatal"), 
					msg,  
					exception);
			closeFrameAndShutdown(frame);
		} catch (InvalidSchemaException exception) {
			Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, exception.getDetails(), exception);
			ThreeTabbedExceptionDialog.showDialog(
					frame, 
					I18n.getEx("UI.InvalidSchema.title"),
					I18n.getEx("UI.InvalidSchema.text"), 
					exception.getDetails(), 
					exception);
			closeFrameAndShutdown(frame);
		} catch (OutOfMemoryError e) {
			// This handler comes ahead of the Throwable handler so that memory exhaustion gets its
			// own title and text.
			Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, "", e);
			ThreeTabbedExceptionDialog.showDialog(
					frame, 
					I18n.getEx("UI.OutOfMemoryError.title"),
					I18n.getEx("UI.OutOfMemoryError.text"), 
					null, 
					e);
			closeFrameAndShutdown(frame);
		} catch (Throwable e) {
			Logger.getLogger("net.talvomex.cpe").log(Level.FATAL, "", e);
			ThreeTabbedExceptionDialog.showDialog(
					frame, 
					I18n.getEx("UI.UnrecoverableError.title"),
					I18n.getEx("UI.UnrecoverableError.text"), 
					null, 
					e);
			closeFrameAndShutdown(frame);
		}
		// This is 0 on success; after a failure it is 1, provided ShutdownManager.exit returns.
		return retCode;
	}
	
	/**
	 * Shared cleanup for every failure path; the null check covers failures that happen before the
	 * frame was constructed.
	 */
	private static void closeFrameAndShutdown(CpeFrame frame) {
		if (frame != null) {
			frame.dispose();
		}
		retCode = 1;
		ShutdownManager.exit(1);
	}
	
	public static void primeCpe() throws ResourceLoadingException {
		// Runs the full frame initialisation once against in-memory data, then disposes of the
		// frame and keeps nothing from the run. The data is a policy with a single element and an
		// inline schema declaring that element with one normalizedString attribute.
		CpeFrame frame = new CpeFrame();
		String input = "<policy xmlns='http://www.talvomex.net/cml/dummy' foo='bar'/>";
		ByteArrayInputStream in = new ByteArrayInputStream(input.getBytes());
		// The anonymous loader passes names through unchanged, so repository and help names must
		// already be absolute URLs; otherwise new URL throws MalformedURLException.
		AbstractResourceLoader rl = new AbstractResourceLoader(new TestPolicyDataStore(in, null), new NullSchemaDataStore(), new NullSupportDocumentDataStore()) {

			public String convertRelativeToUrl(String fileName) {
				return fileName;
			}

			public ResourceLoaderMemento[] getStartingSchemas() throws ResourceLoadingException {
				// The one starting schema comes from loadSchema, which ignores its arguments and
				// always returns the same inline schema.
				return new ResourceLoaderMemento[]{loadSchema(null, null, null)};
			}

			public ResourceLoaderMemento loadSchema(String schemaNamespace, String schemaDocumentLocation, ResourceLoaderMemento precedingSchema) throws ResourceLoadingException {
				String schema = 
					"<schema xmlns='http://www.w3.org/2001/XMLSchema'" +
					"    xmlns:cml='http://www.talvomex.net/cml'" +
					"    xmlns:cpe='http://www.talvomex.net/cml/cpe'" +
					"    xmlns:dummy='http://www.talvomex.net/cml/dummy'" +
					"    targetNamespace='http://www.talvomex.net/cml/dummy'>" +
					"    <element name='policy' type='dummy:Policy'/>" +
					"    <complexType name='Policy'><attribute name='foo' type='normalizedString'/></complexType>" +					
					"</schema>";
				ByteArrayInputStream in = new ByteArrayInputStream(schema.getBytes());
				return new ResourceLoaderMemento(new RawSchemaInfo(in, null, null, null), null);
			}

			public URL prependRepositoryPath(String name) throws MalformedURLException {
				return new URL(name);
			}

			public URL prependPathForHelp(String name) throws MalformedURLException {
				return prependRepositoryPath(name);
			}

			public boolean isDevMode() {
				return false;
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
		};
		frame.initFrame(rl, null, true);
		frame.dispose();
	}
}
