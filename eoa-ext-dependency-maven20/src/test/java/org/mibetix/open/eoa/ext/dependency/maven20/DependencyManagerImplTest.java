/*
 * Exercises DependencyManagerImpl against the offline repository that TestRepository writes. Class
 * setup builds the repository and system POM once and initializes one shared manager from its
 * settings, which is destroyed after all tests. The tests check how the system POM is sorted into
 * shared, factory and component dependencies, what each deployment holds and where its files lie.
 * They also cover env interpolation, single-artifact resolution, the messages modeling fails with,
 * and version ordering. Tests that install extra artifacts add them to the shared repository, so
 * they use artifact IDs that the main model does not rely on.
 */
package org.mibetix.open.eoa.ext.dependency.maven20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mibetix.open.eoa.ext.dependency.maven20.TestRepository.dep;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.ComponentDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.util.MavenException;
import org.mibetix.open.eoa.ext.dependency.maven20.util.MavenUtils;
import org.mibetix.specification.eoa.ComponentDependency;
import org.mibetix.specification.eoa.Dependency;
import org.mibetix.specification.eoa.FactoryDependency;
import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SystemDependencies;

public class DependencyManagerImplTest {

	/**
	 * Directory of the org.example artifacts; expected files are computed under it as
	 * artifact/1.0/artifact-1.0.ext.
	 */
	private static final File REPO = new File(TestRepository.REPOSITORY, "org/example");

	private static File systemPom;

	private static DependencyManagerImpl manager;

	@BeforeClass
	public static void init() throws Exception {
		// The system context is set up, with its tmp dir under target/tmp, before the manager is
		// built or initialized.
		new ExampleSystemContext(new File("target/tmp"));
		systemPom = TestRepository.build();
		manager = new DependencyManagerImpl();
		manager.init(TestRepository.settings());
	}

	@AfterClass
	public static void destroy() {
		manager.destroy();
	}

	@Test
	public void modelSystemDependencies() throws Exception {
		SystemDependencies system = manager.modelSystemDependencies(systemPom);

		// The system POM's provided jar becomes a shared dependency resolved to its jar in the
		// local repository.
		assertEquals(Arrays.asList("org.example/shared-lib/1.0/jar"), refs(system.getSharedDependencies()));
		assertEquals(new File(REPO, "shared-lib/1.0/shared-lib-1.0.jar"), system.getSharedDependencies().get(0).getFile());

		assertEquals(1, system.getFactoryDependencies().size());
		FactoryDependency factory = system.getFactoryDependencies().get(0);
		assertEquals("org.example/factory/1.0/eoa-factory", factory.getRef());
		assertExpanded("factory", factory);
		// The factory's archive is unpacked, so the config.xml entry installed in it is a real
		// file in the expanded directory.
		assertTrue(new File(factory.getFile(), "org.example/config.xml").isFile());
		// The system-scope jar counts as provided and keeps its systemPath file rather than a
		// repository path.
		assertEquals(Arrays.asList(new File(TestRepository.BASE, "lib/sys-lib.jar")),
				files(factory.getProvidedDependencies()));
		assertEquals(Arrays.asList("org.example/shared-lib/1.0/jar"), refs(factory.getSharedDependencies()));
		// The optional compile jar and the jar it depends on are both scoped; refs() sorts, so
		// scoped-lib comes before trans-lib.
		assertEquals(Arrays.asList("org.example/scoped-lib/1.0/jar", "org.example/trans-lib/1.0/jar"),
				refs(factory.getScopedDependencies()));
		for (ScopedDependency scoped : factory.getScopedDependencies()) {
			assertEquals(new File(REPO, scoped.getArtifactID() + "/1.0/" + scoped.getArtifactID() + "-1.0.jar"),
					scoped.getFile());
			if (scoped.getArtifactID().equals("trans-lib"))
				assertTrue(scoped.getDependencyTrail(), scoped.getDependencyTrail().contains("org.example:scoped-lib:jar:1.0"));
		}
		// the feature names feature2, whose feature names the first back: it stands in, bare
		FeatureDependency feature = factory.getFeatureDependencies().get(0);
		assertExpanded("feature", feature);
		FeatureDependency feature2 = feature.getFeatureDependencies().get(0);
		assertExpanded("feature2", feature2);
		// Two steps along the feature chain lead back to a dependency equal to the first feature,
		// with the same expanded directory.
		FeatureDependency cycle = feature2.getFeatureDependencies().get(0);
		assertEquals(feature, cycle);
		assertExpanded("feature", cycle);
		// The repeated feature carries no feature dependencies, so a walk over feature
		// dependencies ends here.
		assertTrue(cycle.getFeatureDependencies().isEmpty());
		// Other dependencies are keyed by a ref without version (group/artifact/type), while the
		// value's own ref includes the version.
		Dependency other = factory.getOtherDependencies().get("org.example/config/xml");
		assertEquals("org.example/config/1.0/xml", other.getRef());
		// The config file's content is its own entry name, as TestRepository.install writes it.
		assertEquals("org.example/config.xml", new String(Files.readAllBytes(other.getFile().toPath()), "UTF-8"));

		assertEquals(Arrays.asList("org.example/component/1.0/eoa-component"), refs(system.getComponentDependencies()));
		// The cast to the implementation class is needed to reach the sub-components.
		ComponentDependencyImpl component = (ComponentDependencyImpl) system.getComponentDependencies().get(0);
		assertExpanded("component", component);
		List<ComponentDependency> subs = component.getComponentDependencies();
		assertEquals(Arrays.asList("org.example/sub/1.0/eoa-component"), refs(subs));
		assertExpanded("sub", subs.get(0));
	}

