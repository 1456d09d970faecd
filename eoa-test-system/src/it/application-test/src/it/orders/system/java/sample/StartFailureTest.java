/*
 * Checks that when the system under test fails to start, the inherited setUp throws SetupException
 * with its fixed message; the test calls that setUp itself and expects it never to return
 * normally.
 */
package sample;

import java.util.HashMap;

import org.mibetix.open.eoa.test.system.AbstractIntegrationTest;
import org.mibetix.open.eoa.test.system.cfg.SystemConfiguration;
import org.mibetix.open.eoa.test.system.util.SetupException;

public class StartFailureTest extends AbstractIntegrationTest {

	protected SystemConfiguration getSystemConfiguration() {
		// no EOA-INF/component.xml there: the system's start fails
		return new OrderConfiguration("alakai", new HashMap<>());
	}

	/**
	 * Emptied so JUnit does not boot the failing system before the test method runs; the test
	 * triggers the base setUp on its own.
	 */
	protected void setUp() {
	}

	protected void tearDown() {
	}

	public void testFailedStartEndsTheWait() throws Exception {
		try {
			super.setUp();
			fail();
		} catch (SetupException e) {
			assertEquals("System under test failed to start.", e.getMessage());
		}
	}
}
