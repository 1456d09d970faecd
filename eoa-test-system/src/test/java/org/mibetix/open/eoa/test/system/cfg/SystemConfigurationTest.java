/*
 * Checks that AbstractSystemConfiguration, given a test classes directory with nothing there,
 * still reports success from both setUp and destroy; the property is cleared afterwards so later
 * tests do not see it.
 */
package org.mibetix.open.eoa.test.system.cfg;

import java.io.File;

import junit.framework.TestCase;

/**
 * Runs AbstractSystemConfiguration with the test classes directory eoa-maven-plugin's booter names.
 */
public class SystemConfigurationTest extends TestCase {

	public void testNoTestClassesDirectorySkipsTheSystem() throws Exception {
		System.setProperty("testClassesDirectory", new File("target/it/none/system/test-classes").getAbsolutePath());
		try {
			AbstractSystemConfiguration configuration = new AbstractSystemConfiguration();
			assertTrue(configuration.setUp());
			assertTrue(configuration.destroy());
		} finally {
			System.clearProperty("testClassesDirectory");
		}
	}
}
