/*
 * Starts a read-only CPE window that compares two policy sources: one from the command-line
 * parameters and one from a copy made by cloneForDiff, with the schema and support-document stores
 * shared by both sides. startCpe builds the parameters, frame, stores and two resource loaders in
 * that order, then hands both loaders to the frame. Each of its five catch blocks ends in
 * closeFrameAndShutdown, which sets the error code and asks ShutdownManager to exit. primeCpe
 * separately builds a hidden frame from an inline schema and policy, to prime the JAR with its
 * classes.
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

/**
 *
 * Main function class for command-line version of CPE
 *
 */
public class CpeDiff
{

    /**
     * This is returned to the caller for Java VM System.exit() code.
     */
    private static int retCode;

    /* Exit code of 1 signifies unrecoverable error */
    private static final int EXIT_ERR_CODE = 1;


   /**
    * The returned code is dropped here, because on failure the exit already happens inside
    * closeFrameAndShutdown.
    */
   public static void main( String[] args ) throws Exception {
      startCpe( args );
   }

   public static int startCpe( String[] args ) throws Exception {
      CpeFrame parentFrame = null;
      try {
         ShutdownManager.signalStart();
         // retCode is static, so it is reset on each call; it stays 0 unless a catch block reaches
         // closeFrameAndShutdown, which sets it to 1.
         retCode = 0;
         CommandLineStartupParameters startupParams =
            new CommandLineStartupParameters( args );
         // Read-only is set before the parameters are logged, cloned for the second side and
         // passed to the data stores.
         startupParams.setReadOnly(true);
         // The logger is set up from the debug flag before logParameters writes anything.
         CpeLogger.initLogger( startupParams.isDebugLoggingOn() );
         startupParams.logParameters();

         SwingUtils.setLookAndFeel(startupParams);

         // The frame is made before the stores because each FilePolicyDataStore takes it as
         // parent; if a later step throws, the catch blocks use it as dialog owner and then
         // dispose it.
         parentFrame = new CpeFrame();
       parentFrame.setVisible( true );

         FilePolicyDataStore policyDS =
          new FilePolicyDataStore( parentFrame, startupParams );

         // The cloned parameters feed only the second policy store and loader; the schema and
         // support-document stores below are built from the first set and shared.
         CommandLineStartupParameters startupParams2 = startupParams.cloneForDiff();
         FilePolicyDataStore policyDS2 =
          new FilePolicyDataStore( parentFrame, startupParams2 );

         FileSchemaDataStore schemaDS =
            new FileSchemaDataStore( startupParams );
         FileSupportDocumentDataStore supportDocDS =
            new FileSupportDocumentDataStore( startupParams );

         {
            // The braces limit the loaders to this block, so after initFrame they are reached only
            // through the frame.
            ResourceLoader resourceLoader =
               new ResourceLoader(policyDS, schemaDS, supportDocDS, startupParams);
            ResourceLoader resourceLoader2 =
               new ResourceLoader(policyDS2, schemaDS, supportDocDS, startupParams2);
            parentFrame.initFrame(resourceLoader, resourceLoader2, false);
         }
      }
      catch ( ShutdownNowException e ) {
         // A shutdown request shows no dialog; it only closes the frame and exits with code 1.
         closeFrameAndShutdown( parentFrame );
      }
      catch ( ResourceLoadingException e ) {
         String detalMsg = null;
         // The detail text names the resource that failed and is used in both the log entry and
         // the dialog.
         detalMsg = I18n.getEx("UI.ResourceLoadingException.detailMsg", e.resourceName);
         Logger.getLogger("net.talvomex.cpe").log( Level.FATAL, detalMsg, e );
            ThreeTabbedExceptionDialog.showDialog(
               parentFrame,
            I18n.getEx("UI.ResourceLoadingException.title"),
               I18n.getEx("UI.ResourceLoadingException.userMsgFatal"),
               detalMsg,
               e);
         closeFrameAndShutdown( parentFrame );
      }
      catch ( InvalidSchemaException e ) {
         // getDetails supplies both the log message and the dialog's detail text.
         Logger.getLogger("net.talvomex.cpe").log( Level.FATAL, e.getDetails(), e );

            ThreeTabbedExceptionDialog.showDialog(
               parentFrame,
            I18n.getEx("UI.InvalidSchema.title"),
               I18n.getEx("UI.InvalidSchema.text"),
               e.getDetails(),
               e);
         closeFrameAndShutdown( parentFrame );
      }
      catch ( OutOfMemoryError e ) {
          // This catch comes before Throwable so running out of memory gets its own title and text
          // instead of the generic error.
          Logger.getLogger("net.talvomex.cpe").log( Level.FATAL, "", e );

          ThreeTabbedExceptionDialog.showDialog(
             parentFrame,
             I18n.getEx("UI.OutOfMemoryError.title"),
             I18n.getEx("UI.OutOfMemoryError.text"),
             null,
             e);
          closeFrameAndShutdown( parentFrame );
       }
      catch ( Throwable e ) { //anything else is unrecoverable.
         // Catches every other Exception and Error, so no failure leaves startCpe without the exit
         // path.
         Logger.getLogger("net.talvomex.cpe").log( Level.FATAL, "", e );

            ThreeTabbedExceptionDialog.showDialog(
               parentFrame,
            I18n.getEx("UI.UnrecoverableError.title"),
               I18n.getEx("UI.UnrecoverableError.text"),
               null,
               e);
         closeFrameAndShutdown( parentFrame );
      }

      // Yields 0 on success; after a failure it yields 1, provided ShutdownManager.exit returns
      // control.
      return retCode;

   }

