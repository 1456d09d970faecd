/*
 * Runs a project's tests through a SurefireBooter after building every classpath it needs. execute
 * stops early when the subclass's system test classes directory is missing. Otherwise it
 * configures a ClasspathHelper with this mojo's resolution components and asks it, in order, for
 * the parent, shared, system test and client test classpaths built from the project's declared
 * dependencies. The booter and surefire classpaths come from plugin artifacts resolved through
 * resolveArtifactTransitively and are cached in fields, so repeated execute calls on one instance
 * (IntegrationTestMojo calls it once per suite) reuse them. Pom properties become system
 * properties only for the run and are restored in a finally block, and a false result from the
 * booter becomes a MojoFailureException.
 */
package org.mibetix.open.eoa.plugin.surefire;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.metadata.ArtifactMetadataSource;
import org.apache.maven.artifact.resolver.ArtifactCollector;
import org.apache.maven.artifact.resolver.ArtifactResolutionException;
import org.apache.maven.artifact.resolver.ArtifactResolutionResult;
import org.apache.maven.artifact.resolver.ResolutionNode;
import org.apache.maven.artifact.resolver.filter.ExcludesArtifactFilter;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.DependencyManagement;
import org.apache.maven.model.Exclusion;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.surefire.report.BriefFileReporter;
import org.apache.maven.surefire.report.ConsoleReporter;
import org.apache.maven.surefire.report.FileReporter;
import org.apache.maven.surefire.report.XMLReporter;
import org.mibetix.open.eoa.plugin.AbstractDeploymentMojo;
import org.mibetix.open.eoa.plugin.SurefireBooter;
import org.mibetix.open.eoa.plugin.util.ClasspathHelper;
import org.mibetix.open.eoa.plugin.util.DependencyHelper;

public abstract class AbstractSurefireMojo extends AbstractDeploymentMojo {

	/**
     * Platform line separator.
     */
    static final String LINE_BREAK = System.getProperty("line.separator");

	/**
	 * Directory where test reports are written.
	 *
	 * @parameter default-value="${project.build.directory}/surefire-reports"
	 */
	protected File reportsDirectory;

	/**
	 * @parameter expression="${plugin.artifactMap}"
	 * @required
	 * @readonly
	 */
	protected Map<?,?> pluginArtifactMap;

	/**
     * Option to print summary of test suites or just print the test cases that have errors.
     * 
     * @parameter expression="${maven.surefire.it.printSummary}" default-value="true"
     */
    protected boolean printSummary;

    /**
     * Option to specify the format of the test reports. 'brief' or 'plain'.
     * 
     * @parameter expression="${maven.surefire.it.reportFormat}" default-value="brief"
     */
    protected String reportFormat;
    
    /**
     * @parameter expression="${maven.surefire.it.trimStackTrace}" default-value="true"
     */
    protected boolean trimStackTrace;

	/**
	 * @parameter expression="${component.org.apache.maven.artifact.resolver.ArtifactCollector}"
	 * @readonly
	 */
	protected ArtifactCollector artifactCollector;

	/**
	 * @component
	 * @readonly
	 */
	protected ArtifactMetadataSource metadataSource;

    /**
     * Set this to 'true' to redirect the unit test standard output to a file
     * (found in reportsDirectory/testName.txt).
     *
     * @parameter expression="${maven.surefire.it.redirectTestOutputToFile}" default-value="true"
     */
    protected boolean redirectTestOutputToFile;

	/**
	 * Classpath helper.
	 */
	private ClasspathHelper cph;

	/**
	 * Classpath for the surefire bootstrapper.
	 */
	private Map<String, String> surefireBooterClasspath;

	/**
	 * Classpath for surefire.
	 */
	private Map<String, String> surefireClasspath;

