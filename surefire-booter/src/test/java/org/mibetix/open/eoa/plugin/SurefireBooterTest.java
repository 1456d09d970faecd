/*
 * Tests that a SurefireBooter given empty classpaths, apart from its own booter classpath, makes
 * run() throw an exception whose message contains "exit code 2".
 */
package org.mibetix.open.eoa.plugin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

public class SurefireBooterTest {

	/**
	 * A deployment whose parent classpath lacks the specification API cannot be booted; that is
	 * an error, not a test failure.
	 */
	@Test
	public void failsToBootWithoutTheSpecificationApi() {
		Set<String> none = Collections.emptySet();
		// Made absolute so that getParent() returns the project directory; on the relative path it
		// would return null.
		File target = new File("target").getAbsoluteFile();
		SurefireBooter booter = new SurefireBooter();
		booter.setGroupID("g");
		booter.setArtifactID("a");
		booter.setPackaging("eoa-factory");
		booter.setVersion("1.0");
		booter.setBasedir(target.getParent());
		booter.setTestClassesDirectory(new File(target, "test-classes").getPath());
		booter.setReportsDirectory(new File(target, "surefire-reports"));
		booter.setWorkingDirectory(target.getPath());
		booter.setParentClasspath(none);
		booter.setSharedClasspath(none);
		booter.setDeploymentClasspath(none);
		booter.setClientClasspath(none);
		booter.setSurefireClasspath(none);
		// This is the only non-empty classpath, pointing at the compiled main classes under
		// target.
		booter.setSurefireBooterClasspath(Collections.singleton(new File(target, "classes").getPath()));
		try {
			booter.run();
			// fail() throws an AssertionError, which is not an Exception, so the catch below
			// cannot swallow it.
			fail();
		} catch (Exception ex) {
			// The actual message is also the assertion text, so a mismatch reports what run()
			// threw.
			assertTrue(ex.getMessage(), ex.getMessage().contains("exit code 2"));
		}
	}
}
