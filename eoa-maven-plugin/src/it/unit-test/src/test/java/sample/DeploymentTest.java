/*
 * Unit tests for the plugin's forked deployment: they check the class loader chain published in
 * system properties, the eoa.system.dut.* values of the project under test, the test classes
 * directory and a sample property. failsWhenAsked passes only while sample.fail is unset.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;
import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.SharedClassLoader;

public class DeploymentTest {

	@Test
	public void runsUnderTheDeploymentClassLoaders() {
		Properties properties = System.getProperties();
		ClassLoader deployment = getClass().getClassLoader();
		assertTrue(deployment instanceof DeploymentClassLoader);
		assertSame(deployment, properties.get("eoa.system.deployment.classloader"));
		assertTrue(deployment.getParent() instanceof SharedClassLoader);
		assertSame(deployment.getParent(), properties.get("eoa.system.shared.classloader"));
		// The chain is deployment, then shared, then parent, and the parent must be the loader
		// that loaded DeploymentClassLoader.
		ClassLoader parent = deployment.getParent().getParent();
		assertSame(parent, properties.get("eoa.system.parent.classloader"));
		assertSame(parent, DeploymentClassLoader.class.getClassLoader());
		// greeting.properties must be visible through the deployment loader.
		assertNotNull(deployment.getResource("greeting.properties"));
		System.out.println("output of DeploymentTest");
	}

	@Test
	public void seesTheDeploymentProperties() {
		assertEquals("org.mibetix.open.it", System.getProperty("eoa.system.dut.groupid"));
		assertEquals("unit-test", System.getProperty("eoa.system.dut.artifactid"));
		assertEquals("eoa-factory", System.getProperty("eoa.system.dut.packaging"));
		assertEquals("1.0", System.getProperty("eoa.system.dut.version"));
		File basedir = new File(System.getProperty("basedir"));
		assertEquals(new File(basedir, "target/test-classes"),
				new File(System.getProperty("testClassesDirectory")));
		// sample.greeting must arrive as "hello" in the deployment's system properties.
		assertEquals("hello", System.getProperty("sample.greeting"));
	}

	@Test
	public void failsWhenAsked() {
		// Setting sample.fail to any value makes this test fail.
		assertNull(System.getProperty("sample.fail"));
	}
}