	/**
	 * Executes system tests.
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
		// Checking this before any dependency resolution means a project without compiled tests
		// gets only an info message and no failure; for IntegrationTestMojo the check runs per
		// suite, since the system directory changes on each call.
		if (!getSystemTestClassesDirectory().exists()) {
			getLog().info("No tests to run.");
			return;
		}

		// A new helper on every run, so the test classes directories set below match the
		// subclass's current state rather than an earlier suite's.
		cph = new ClasspathHelper(logger, basedir, project, true);
		cph.setArtifactCollector(artifactCollector);
		cph.setArtifactFactory(artifactFactory);
		cph.setArtifactResolver(artifactResolver);
		cph.setLocalRepository(localRepository);
		cph.setMetadataSource(metadataSource);
		cph.setRemoteRepositories(remoteRepositories);
		cph.setSystemTestClassesDirectory(getSystemTestClassesDirectory());
		cph.setClientTestClassesDirectory(getClientTestClassesDirectory());
		cph.setTest(test);
		
		Set<Artifact> projectDependencies = null;
		
		try {
			// Any failure here, including a malformed version spec in the pom, is reported as an
			// execution error rather than a test failure.
			projectDependencies = getProjectDependencies();
		} catch (Exception ex) {
			throw new MojoExecutionException("Error retrieving project dependencies. " + ex);
		}

		// Each classpath map has a path as key and its dependency trail as value. The trail is
		// only logged; just the key sets reach the booter. All four calls share one set of
		// versionless keys, so an artifact claimed by an earlier classpath stays off the later ones.
		Set<String> versionlessKeys = new HashSet<String>();
		Map<String, String> pcp = cph.getParentClasspath(projectDependencies,
				versionlessKeys);

		// Only the file name of each key is logged, with its dependency trail beside it.
		if (logger.isDebugEnabled()) {
			logger.debug(LINE_BREAK);
			logger.debug("parent classpath: ");
			for (Map.Entry<String, String> entry : pcp.entrySet()) {
				logger.debug("constituent: " + new File(entry.getKey()).getName()
						+ " dependency trail: " + entry.getValue());
			}
			logger.debug("end classpath");
		}

		Map<String, String> scp = cph.getSharedClasspath(projectDependencies,
				versionlessKeys, false);

		if (logger.isDebugEnabled()) {
			logger.debug(LINE_BREAK);
			logger.debug("shared classpath: ");
			for (Map.Entry<String, String> entry : scp.entrySet()) {
				logger.debug("constituent: " + new File(entry.getKey()).getName()
						+ " dependency trail: " + entry.getValue());
			}
			logger.debug("end classpath");
		}
		
		Map<String, String> dcp = cph.getSystemTestClasspath(projectDependencies,
				versionlessKeys);

		if (logger.isDebugEnabled()) {
			logger.debug(LINE_BREAK);
			logger.debug("system test classpath: ");
			for (Map.Entry<String, String> entry : dcp.entrySet()) {
				logger.debug("constituent: " + new File(entry.getKey()).getName()
						+ " dependency trail: " + entry.getValue());
			}
			logger.debug("end classpath");
		}

		Map<String, String> ctp = cph.getClientTestClasspath(projectDependencies,
				versionlessKeys);

		if (logger.isDebugEnabled()) {
			logger.debug(LINE_BREAK);
			logger.debug("client test classpath: ");
			for (Map.Entry<String, String> entry : ctp.entrySet()) {
				logger.debug("constituent: " + new File(entry.getKey()).getName()
						+ " dependency trail: " + entry.getValue());
			}
			logger.debug("end classpath");
		}

		// copy, so that the pom properties set below can be undone afterwards
		Properties snapshot = (Properties) System.getProperties().clone();

		// Each pom property overwrites a system property of the same name for the duration of the
		// run; the snapshot taken above is what undoes this.
		Properties pomProperties = project.getModel().getProperties();

		for (String key : pomProperties.stringPropertyNames()) {
			System.setProperty(key, pomProperties.getProperty(key));
		}

		SurefireBooter surefireBooter = new SurefireBooter();
		surefireBooter.setGroupID(project.getGroupId());
		surefireBooter.setArtifactID(project.getArtifactId());
		surefireBooter.setPackaging(project.getPackaging());
		surefireBooter.setVersion(project.getVersion());
		// For IntegrationTestMojo with suite foo, this is target/it/foo/system/test-classes, and
		// the working directory set below is its parent, target/it/foo/system.
		surefireBooter.setTestClassesDirectory(getSystemTestClassesDirectory()
				.getAbsolutePath());
		surefireBooter.setRedirectTestOutputToFile(redirectTestOutputToFile);
		surefireBooter.setBasedir(basedir.getAbsolutePath());
		surefireBooter.setReportsDirectory(getTestReportsDirectory());
		// Only the key sets, the classpath entries, reach the booter; the dependency trails stay
		// here for logging.
		surefireBooter.setParentClasspath(pcp.keySet());
		surefireBooter.setSharedClasspath(scp.keySet());
		surefireBooter.setDeploymentClasspath(dcp.keySet());
		surefireBooter.setClientClasspath(ctp.keySet());
		// These two calls resolve on their first use and return the cached field contents on every
		// later run.
		surefireBooter.setSurefireBooterClasspath(getSurefireBooterClasspath());
		surefireBooter.setSurefireClasspath(getSurefireClasspath());
		surefireBooter.setWorkingDirectory(getSystemTestClassesDirectory()
				.getParentFile().getAbsolutePath());
		surefireBooter.setIntegrationTest(isIntegrationTest());
		surefireBooter.setDebugPropertyName(getDebugPropertyName());

		// Suites and reports are registered after all classpaths and settings are in place, just
		// before run.
		addTestSuiteDefinitions(surefireBooter);
		addReportDefinitions(surefireBooter);

		boolean success;

		try {
			// Exceptions from run are reported as failures rather than execution errors, and the
			// finally restores the system properties whether run returns true, returns false or
			// throws.
			success = surefireBooter.run();
		} catch (Exception ex) {
			throw new MojoFailureException(ex.toString());
		} finally {
			// Puts back the properties as they were before the pom properties were copied in.
			System.setProperties(snapshot);
		}
		
		System.out.println(LINE_BREAK);

		// Thrown only after the properties have been restored, so a failing run leaves no pom
		// properties behind.
		if (!success) {
			throw new MojoFailureException("There are test failures.");
		}
	}

	/**
	 * Gets the parent directory containing deployment test classes.
	 * 
	 * @return
	 */
	protected abstract File getSystemTestClassesDirectory();
	
