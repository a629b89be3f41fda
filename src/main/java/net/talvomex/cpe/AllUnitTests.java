package net.talvomex.cpe;

import java.io.File;

import junit.extensions.TestFinderSuite;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.textui.TestRunner;

import net.talvomex.common.junit.UnitTestCountSetup;

/**
 * A quick JUnit class that runs all the tests found in the net.talvomex.cpe package.
 */
public class AllUnitTests extends TestCase {
    /** Use this constant to turn off running a test even if TestFinderSuite is used to run all unit tests. */
    public static final String TEST_FINDER_TEST_TYPE = "AllTestsDoNotRun";

	/**
	 * JUnit 3 TestCase subclasses need a name constructor.
	 */
	public AllUnitTests(String name) {
		super( name );
	}

	public static Test suite() {
        // Unlike the functional suite, no name filter is applied here.
        return new TestFinderSuite( "net.talvomex.cpe" );
	}
	
	public static void main( String args[] ) {
	    CpeLogger.initTestLogger();
        
		TestResult result;
		// With "automated" as the first argument, the suite is wrapped so test counts are recorded
		// in unitTestPlot.dat.
		if ( args.length > 0 && args[0].equals( "automated" ) ) {
			result = TestRunner.run(
					new UnitTestCountSetup( suite(), new File( "unitTestPlot.dat" ) ) );
		} else {
			result = TestRunner.run (suite());
		}

        // Exit with a status that reflects the test result.
		if(result.wasSuccessful()) System.exit(0);
		else System.exit(1);
	}
}
