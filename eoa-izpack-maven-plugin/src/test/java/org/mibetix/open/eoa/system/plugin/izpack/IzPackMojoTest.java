/*
 * Tests two failures of IzPackMojo.execute on a mojo built by hand: a missing installation file
 * must be named by its absolute path, and an empty plugin artifact list must report the missing
 * izpack-distro. mojo() stands in for Maven's injection by setting fields reflectively.
 */
package org.mibetix.open.eoa.system.plugin.izpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The izpack goal's error paths; the goal itself is run on the sample project under src/it.
 */
public class IzPackMojoTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void missingInstallationFileFailsWithItsPath() throws Exception {
		File missing = new File(dir.getRoot(), "missing.xml");
		try {
			mojo(missing).execute();
			fail();
		} catch (MojoExecutionException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(missing.getAbsolutePath()));
		}
	}

	@Test
	public void absentIzpackDistroFails() throws Exception {
		try {
			// The file exists, though empty, so execution reaches the distro lookup, which finds
			// nothing in the empty plugin artifacts.
			mojo(dir.newFile("install.xml")).execute();
			fail();
		} catch (MojoExecutionException ex) {
			assertEquals("Missing plugin dependency 'izpack-distro'", ex.getMessage());
		}
	}

	private IzPackMojo mojo(File installationFile) throws Exception {
		Model model = new Model();
		// The model gets an empty Build so the project has a build section to read.
		model.setBuild(new Build());
		MavenProject project = new MavenProject(model);
		project.setFile(new File(dir.getRoot(), "pom.xml"));
		IzPackMojo mojo = new IzPackMojo();
		set(mojo, "project", project);
		set(mojo, "installationFile", installationFile.getPath());
		set(mojo, "pluginArtifacts", new ArrayList<Object>());
		return mojo;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// getDeclaredField only finds fields declared on IzPackMojo itself, not those it inherits.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