	/**
	 * Gets the parent directory containing client test classes.
	 * 
	 * @return
	 */
	protected abstract File getClientTestClassesDirectory();
	
	/**
	 * Get the directory where the test reports will be written.
	 * @return
	 */
	protected abstract File getTestReportsDirectory();
	
	/**
	 * Gets a value indicating if this mojo is bound to the integration-
	 * test lifecycle.
	 */
	protected abstract boolean isIntegrationTest();
	
	
	/**
	 * Get the classpath used for the surefire bootstrapper.
	 * 
	 * @return
	 */
	protected Set<String> getSurefireBooterClasspath()
			throws MojoExecutionException {
		// A map built by an earlier call is only logged again and returned; no resolution happens
		// on this path.
		if (surefireBooterClasspath != null) {
			if (getLog().isDebugEnabled()) {
				getLog().debug(LINE_BREAK);
				getLog().debug("surefire bootstrap classpath: ");
				for (Map.Entry<String, String> entry : surefireBooterClasspath.entrySet()) {
					logger.debug("constituent: " + new File(entry.getKey()).getName()
							+ " dependency trail: " + entry.getValue());
				}
				getLog().debug("end classpath");
			}

			return surefireBooterClasspath.keySet();
		}

		surefireBooterClasspath = new HashMap<String, String>();

		// The plugin's artifact map is keyed by groupId:artifactId; an absent key gives null,
		// which is turned into the error below.
		Artifact booterArtifact = (Artifact) pluginArtifactMap.get("org.mibetix.open.maven.plugin:surefire-booter");

		if (booterArtifact == null) {
			throw new MojoExecutionException(
					"Error configuring surefire bootstrap classpath. Failed to resolve required artifact'org.mibetix.open.maven.plugin:surefire-booter'.");
		}

		try {
			Set<Artifact> result = resolveArtifactTransitively(booterArtifact);

			for (Artifact artifact : result) {
				// Only jar-typed artifacts go on the classpath; poms and other types reached by
				// the transitive walk are dropped.
				if (!artifact.getType().equals("jar")) {
					continue;
				}

				// Booter entries are the path part of the file URI, with no scheme, whereas
				// surefire entries below are full URL forms beginning with file:.
				String constituent = artifact.getFile().toURI().getPath();
				// A missing trail is recorded as "none"; the value is only ever used in the debug
				// log.
				String dependencyTrail = artifact.getDependencyTrail() == null ? "none"
						: artifact.getDependencyTrail().toString();

				surefireBooterClasspath.put(constituent, dependencyTrail);
			}
		} catch (Exception ex) {
			throw new MojoExecutionException(
					"Error configuring surefire bootstrap classpath." + ex);
		}

		if (getLog().isDebugEnabled()) {
			getLog().debug(LINE_BREAK);
			getLog().debug("surefire bootstrap classpath: ");
			for (Map.Entry<String, String> entry : surefireBooterClasspath.entrySet()) {
				logger.debug("constituent: " + new File(entry.getKey()).getName()
						+ " dependency trail: " + entry.getValue());
			}
			getLog().debug("end classpath");
		}

		return surefireBooterClasspath.keySet();
	}

