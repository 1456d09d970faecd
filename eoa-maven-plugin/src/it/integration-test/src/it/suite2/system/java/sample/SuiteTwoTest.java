/*
 * Checks that suite2's system test runs in target/it/suite2/system under basedir, with
 * test-classes beneath it.
 */
package sample;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class SuiteTwoTest {

	@Test
	public void runsInItsSuiteDirectory() {
		File system = new File(System.getProperty("basedir"), "target/it/suite2/system");
		assertEquals(new File(system, "test-classes"), new File(System.getProperty("testClassesDirectory")));
		// Compares the process working directory, through new File(""), with the suite's system
		// directory.
		assertEquals(system, new File("").getAbsoluteFile());
	}
}