	/**
	 * Only env expressions are replaced: a project expression is left for Maven, and with
	 * ALAKAI_HOME (target/repo-test, set by the build) but no EOA_SPEC_HOME in the environment,
	 * EOA_SPEC_HOME falls back to ALAKAI_HOME.
	 */
	@Test
	public void interpolation() throws Exception {
		TestRepository.install("spec-factory", "eoa-factory", dep("sys-lib", "1.0", "jar", "system",
				"<systemPath>${env.EOA_SPEC_HOME}/lib/sys-lib.jar</systemPath>"));
		// ${project.version} is not an env expression, so interpolation leaves it and it takes
		// this POM's own version 1.0, which is why shared-lib 1.0 is found.
		SystemDependencies system = manager.modelSystemDependencies(TestRepository.systemPom("interpolated",
				dep("shared-lib", "${project.version}", "jar", "provided", "")
				+ dep("spec-factory", "1.0", "eoa-factory", "runtime", "")));

		assertEquals(Arrays.asList("org.example/shared-lib/1.0/jar"), refs(system.getSharedDependencies()));
		// The expected file is the one build() wrote, here reached through the interpolated
		// systemPath.
		assertEquals(Arrays.asList(new File(TestRepository.BASE, "lib/sys-lib.jar")),
				files(system.getFactoryDependencies().get(0).getProvidedDependencies()));
	}

	@Test
	public void resolveDependency() throws Exception {
		// A single coordinate resolves straight to the jar's place in the local repository.
		assertEquals(new File(REPO, "trans-lib/1.0/trans-lib-1.0.jar"),
				manager.resolveDependency("org.example", "trans-lib", "1.0", "jar").getFile());
	}

	@Test
	public void destroyStopsTheEmbedder() throws Exception {
		// Uses a manager of its own, so destroying it leaves the shared one running for the other
		// tests.
		DependencyManagerImpl other = new DependencyManagerImpl();
		other.init(TestRepository.settings());
		other.destroy();
		try {
			// After destroy, resolution must throw MavenException; returning normally reaches
			// fail().
			other.resolveDependency("org.example", "trans-lib", "1.0", "jar");
			fail();
		} catch (MavenException expected) {
		}
	}

	@Test
	public void modelingFails() throws Exception {
		// A dependency lacking a version is rejected as an invalid system POM.
		assertFails("Invalid system POM",
				"<dependency><groupId>org.example</groupId><artifactId>shared-lib</artifactId></dependency>");
		// An undefined env variable in the POM stops modeling, and the message names the
		// expression.
		assertFails("Failed to replace variable ${env.EOA_TEST_UNDEFINED}",
				dep("shared-lib", "${env.EOA_TEST_UNDEFINED}", "jar", "provided", ""));
		// The factory lists config twice, as 1.0 and as 2.0 with a classifier. Both share the
		// versionless key org.example/config/xml, so modeling reports more than one version.
		TestRepository.install("factory-dup", "eoa-factory", dep("config", "1.0", "xml", "runtime", "")
				+ dep("config", "2.0", "xml", "runtime", "<classifier>alt</classifier>"), "org.example/config.xml");
		assertFails("More than one version of 'other' dependency org.example/config/xml",
				dep("factory-dup", "1.0", "eoa-factory", "runtime", ""));
	}

	@Test
	public void isLaterVersion() {
		// Segments compare numerically, equal versions are not later, a release is later than its
		// own snapshot, and a timestamped 2.3 snapshot is later than 2.2.
		assertTrue(MavenUtils.isLaterVersion("1.2", "1.0.1"));
		assertFalse(MavenUtils.isLaterVersion("1.2", "1.2"));
		assertTrue(MavenUtils.isLaterVersion("1.0.2", "1.0.2-SNAPSHOT"));
		assertTrue(MavenUtils.isLaterVersion("2.3-20130104.024159-1", "2.2"));
	}

	/**
	 * Passes only if modeling throws MavenException whose message contains the given text. The
	 * AssertionError from fail(message) is not a MavenException, so the catch does not swallow it.
	 */
	private static void assertFails(String message, String deps) throws Exception {
		try {
			manager.modelSystemDependencies(TestRepository.systemPom("failing", deps));
			fail(message);
		} catch (MavenException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(message));
		}
	}

	/** The deployment's file is its archive expanded beside it. */
	private static void assertExpanded(String artifactID, Dependency deployment) {
		// For example, factory maps to REPO/factory/1.0/factory-1.0.expanded.
		assertEquals(new File(REPO, artifactID + "/1.0/" + artifactID + "-1.0.expanded"), deployment.getFile());
		assertTrue(deployment.getFile().isDirectory());
	}

	/**
	 * Sorted so the assertions do not depend on the order the manager returns dependencies in.
	 */
	private static List<String> refs(Collection<? extends Dependency> dependencies) {
		List<String> refs = new ArrayList<String>();
		for (Dependency dependency : dependencies)
			refs.add(dependency.getRef());
		Collections.sort(refs);
		return refs;
	}

	/**
	 * Unlike refs, keeps the manager's order.
	 */
	private static List<File> files(Collection<? extends Dependency> dependencies) {
		List<File> files = new ArrayList<File>();
		for (Dependency dependency : dependencies)
			files.add(dependency.getFile());
		return files;
	}
}