	/**
	 * Get the classpath used for surefire.
	 * 
	 * @return
	 */
	protected Set<String> getSurefireClasspath() throws MojoExecutionException,
			MojoFailureException {
		if (surefireClasspath != null) {
			if (getLog().isDebugEnabled()) {
				getLog().debug(LINE_BREAK);
				getLog().debug("surefirefire classpath: ");
				for (Map.Entry<String, String> entry : surefireClasspath.entrySet()) {
					logger.debug("constituent: " + new File(entry.getKey()).getName()
							+ " dependency trail: " + entry.getValue());
				}
				getLog().debug("end classpath");
			}

			return surefireClasspath.keySet();
		}

		surefireClasspath = new HashMap<String, String>();

		// The plugin's own surefire-api artifact supplies the version, so the JUnit 4 provider is
		// requested at that same base version; a missing entry surfaces as a
		// MojoExecutionException through the catch below.
		Artifact surefireArtifact = (Artifact) pluginArtifactMap.get("org.apache.maven.surefire:surefire-api");

		try {
			// Built as a jar dependency with test scope and no classifier, then resolved with all
			// its transitive jars.
			Artifact providerArtifact = artifactFactory
					.createDependencyArtifact("org.apache.maven.surefire",
							"surefire-junit4", VersionRange
									.createFromVersion(surefireArtifact
											.getBaseVersion()), "jar", null,
							"test");

			Set<Artifact> result = resolveArtifactTransitively(providerArtifact);

			for (Artifact artifact : result) {
				if (!artifact.getType().equals("jar")) {
					continue;
				}

				try {
					String constituent = artifact.getFile().toURI().toURL()
							.toExternalForm();
					String dependencyTrail = artifact.getDependencyTrail() == null ? "none"
							: artifact.getDependencyTrail().toString();

					surefireClasspath.put(constituent, dependencyTrail);
				} catch (MalformedURLException me) {
					// Rewrapped so that the outer catch reports URL problems the same way as
					// resolution problems.
					throw new ArtifactResolutionException(me.toString(),
							artifact);
				}
			}
		} catch (Exception ex) {
			throw new MojoExecutionException(
					"Error configuring surefire classpath." + ex);
		}

		if (getLog().isDebugEnabled()) {
			getLog().debug(LINE_BREAK);
			getLog().debug("surefirefire classpath: ");
			for (Map.Entry<String, String> entry : surefireClasspath.entrySet()) {
				logger.debug("constituent: " + new File(entry.getKey()).getName()
						+ " dependency trail: " + entry.getValue());
			}
			getLog().debug("end classpath");
		}

		return surefireClasspath.keySet();
	}