   /**
    * Close and dispose of the main frame and then
    * invoke the System's task of shutting down the Java VM.
    *
    * @param parentFrame
    */
   private static void closeFrameAndShutdown( CpeFrame parentFrame ) {
      // parentFrame is still null if the failure came before the frame was built, for example
      // while parsing the arguments.
      if ( parentFrame != null ) {
         parentFrame.dispose();
      }
      // Set before exit so that startCpe returns 1 if exit does not end the VM.
      retCode = EXIT_ERR_CODE;
      ShutdownManager.exit( EXIT_ERR_CODE );
   }

   /**
    * This method is designed to prime the JAR with all the appropriate classes.
    */
   public static void primeCpe()
      throws ResourceLoadingException {

      // This frame is never made visible; it is disposed right after initFrame.
      CpeFrame parentFrame = new CpeFrame();

      // prime the program by creating a minimal interface object
      final String DUMMY_SCHEMA =
         "<schema xmlns='http://www.w3.org/2001/XMLSchema'" +
         "    xmlns:cml='http://www.talvomex.net/cml'" +
         "    xmlns:cpe='http://www.talvomex.net/cml/cpe'" +
         "    xmlns:dummy='http://www.talvomex.net/cml/dummy'" +
         "    targetNamespace='http://www.talvomex.net/cml/dummy'>" +
         "    <element name='policy' type='dummy:Policy'/>" +
         "    <complexType name='Policy'>" +
         "<attribute name='foo' type='normalizedString'/>"+
         "</complexType>" +
         "</schema>";

        final String DUMMY_POLICY =
         "<policy xmlns='http://www.talvomex.net/cml/dummy' foo='bar'/>";


      // getBytes uses the platform default charset, which is enough for this ASCII-only text.
      ByteArrayInputStream _policyInputStream =
         new ByteArrayInputStream( DUMMY_POLICY.getBytes() );
      PolicyDataStore policyDS =
         new TestPolicyDataStore( _policyInputStream, null );
      AbstractResourceLoader resourceLoader =
         new AbstractResourceLoader(
            policyDS,
            new NullSchemaDataStore(),
            new NullSupportDocumentDataStore() ) {

               // File names pass through unchanged.
               public String convertRelativeToUrl( String filename ) { return filename; }


               /*
                * (non-Javadoc)
                *
                * @see net.talvomex.cpe.AbstractResourceLoader#getStartingSchemas()
                */
               public ResourceLoaderMemento[] getStartingSchemas()
                  throws ResourceLoadingException {

                  // loadSchema ignores all its arguments, so the nulls are harmless and the single
                  // starting schema is always the inline one.
                  return new ResourceLoaderMemento[] { loadSchema( null, null, null ) };
               }

               /*
                * (non-Javadoc)
                *
                * @see net.talvomex.cpe.AbstractResourceLoader#loadSchema(java.lang.String,
                *      java.lang.String, net.talvomex.cpe.ResourceLoaderMemento)
                */
               public ResourceLoaderMemento loadSchema( String schemaNamespace, String schemaIdentifier, ResourceLoaderMemento memento )
                  throws ResourceLoadingException {

                  // A new stream is made on every call, so each load reads the schema text from
                  // its start.
                  return new ResourceLoaderMemento(
                     new RawSchemaInfo(
                        new ByteArrayInputStream( DUMMY_SCHEMA.getBytes() ),
                        null,
                        null,
                        null
                     ),
                     null );
               }

               /*
                * (non-Javadoc)
                *
                * @see
                net.talvomex.cpe.AbstractResourceLoader#prependRepositoryPath(java.lang.String)
                */
               public URL prependRepositoryPath( final String fileName )
                  throws MalformedURLException {

                  // fileName must already be an absolute URL string, or MalformedURLException is
                  // thrown.
                  return new URL( fileName );
               }

               /*
                * (non-Javadoc)
                *
                * @see
                net.talvomex.cpe.AbstractResourceLoader#prependPathForHelp(java.lang.String)
                */
               public URL prependPathForHelp( final String fileName )
                  throws MalformedURLException {

                  // Help files resolve the same way as repository files.
                  return prependRepositoryPath( fileName );
               }

               /*
                * (non-Javadoc)
                *
                * @see net.talvomex.cpe.AbstractResourceLoader#isDevMode()
                */
               public boolean isDevMode() { return false; }


               public String getTabbedNavigationLocation() {
                  // No tabbed navigation location exists for the primed frame.
                  return null;
               }


               /*
                * (non-Javadoc)
                *
                * @see
                net.talvomex.cpe.AbstractResourceLoader#supportSaveInvalid()
                */
               public boolean supportSaveInvalid() { return false; }

            @Override
            public StartupParameters getStartupParameters() {
               // Dev mode comes from isDevMode, which is always false here.
               return new TestStartupParameters(isDevMode());
            }
         };
         // The frame is built only to run the construction path once, then released by dispose.
         parentFrame.initFrame( resourceLoader );
         parentFrame.dispose();
      }

}
