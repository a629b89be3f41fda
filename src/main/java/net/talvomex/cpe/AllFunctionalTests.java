package net.talvomex.cpe;

import java.io.File;

import junit.extensions.TestFinderSuite;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.textui.TestRunner;

import net.talvomex.common.junit.UnitTestCountSetup;

/**
 * A quick JUnit class that runs all tests that match the naming convention FunctionalTest.
 */
public class AllFunctionalTests extends TestCase {
	/** Use this constant to turn off running a test even if TestFinderSuite is used to run all unit tests. */
	public static final String TEST_FINDER_TEST_TYPE = "AllTestsDoNotRun";

	/**
	 * JUnit 3 TestCase subclasses need a name constructor.
	 */
	public AllFunctionalTests(String name) {
		super( name );
	}

	public static Test suite() {
		// Collects only the classes under net.talvomex.cpe whose names match "FunctionalTest".
		return new TestFinderSuite( "net.talvomex.cpe", "FunctionalTest" );
	}
	
	public static void main( String args[] ) {
        CpeLogger.initTestLogger();
        
		TestResult result;
		// With "automated" as the first argument, the suite is wrapped so test counts are recorded
		// in funcTestPlot.dat.
		if ( args.length > 0 && args[0].equals( "automated" ) ) {
			result = TestRunner.run(
					new UnitTestCountSetup( suite(), new File( "funcTestPlot.dat" ) ) );
		} else {
			result = TestRunner.run (suite());
		}

        // Exit with a status that reflects the test result.
		if(result.wasSuccessful()) System.exit(0);
		else System.exit(1);
	}
}