	/**
	 * Add a test suite definition.
	 * 
	 * @param surefireBooter
	 */
	private void addTestSuiteDefinitions(SurefireBooter surefireBooter) {
		// Names starting with Test or ending in Test or TestCase are included, while
		// Abstract-prefixed test bases and any name containing $ are excluded.
		List<String> includes = new ArrayList<String>(Arrays.asList("**/Test*.java",
				"**/*Test.java", "**/*TestCase.java"));
		List<String> excludes = new ArrayList<String>(Arrays.asList("**/Abstract*Test.java",
				"**/Abstract*TestCase.java", "**/*$*"));

		String className = "org.apache.maven.surefire.junit4.JUnit4DirectoryTestSuite";

		// Positional arguments for the named JUnit 4 directory suite: directory, includes,
		// excludes.
		Object[] parms = new Object[] { getSystemTestClassesDirectory(), includes,
				excludes };

		surefireBooter.addTestSuite(className, parms);
	}

	/**
	 * Add report definitions.
	 * 
	 * @param surefireBooter
	 */
	private void addReportDefinitions(SurefireBooter surefireBooter) {
		Object[] parms;
		// Boxed so that it can sit in the Object arrays handed to each reporter.
		Boolean trimStackTrace = this.trimStackTrace;

		// The console reporter depends only on printSummary; a file reporter depends on
		// reportFormat, and any value other than "brief" or "plain" adds none; the XML reporter is
		// always added. For example, reportFormat "xml" with printSummary true yields console and
		// XML reports only.
		if (printSummary) {
            parms = new Object[]{trimStackTrace};
			surefireBooter.addReport(ConsoleReporter.class.getName(), parms);
		}

		if ("brief".equals(reportFormat)) {
			parms = new Object[]{getTestReportsDirectory(), trimStackTrace};

			surefireBooter.addReport(BriefFileReporter.class.getName(), parms);
		} else if ("plain".equals(reportFormat)) {
			parms = new Object[]{getTestReportsDirectory(), trimStackTrace};

			surefireBooter.addReport(FileReporter.class.getName(), parms);
		}

		parms = new Object[]{getTestReportsDirectory(), trimStackTrace};

		surefireBooter.addReport(XMLReporter.class.getName(), parms);
	}

	/**
	 * Gets the project dependencies as artifacts.
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Set<Artifact> getProjectDependencies() throws Exception {
		// A set, so dependencies whose artifacts compare equal collapse into one entry.
		Set<Artifact> projectDependencies = new HashSet<Artifact>();

		for (Object dependencyObj : project.getDependencies()) {
			Dependency dependency = (Dependency) dependencyObj;

			String groupID = dependency.getGroupId();
			String artifactID = dependency.getArtifactId();
			// Accepts a plain version such as 1.0 or a range such as [1.0,2.0); a malformed spec
			// throws and fails the whole goal.
			VersionRange versionRange = VersionRange
					.createFromVersionSpec(dependency.getVersion());
			// Missing scope and type fall back to compile and jar, the pom defaults.
			String scope = dependency.getScope() == null ? "compile"
					: dependency.getScope();
			String type = dependency.getType() == null ? "jar" : dependency
					.getType();
			String classifier = dependency.getClassifier();
			boolean isOptional = dependency.isOptional();

			Artifact artifact = artifactFactory.createDependencyArtifact(groupID,
					artifactID, versionRange, type, classifier, scope, isOptional);

			projectDependencies.add(artifact);

			// System-scope dependencies are not fetched from a repository, so their file is taken
			// directly from systemPath.
			if (scope.equals("system")) {
				File file = new File(dependency.getSystemPath());

				artifact.setFile(file);
			}

			// Each exclusion becomes a groupId:artifactId pattern; excluding commons-logging from
			// group commons-logging gives "commons-logging:commons-logging". The filter is
			// attached to the artifact so the transitive walk skips matching dependencies.
			if (dependency.getExclusions() != null) {
				List<String> patterns = new ArrayList<String>();

				for (Object exclusionObj : dependency.getExclusions()) {
					Exclusion exclusion = (Exclusion) exclusionObj;

					StringBuilder sb = new StringBuilder();
					sb.append(exclusion.getGroupId());
					sb.append(":");
					sb.append(exclusion.getArtifactId());

					patterns.add(sb.toString());
				}

				ExcludesArtifactFilter excludesFilter = new ExcludesArtifactFilter(
						patterns);

				artifact.setDependencyFilter(excludesFilter);
			}
		}

		return projectDependencies;

	}

	/**
	 * Resolves the supplied artifact transitively.
	 * 
	 * @param artifact
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected Set<Artifact> resolveArtifactTransitively(Artifact artifact)
			throws Exception {
		ArtifactResolutionResult arr;

		try {
			// The project's dependencyManagement versions also govern the transitive resolution of
			// plugin artifacts such as the booter.
			Map<String, Artifact> managedVersionMap = createManagedVersionMap(project);

			// The collector needs an originating artifact; this throwaway root only anchors the
			// walk, and only the nodes beneath it are used.
			Artifact dummy = artifactFactory.createBuildArtifact("dummy", "dummy",
					"1.0", "jar");

			// Called with no listener and no filters, so every node the walk reaches is returned.
			arr = artifactCollector.collect(Collections.singleton(artifact),
					dummy, managedVersionMap,
					localRepository, remoteRepositories, metadataSource,
					null, Collections.EMPTY_LIST);
		} catch (Exception ex) {
			// Only collection is guarded here; failures in the per-node resolution below propagate
			// unchanged.
			throw new MojoExecutionException("Error resolving artifact. " + ex);
		}

		Set<Artifact> resolvedArtifacts = new HashSet<Artifact>();

		// Collection only builds the graph, so each node is resolved here against its own remote
		// repositories before being added to the result.
		Iterator<?> itr = arr.getArtifactResolutionNodes().iterator();

		while (itr.hasNext()) {
			ResolutionNode node = (ResolutionNode) itr.next();

			Artifact ra = node.getArtifact();

			DependencyHelper.resolveArtifact(ra, node.getRemoteRepositories(),
					artifactResolver, localRepository);

			resolvedArtifacts.add(ra);
		}

		return resolvedArtifacts;
	}

	/**
	 * Creates dependencyManagement dependency mappings in the form of a map
	 * where keys are dependency management keys (that is to say
	 * "groupId:artifactId:type:classifier") and values are artifacts
	 * (fully configured).
	 * 
	 * @param project
	 * @return
	 * @throws InvalidVersionSpecificationException
	 * @todo ensuring that <code>exclusions</code> are represented in the
	 *       artifact is hard since the Artifact class does not allow that
	 *       information to be attached; ignoring this for now.
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Artifact> createManagedVersionMap(
			MavenProject project)
			throws InvalidVersionSpecificationException {
		DependencyManagement dependencyManagement = project
				.getDependencyManagement();

		// No management section or no managed dependencies gives an empty map, meaning no version
		// overrides during collection.
		if (dependencyManagement == null) {
			return new HashMap<String, Artifact>();
		}

		if (dependencyManagement.getDependencies() == null) {
			return new HashMap<String, Artifact>();
		}

		Map<String, Artifact> managedVersionMap = new HashMap<String, Artifact>();

		Iterator<?> itr = dependencyManagement.getDependencies().iterator();

		while (itr.hasNext()) {
			Dependency d = (Dependency) itr.next();

			VersionRange versionRange = VersionRange.createFromVersionSpec(d
					.getVersion());

			Artifact artifact = artifactFactory.createDependencyArtifact(d
					.getGroupId(), d.getArtifactId(), versionRange, d.getType(),
					d.getClassifier(), d.getScope(), d.isOptional());

			// Keyed as groupId:artifactId:type:classifier; if two managed entries share a key, the
			// later one replaces the earlier.
			managedVersionMap.put(d.getManagementKey(), artifact);
		}

		return managedVersionMap;
	}
}
