/*
 * Builds the classpaths an EOA build and its tests run with, each as a map from a file URL in
 * external form to the artifact's dependency trail, or "root"/"none" when there is no trail. Each
 * get…Classpath method turns the matching get…ClasspathArtifacts set into such a map. The artifact
 * methods pick project dependencies by scope, type and optional flag, resolve them through
 * DependencyHelper and, where needed, add their transitive dependencies via
 * resolveArtifactsTransitively. Callers pass one versionlessKeys set of groupId:artifactId keys
 * that the calls read and extend, so most selections skip an artifact an earlier call already
 * took, and the call order decides which classpath gets it. The parent, shared, system test and
 * client test maps are built once and kept in fields, and the Maven collaborators must be set
 * through the setters before a call needs them.
 */
package org.mibetix.open.eoa.plugin.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.metadata.ArtifactMetadataSource;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactCollector;
import org.apache.maven.artifact.resolver.ArtifactResolutionResult;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.artifact.resolver.ResolutionListener;
import org.apache.maven.artifact.resolver.ResolutionNode;
import org.apache.maven.artifact.resolver.WarningResolutionListener;
import org.apache.maven.artifact.resolver.filter.AndArtifactFilter;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.artifact.resolver.filter.TypeArtifactFilter;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.model.DependencyManagement;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.mibetix.open.eoa.plugin.surefire.cfg.Dependency;
import org.mibetix.open.eoa.plugin.surefire.cfg.Test;
import org.codehaus.plexus.logging.Logger;

public class ClasspathHelper {

	/**
	 * Platform line separator, read once when the class loads.
	 */
	static final String LINE_BREAK = System.getProperty("line.separator");
	/**
	 * Returned by getClientTestClasspath when no client test classes directory is set; every such
	 * caller gets this same instance.
	 */
	static final Map<String, String> EMPTY_MAP = new HashMap<String, String>();
	
	/**
	 * Receives debug messages about excluded test artifacts and is handed to the
	 * WarningResolutionListener during transitive collection.
	 */
	private Logger logger = null;
	
	/**
	 * Project base directory; target/classes/EOA-INF is looked up beneath it.
	 */
	private File basedir;
	private MavenProject project;
	/**
	 * This and the following collaborators come from the setters, stay null until set, and are
	 * used without null checks once a method needs them.
	 */
	private ArtifactFactory artifactFactory;
	private ArtifactCollector artifactCollector;
	private ArtifactMetadataSource metadataSource;
	private List<?> remoteRepositories;
	private ArtifactResolver artifactResolver;
	private ArtifactRepository localRepository;
	/**
	 * Plugin test configuration; its system and client dependency lists, when present, restrict
	 * which test-scoped artifacts reach each test classpath.
	 */
	private Test test;
	/**
	 * Added to each returned system test classpath copy, never to the cached map, so it is read
	 * afresh on every call.
	 */
	private File systemTestClassesDirectory;
	private File clientTestClassesDirectory;

	/**
	 * These four caches are never reset, so after the first call the projectDependencies and
	 * versionlessKeys arguments are ignored for those classpaths and no keys are added.
	 */
	private Map<String, String> parentClasspath;
	private Map<String, String> sharedClasspath;
	private Map<String, String> systemTestClasspath;
	private Map<String, String> clientTestClasspath;
	
	/**
	 * True selects runtime scope, false compile scope, both for the collection filter and for the
	 * scope that test artifacts are converted to.
	 */
	private boolean isRuntime;
	
	/**
	 * Only the logger, base directory, project and scope mode are fixed here; the Maven
	 * collaborators and test settings arrive later through setters.
	 */
	public ClasspathHelper(
			Logger logger, 
			File basedir, 
			MavenProject project,
			boolean isRuntime) {
		
		this.logger = logger;
		this.basedir = basedir;
		this.project = project;
		this.isRuntime = isRuntime;
	}
	
	public void setArtifactCollector(ArtifactCollector artifactCollector) {
		this.artifactCollector = artifactCollector;
	}

	public void setArtifactFactory(ArtifactFactory artifactFactory) {
		this.artifactFactory = artifactFactory;
	}

	public void setArtifactResolver(ArtifactResolver artifactResolver) {
		this.artifactResolver = artifactResolver;
	}

	public void setLocalRepository(ArtifactRepository localRepository) {
		this.localRepository = localRepository;
	}

	public void setMetadataSource(ArtifactMetadataSource metadataSource) {
		this.metadataSource = metadataSource;
	}
	
	public void setRemoteRepositories(List<?> remoteRepositories) {
		this.remoteRepositories = remoteRepositories;
	}
	
	public void setTest(Test test) {
		this.test = test;
	}
	
	public void setSystemTestClassesDirectory(File systemTestClassesDirectory) {
		this.systemTestClassesDirectory = systemTestClassesDirectory;
	}
	
	public void setClientTestClassesDirectory(File clientTestClassesDirectory) {
		this.clientTestClassesDirectory = clientTestClassesDirectory;
	}
	
	/**
	 * On the first call each selected artifact's file becomes a URL string: a jar at /repo/a.jar
	 * gives the key file:/repo/a.jar, with its dependency trail list as text, or root when the
	 * trail is null, as the value.
	 */
	public Map<String, String> getParentClasspath(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {
		
		// update associated instance variable
		if (parentClasspath != null) return parentClasspath;
		parentClasspath = new HashMap<String, String>();
		
		Iterator<Artifact> itr = 
			getParentClasspathArtifacts(projectDependencies, versionlessKeys).iterator();
		
		while (itr.hasNext()) {
			Artifact artifact = itr.next();
			try {
				String constituent = artifact.getFile().toURI().toURL().toExternalForm();
				String dependencyTrail = 
					(artifact.getDependencyTrail() == null) ? "root" : artifact.getDependencyTrail().toString();
				parentClasspath.put(constituent, dependencyTrail);
				
			} catch (IOException ie) {
				// MalformedURLException is an IOException, so this catch covers the URL
				// conversion.
				throw new MojoExecutionException("Error configuring parent classpath. " + ie);
			}
		}
		
		return parentClasspath;
	}
	
	/**
	 * Selects system-scoped jars whose keys are still free, resolves and keys each, then adds
	 * log4j 1.2.14 unless a log4j:log4j key is already taken. Example: a system jar com.x:lib is
	 * taken and keyed; a second call with the same key set returns an empty set, since both keys
	 * are then present.
	 */
	public Set<Artifact> getParentClasspathArtifacts(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {
		
		Set<Artifact> result = new HashSet<Artifact>();

		Iterator<?> itr = projectDependencies.iterator();
		while (itr.hasNext()) {
			Artifact artifact = (Artifact) itr.next();
			
			// Anything that is not both system scope and jar type is skipped.
			if (!artifact.getScope().equals(Artifact.SCOPE_SYSTEM)
					|| !artifact.getType().equals("jar")) continue;

			String key = ArtifactUtils.versionlessKey(artifact);
			// The key has no version, so a second version of an artifact already taken is skipped
			// too.
			if (versionlessKeys.contains(key)) continue;

			DependencyHelper.resolveArtifact(
					artifact,
					remoteRepositories, 
					artifactResolver, 
					localRepository);
			// The key is recorded only after resolution returns, so a resolution that throws
			// leaves it free.
			versionlessKeys.add(key);
			
			result.add(artifact);
		}
		
		// log4j is always added to the parent classpath, unless already present
		
		Artifact artifact = 
			artifactFactory.createArtifact("log4j", "log4j", "1.2.14", "runtime", "jar");
		
		// Any log4j:log4j version taken earlier, whatever its version, suppresses this one.
		String key = ArtifactUtils.versionlessKey(artifact);
		if (!versionlessKeys.contains(key)) {
			versionlessKeys.add(key);
			DependencyHelper.resolveArtifact(
					artifact,
					remoteRepositories, 
					artifactResolver, 
					localRepository);

			result.add(artifact);
		}

		return result;
	}
	
	/**
	 * Same pattern as getParentClasspath but for provided-scope jars; because the result is
	 * cached, isProjectClasspath only matters on the first call.
	 */
	public Map<String, String> getSharedClasspath(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys,
			boolean isProjectClasspath) throws MojoExecutionException {

		// update associated instance variable
		if (sharedClasspath != null) {
			
			return sharedClasspath;
			
		} else {
			sharedClasspath = new HashMap<String, String>();
		}

		Set<Artifact> artifacts = 
			getSharedClasspathArtifacts(
					projectDependencies,
					versionlessKeys,
					isProjectClasspath);

		Iterator<Artifact> itr = artifacts.iterator();
		while (itr.hasNext()) {
			Artifact dependency = itr.next();
			
			try {
				String constituent = dependency.getFile().toURI().toURL().toExternalForm();
				String dependencyTrail = 
					(dependency.getDependencyTrail() == null) ? "root" : dependency.getDependencyTrail().toString();
				sharedClasspath.put(constituent, dependencyTrail);
				
			} catch (IOException ie) {
				throw new MojoExecutionException("Error configuring shared classpath. " + ie);
			}
		}
		
		return sharedClasspath;
	}
	
	/**
	 * Picks provided-scope jars whose keys are free; an optional one is kept only when
	 * isProjectClasspath is true. Here the key is added before resolution, so a resolution that
	 * throws still leaves it taken.
	 */
	public Set<Artifact> getSharedClasspathArtifacts(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys,
			boolean isProjectClasspath) throws MojoExecutionException {
		
		Set<Artifact> result = new HashSet<Artifact>();

		Iterator<?> itr = projectDependencies.iterator();
		while (itr.hasNext()) {
			Artifact dependency = (Artifact) itr.next();
			
			if (!dependency.getScope().equals(Artifact.SCOPE_PROVIDED)
					|| !dependency.getType().equals("jar"))
				continue;
			
			// optional provided dependencies are only included on the
			// project classpath
			if (dependency.isOptional()
					&& !isProjectClasspath)
				continue;

			String key = ArtifactUtils.versionlessKey(dependency);
			if (versionlessKeys.contains(key)) continue;
			versionlessKeys.add(key);

			DependencyHelper.resolveArtifact(
					dependency,
					remoteRepositories, 
					artifactResolver, 
					localRepository);
			
			result.add(dependency);
		}
		
		return result;
	}
	
	/**
	 * Not cached: each call rebuilds the map from EOA-INF under target/classes and from the
	 * deployment artifacts. Since versionlessKeys keeps growing, a second call with the same set
	 * adds only the EOA-INF entries, because every artifact key is already taken.
	 */
	public Map<String, String> getDeploymentClasspath(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {

		Map<String, String> deploymentClasspath = new HashMap<String, String>();
		
		// EOA-INF/lib/ sub-directory entries
		
		File outputDir = new File(basedir, "target/classes");

		// the EOA-INF sub-directory is created when missing
		File eoaInfDir = new File(outputDir, "EOA-INF");
		
		// Only EOA-INF itself is created; in a fresh directory the lib and classes checks below
		// then find nothing.
		if (!eoaInfDir.exists()) eoaInfDir.mkdir();
		
		File libDir = new File(eoaInfDir, "lib/");

		if (libDir.exists() && libDir.isDirectory()) {
			
			// The filter accepts any path whose text ends in jar, file or directory alike.
			File[] contents = libDir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.toString().endsWith("jar");
				}
			});
				
			// An empty lib directory gives a zero-length array and adds nothing.
			if (contents.length > 0) {
				for (int i = 0; i < contents.length; i++) {
					try {
						// URI-decode, i.e. nec. for paths with spaces
						String decodedPath = contents[i].toURI().getSchemeSpecificPart();
						// For a jar at /a b/x.jar, toURI gives file:/a%20b/x.jar,
						// getSchemeSpecificPart decodes it to /a b/x.jar, and the rebuilt URL is
						// file:/a%20b/x.jar; such entries have no trail and map to none.
						deploymentClasspath.put(
								new File(decodedPath).toURI().toURL().toExternalForm(),
								"none");
						
					} catch (MalformedURLException me) {
						throw new MojoExecutionException(
								"Error configuring deployment classpath. " + me);
					}
				}
			}
		}
		
		// EOA-INF/classes/ directory related entry
		File classesDir = new File(eoaInfDir, "classes/");

		// The classes directory becomes a single entry after the lib jars.
		if (classesDir.exists() && classesDir.isDirectory()) {
			try {
				// URI-decode, i.e. nec. for paths with spaces
				String decodedPath = classesDir.toURI().getSchemeSpecificPart();
				deploymentClasspath.put(
						new File(decodedPath).toURI().toURL().toExternalForm(),
						"none");

			} catch (MalformedURLException me) {
				throw new MojoExecutionException(
						"Error configuring deployment classpath. " + me);
			}
		}
		
		// update EOA-INF related classpath entries with project artifacts
		
		Set<Artifact> artifacts =
			getDeploymentClasspathArtifacts(
					projectDependencies,
					versionlessKeys);
		
		Iterator<Artifact> itr = artifacts.iterator();
		while (itr.hasNext()) {
			Artifact dependency = itr.next();

			try {
				// Artifact entries go in last, so one whose URL equals a lib jar's URL replaces
				// that entry's none value with its trail.
				String constituent = dependency.getFile().toURI().toURL().toExternalForm();
				String dependencyTrail = 
					(dependency.getDependencyTrail() == null) ? "none" : dependency.getDependencyTrail().toString();
				deploymentClasspath.put(constituent, dependencyTrail);
				
			} catch (IOException ie) {
				throw new MojoExecutionException("Error configuring deployment classpath. " + ie);
			}
		}
		
		return deploymentClasspath;
	}
	
	/**
	 * Takes optional compile-scoped jars whose keys are free as roots, collects their transitive
	 * dependencies, and adds each collected artifact whose key is still free; anything collected
	 * whose key is already taken, a root included, is skipped.
	 */
	public Set<Artifact> getDeploymentClasspathArtifacts(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {
		
		Set<Artifact> result = new HashSet<Artifact>();
		
		// extract explicitly declared optional compile-scoped dependencies
		
		Set<Artifact> explicitArtifacts = new HashSet<Artifact>();
		
		Iterator<?> itr = projectDependencies.iterator();
		while (itr.hasNext()) {
			Artifact dependency = (Artifact) itr.next();
			
			if (!dependency.getScope().equals(Artifact.SCOPE_COMPILE)
					|| !dependency.getType().equals("jar")
					|| !dependency.isOptional()) 
				continue;
			
			String key = ArtifactUtils.versionlessKey(dependency);
			if (versionlessKeys.contains(key)) continue;
			versionlessKeys.add(key);

			DependencyHelper.resolveArtifact(
					dependency,
					remoteRepositories, 
					artifactResolver, 
					localRepository);

			result.add(dependency);
			explicitArtifacts.add(dependency);
		}
		
		// transitive dependencies of the optional dependencies
		
		Set<Artifact> transitiveArtifacts;
		
		try {
			// Catching Exception rewraps even the MojoExecutionException thrown by
			// resolveArtifactsTransitively, prefixing this classpath's message.
			transitiveArtifacts = resolveArtifactsTransitively(explicitArtifacts);
			
		} catch (Exception ex) {
			throw new MojoExecutionException(
					"Error configuring deployment classpath. " + ex);
		}
		
		itr = transitiveArtifacts.iterator();
		while (itr.hasNext()) {
			Artifact transitiveArtifact = (Artifact) itr.next();
			
			String key = ArtifactUtils.versionlessKey(transitiveArtifact);
			if (versionlessKeys.contains(key)) continue;

			versionlessKeys.add(key);
			result.add(transitiveArtifact);
		}
		
		return result;
	}
	
	/**
	 * Works without versionlessKeys. Test-scoped dependencies are resolved and returned as they
	 * are but enter collection under the adjusted scope; every other dependency, of any scope or
	 * type, goes to collection unchanged and reaches the result only through what collection
	 * returns.
	 */
	public Set<Artifact> getNonEOAProjectArtifacts(
			Set<Artifact> projectDependencies) throws MojoExecutionException {
		
		Set<Artifact> result = new HashSet<Artifact>();
		
		// test-scoped artifacts are resolved transitively with an
		// adjusted scope
		
		Set<Artifact> explicitArtifacts = new HashSet<Artifact>();
				
		Iterator<?> itr = projectDependencies.iterator();
		while (itr.hasNext()) {
			Artifact artifact = (Artifact) itr.next();
			
			if (artifact.getScope().equals(Artifact.SCOPE_TEST)) {
				
				DependencyHelper.resolveArtifact(
						artifact,
						remoteRepositories, 
						artifactResolver, 
						localRepository);
				result.add(artifact);
				
				explicitArtifacts.add(adjustTestScope(artifact));
				
			} else {
				explicitArtifacts.add(artifact);
			}
		}
		
		// compile/runtime scoped-related artifact set
		
		Set<Artifact> transitiveArtifacts;

		try {
			transitiveArtifacts = resolveArtifactsTransitively(explicitArtifacts);
			
		} catch (Exception ex) {
			throw new MojoExecutionException(
					"Error configuring project classpath. " + ex);
		}		
		
		itr = transitiveArtifacts.iterator();
		while (itr.hasNext()) {
			Artifact transitiveArtifact = (Artifact) itr.next();

			// Duplicates are judged by Artifact equality, not by versionless key, so two versions
			// of one artifact can both end up in the result.
			if (result.contains(transitiveArtifact)) continue;
			
			result.add(transitiveArtifact);
		}
		
		return result;
	}
	
	/**
	 * Caches the EOA-INF and artifact entries, then returns a fresh copy with the system test
	 * classes directory added, so changes to a returned map never reach the cache.
	 */
	public Map<String, String> getSystemTestClasspath(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {
		
		// update associated instance variable
		if (systemTestClasspath != null) {
			
			Map<String, String> answer = new HashMap<String, String>(systemTestClasspath);
			
			try {
				answer.put(
						systemTestClassesDirectory.toURI().toURL().toExternalForm(),
						"none");
				
			} catch (MalformedURLException me) {
				throw new MojoExecutionException("Error configuring system test classpath. " + me);
			}
			
			return answer;
			
		} else {
			systemTestClasspath = new HashMap<String, String>();
		}
		
		// EOA-INF/lib/ sub-directory entries
		
		File outputDir = new File(basedir, "target/classes");
		File eoaInfDir = new File(outputDir, "EOA-INF");
		
		// Unlike the deployment classpath, a missing EOA-INF here fails the build instead of being
		// created.
		if (!eoaInfDir.exists()) {
			throw new MojoExecutionException(
					"Error configuring system test classpath. " +
					"Deployment missing required 'EOA-INF' sub-directory");
		}
		
		File libDir = new File(eoaInfDir, "lib/");

		if (libDir.exists() && libDir.isDirectory()) {
			
			File[] contents = libDir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.toString().endsWith("jar");
				}
			});
				
			if (contents.length > 0) {
				for (int i = 0; i < contents.length; i++) {
					try {
						// URI-decode, i.e. nec. for paths with spaces
						String decodedPath = contents[i].toURI().getSchemeSpecificPart();
						systemTestClasspath.put(
								new File(decodedPath).toURI().toURL().toExternalForm(),
								"none");
						
					} catch (MalformedURLException me) {
						throw new MojoExecutionException(
								"Error configuring system test classpath. " + me);
					}
				}
			}
		}
		
		// EOA-INF/classes/ directory related entry
		
		File classesDir = new File(eoaInfDir, "classes/");
		if (classesDir.exists() && classesDir.isDirectory()) {
			try {
				// URI-decode, i.e. nec. for paths with spaces
				String decodedPath = classesDir.toURI().getSchemeSpecificPart();
				systemTestClasspath.put(
						new File(decodedPath).toURI().toURL().toExternalForm(),
						"none");

			} catch (MalformedURLException me) {
				throw new MojoExecutionException(
						"Error configuring system test classpath. " + me);
			}
		}
		
		// update EOA-INF related classpath entries with project artifacts

		Set<Artifact> artifacts =
			getSystemTestClasspathArtifacts(
					projectDependencies,
					versionlessKeys);
		
		// Artifact entries come after the EOA-INF entries, so an equal URL takes the artifact's
		// trail.
		Iterator<Artifact> itr = artifacts.iterator();
		while (itr.hasNext()) {
			Artifact dependency = itr.next();

			try {
				String constituent = dependency.getFile().toURI().toURL().toExternalForm();
				String dependencyTrail = 
					(dependency.getDependencyTrail() == null) ? "none" : dependency.getDependencyTrail().toString();
				systemTestClasspath.put(constituent, dependencyTrail);
				
			} catch (IOException ie) {
				throw new MojoExecutionException("Error configuring system test classpath. " + ie);
			}
		}

		// The test classes directory goes only into the copy; File.toURI ends an existing
		// directory's URL with a slash.
		Map<String, String> answer = new HashMap<String, String>(systemTestClasspath);
		
		try {
			answer.put(
					systemTestClassesDirectory.toURI().toURL().toExternalForm(),
					"none");
			
		} catch (MalformedURLException me) {
			throw new MojoExecutionException("Error configuring system test classpath. " + me);
		}
		
		return answer;
	}

	/**
	 * Builds the system test set from test-scoped jars, limited to the configured system list when
	 * there is one, plus optional compile-scoped jars and their transitive closure. Example: with
	 * a system list holding only junit:junit, a test jar org.x:mock is logged and skipped, while
	 * junit:junit is resolved, added and fed to collection under the adjusted scope.
	 */
	public Set<Artifact> getSystemTestClasspathArtifacts(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {
		
		Set<Artifact> result = new HashSet<Artifact>();

		// when system test dependencies are configured, only those
		// test-scoped artifacts are made available to system tests
		
		Set<String> systemTestDependencies = null;
		
		// A null system list means no restriction; a present one is reduced to groupId:artifactId
		// strings, so configured versions play no part.
		if (test != null && test.getSystem() != null) {
			systemTestDependencies = new HashSet<String>();
			Iterator itr = java.util.Arrays.asList(test.getSystem()).iterator();
			while (itr.hasNext()) {
				Dependency dep = (Dependency) itr.next();
				systemTestDependencies.add(dep.getGroupId() + ":" +
						dep.getArtifactId());
			}
		}
		
		// Ensure declared system test dependencies are artifacts
		// declared within parent project with test scope
		
		if (systemTestDependencies != null) {
			// Each configured entry must match a test-scoped jar of the project; the first that
			// does not fails the build.
			Set<String> testArtifacts = new HashSet<String>();
			Iterator<?> itr = projectDependencies.iterator();
			while (itr.hasNext()) {
				Artifact artifact = (Artifact) itr.next();
				
				if (!artifact.getScope().equals(Artifact.SCOPE_TEST)
						|| !artifact.getType().equals("jar")) continue;
				
				testArtifacts.add(artifact.getGroupId() + ":" +
						artifact.getArtifactId());
			}
			
			itr = systemTestDependencies.iterator();
			while (itr.hasNext()) {
				String dep = (String) itr.next();
				if (!testArtifacts.contains(dep)) {
					throw new MojoExecutionException(
							"system test dependency " +
							dep + ", defined via plugin configuration " +
							"must be defined as an" + 
							" artifact within parent project with scope 'test'.");
				}
			}
		}
		
		Set<Artifact> explicitArtifacts = new HashSet<Artifact>();
		
		Iterator<?> itr = projectDependencies.iterator();
		while (itr.hasNext()) {
			Artifact dependency = (Artifact) itr.next();

			// System, provided and runtime scopes and non-jar types are dropped, and compile scope
			// passes only when optional, so test-scoped jars, optional compile jars and jars of
			// any scope not named here reach the branches below.
			if (dependency.getScope().equals(Artifact.SCOPE_SYSTEM)
					|| dependency.getScope().equals(Artifact.SCOPE_PROVIDED)
					|| dependency.getScope().equals(Artifact.SCOPE_RUNTIME)
					|| !dependency.getType().equals("jar")) continue;

			if (dependency.getScope().equals(Artifact.SCOPE_COMPILE)
					&& !dependency.isOptional())
				continue;
			
			if (dependency.getScope().equals(Artifact.SCOPE_TEST)) {
				
				if (systemTestDependencies != null) {
					String ref = dependency.getGroupId() + 
						":" + dependency.getArtifactId();
					
					if (!systemTestDependencies.contains(ref)) {
						logger.debug("test scoped artifact " +
								ref + ", not defined as a dependency within" + 
								" plugin configuration. excluding from system tests classpath.");
						continue;
					}
				}
				
				// Test-scoped jars are taken even when their key is already present; the key is
				// only recorded so that the transitive step skips them.
				versionlessKeys.add(ArtifactUtils.versionlessKey(dependency));
				
				DependencyHelper.resolveArtifact(
						dependency,
						remoteRepositories, 
						artifactResolver, 
						localRepository);
				result.add(dependency);

				// The original test-scoped artifact goes into the result, while a copy with
				// compile or runtime scope goes to collection, because the test scope does not
				// pass ScopeArtifactFilter.
				explicitArtifacts.add(adjustTestScope(dependency));
				
			} else {
				// Other jars follow the usual rule: skipped when keyed, otherwise keyed, resolved,
				// returned and used as roots.
				String key = ArtifactUtils.versionlessKey(dependency);
				if (versionlessKeys.contains(key)) continue;

				versionlessKeys.add(key);
				
				DependencyHelper.resolveArtifact(
						dependency,
						remoteRepositories, 
						artifactResolver, 
						localRepository);
				result.add(dependency);
				
				explicitArtifacts.add(dependency);
			}
		}
		
		// compile/runtime scoped-related artifact set
		
		Set<Artifact> transitiveArtifacts;

		try {
			transitiveArtifacts = resolveArtifactsTransitively(explicitArtifacts);
			
		} catch (Exception ex) {
			throw new MojoExecutionException(
					"Error configuring deployment classpath. " + ex);
		}		
		
		itr = transitiveArtifacts.iterator();
		while (itr.hasNext()) {
			Artifact transitiveArtifact = (Artifact) itr.next();
			
			String key = ArtifactUtils.versionlessKey(transitiveArtifact);
			if (versionlessKeys.contains(key)) continue;

			versionlessKeys.add(key);
			result.add(transitiveArtifact);
		}
		
		return result;
	}
	
	/**
	 * Without a client test classes directory nothing is built and no keys are taken. Otherwise it
	 * follows the system test pattern without EOA-INF entries: cached artifact entries, plus the
	 * client test classes directory in each returned copy.
	 */
	public Map<String, String> getClientTestClasspath(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {

		if (clientTestClassesDirectory == null) {
			return EMPTY_MAP;
		}
		
		// unlike system tests, EOA-INF entries are not used here
		
		// update associated instance variable
		
		if (clientTestClasspath != null) {
			
			Map<String, String> answer = new HashMap<String, String>(clientTestClasspath);
			
			try {
				answer.put(
						clientTestClassesDirectory.toURI().toURL().toExternalForm(),
						"none");
				
			} catch (MalformedURLException me) {
				throw new MojoExecutionException("Error configuring deployment classpath. " + me);
			}
			
			return answer;
			
		} else {
			clientTestClasspath = new HashMap<String, String>();
		}

		Set<Artifact> artifacts = 
			getClientTestClasspathArtifacts(
					projectDependencies,
					versionlessKeys);

		Iterator<Artifact> itr = artifacts.iterator();
		while (itr.hasNext()) {
			Artifact dependency = itr.next();
			
			try {
				String constituent = dependency.getFile().toURI().toURL().toExternalForm();
				String dependencyTrail = 
					(dependency.getDependencyTrail() == null) ? "none" : dependency.getDependencyTrail().toString();
				clientTestClasspath.put(constituent, dependencyTrail);
				
			} catch (IOException ie) {
				throw new MojoExecutionException("Error configuring deployment classpath. " + ie);
			}
		}

		Map<String, String> answer = new HashMap<String, String>(clientTestClasspath);
		
		try {
			answer.put(
					clientTestClassesDirectory.toURI().toURL().toExternalForm(),
					"none");
			
		} catch (MalformedURLException me) {
			throw new MojoExecutionException("Error configuring deployment classpath. " + me);
		}
		
		return answer;
	}
	
	/**
	 * Only test-scoped jars are roots here, filtered by the configured client list when present;
	 * each is keyed and resolved without checking earlier keys, and the transitive results fill in
	 * whatever keys are still free.
	 */
	public Set<Artifact> getClientTestClasspathArtifacts(
			Set<Artifact> projectDependencies,
			Set<String> versionlessKeys) throws MojoExecutionException {
		
		Set<Artifact> result = new HashSet<Artifact>();
		
		Set<String> clientTestDependencies = null;
		
		// A null client list lets every test-scoped jar through; entries are compared as
		// groupId:artifactId only.
		if (test != null && test.getClient() != null) {
			clientTestDependencies = new HashSet<String>();
			Iterator itr = java.util.Arrays.asList(test.getClient()).iterator();
			while (itr.hasNext()) {
				Dependency dep = (Dependency) itr.next();
				clientTestDependencies.add(dep.getGroupId() + ":" +
						dep.getArtifactId());
			}
		}
		
		// Ensure declared client test dependencies are artifacts
		// declared within parent project with test scope
		
		if (clientTestDependencies != null) {
			// Each configured client entry must match a test-scoped jar of the project, or the
			// build fails before anything is resolved.
			Set<String> testArtifacts = new HashSet<String>();
			
			Iterator<?> itr = projectDependencies.iterator();
			while (itr.hasNext()) {
				Artifact artifact = (Artifact) itr.next();
				
				if (!artifact.getScope().equals(Artifact.SCOPE_TEST)
						|| !artifact.getType().equals("jar")) continue;
				
				testArtifacts.add(artifact.getGroupId() + ":" +
						artifact.getArtifactId());
			}
			
			itr = clientTestDependencies.iterator();
			while (itr.hasNext()) {
				String dep = (String) itr.next();
				if (!testArtifacts.contains(dep)) {
					throw new MojoExecutionException(
							"client test dependency " +
							dep + ", defined via plugin configuration " +
							"must be defined as an" + 
							" artifact within parent project with scope 'test'.");
				}
			}
		}

		Set<Artifact> explicitArtifacts = new HashSet<Artifact>();
		
		// test-scoped artifacts
		
		Iterator<?> itr = projectDependencies.iterator();
		while (itr.hasNext()) {
			Artifact dependency = (Artifact) itr.next();

			if (!dependency.getScope().equals(Artifact.SCOPE_TEST)
					|| !dependency.getType().equals("jar")) continue;

			if (clientTestDependencies != null) {
				String ref = dependency.getGroupId() + 
					":" + dependency.getArtifactId();
				
				if (!clientTestDependencies.contains(ref)) {
					logger.debug("test scoped artifact " +
							ref + ", not defined as a dependency within" + 
							" plugin configuration. excluding from client tests classpath.");
					continue;
				}
			}
			
			versionlessKeys.add(ArtifactUtils.versionlessKey(dependency));
			DependencyHelper.resolveArtifact(
					dependency,
					remoteRepositories, 
					artifactResolver, 
					localRepository);
			
			result.add(dependency);
			
			explicitArtifacts.add(adjustTestScope(dependency));
		}
		
		// compile/runtime scoped-related artifact set
		
		Set<Artifact> transitiveArtifacts;

		try {
			transitiveArtifacts = resolveArtifactsTransitively(explicitArtifacts);
			
		} catch (Exception ex) {
			throw new MojoExecutionException(
					"Error configuring client classpath. " + ex);
		}		
		
		itr = transitiveArtifacts.iterator();
		while (itr.hasNext()) {
			Artifact transitiveArtifact = (Artifact) itr.next();
			
			String key = ArtifactUtils.versionlessKey(transitiveArtifact);
			if (versionlessKeys.contains(key)) continue;

			versionlessKeys.add(key);
			result.add(transitiveArtifact);
		}
		
		return result;
	}
	
	/**
	 * Collects the dependency graph of the given roots under a synthetic dummy:dummy:1.0 root,
	 * applying dependencyManagement versions, a filter for jars of the chosen scope and a listener
	 * that logs warnings, then resolves each node and returns the node artifacts.
	 */
	private Set<Artifact> resolveArtifactsTransitively(
			Set<Artifact> artifacts
	) throws MojoExecutionException {
		
		List<ResolutionListener> listeners = new ArrayList<ResolutionListener>();
		listeners.add(new WarningResolutionListener(logger));
		
		String scope = null;
		
		// Per ScopeArtifactFilter, runtime keeps compile and runtime dependencies, while compile
		// keeps compile, provided and system ones.
		if (isRuntime) {
			scope = Artifact.SCOPE_RUNTIME;
			
		} else {
			scope = Artifact.SCOPE_COMPILE;
		}

		ArtifactResolutionResult arr;

		try {
			AndArtifactFilter artifactFilter = new AndArtifactFilter();
			artifactFilter.add(new ScopeArtifactFilter(scope));
			artifactFilter.add(new TypeArtifactFilter("jar"));

			Map<String, Artifact> managedVersionMap = createManagedVersionMap(project);

			// The dummy build artifact only serves as the graph root that collect requires; only
			// the resolution nodes are read afterwards.
			Artifact dummy = artifactFactory.createBuildArtifact(
					"dummy", 
					"dummy", 
					"1.0", 
					"jar");
			
			arr = artifactCollector.collect(
					artifacts,
					dummy,
					managedVersionMap,
					localRepository, 
					remoteRepositories, 
					metadataSource,
					artifactFilter,
					listeners);


		} catch (Exception ex) {
			// Any failure here, including an invalid managed version spec, surfaces as a
			// MojoExecutionException.
			throw new MojoExecutionException(
					"Error resolving artifacts. " + ex);
		}

		Set<Artifact> resolvedArtifacts = new HashSet<Artifact>();
		Iterator<?> itr = arr.getArtifactResolutionNodes().iterator();
		while (itr.hasNext()) {
			ResolutionNode node = (ResolutionNode) itr.next();
			Artifact ra = node.getArtifact();

			// Each node is resolved against the remote repositories recorded on that node, not the
			// helper's own list.
			DependencyHelper.resolveArtifact(
					ra,
					node.getRemoteRepositories(),
					artifactResolver,
					localRepository);

			resolvedArtifacts.add(ra);
		}

		return resolvedArtifacts;
	}

	/**
	 * Turns each dependencyManagement entry into a dependency artifact keyed by its management
	 * key, groupId:artifactId:type plus classifier when set, so collect can apply managed
	 * versions. A missing section or dependency list yields an empty map.
	 */
	private Map<String, Artifact> createManagedVersionMap(
			MavenProject project
	) throws InvalidVersionSpecificationException {
		
		DependencyManagement dependencyManagement = project.getDependencyManagement();
		if (dependencyManagement == null) return new HashMap<String, Artifact>();
		
		if (dependencyManagement.getDependencies() == null) {
			return new HashMap<String, Artifact>();
		}
		
		Map<String, Artifact> managedVersionMap = new HashMap<String, Artifact>();
		
		Iterator<?> itr = dependencyManagement.getDependencies().iterator();
		while (itr.hasNext()) {
			org.apache.maven.model.Dependency d = 
				(org.apache.maven.model.Dependency) itr.next();
			
			// A plain version such as 1.0 becomes a soft recommendation, while a bracketed spec
			// such as [1.0,2.0) becomes a range; an invalid spec throws.
			VersionRange versionRange = VersionRange.createFromVersionSpec(d.getVersion());

			Artifact artifact = 
				artifactFactory.createDependencyArtifact(
					d.getGroupId(), 
					d.getArtifactId(), 
					versionRange, 
					d.getType(), 
					d.getClassifier(), 
					d.getScope(), 
					d.isOptional());
				
			managedVersionMap.put(d.getManagementKey(), artifact);
		}
		
		return managedVersionMap;
	}
	
	/**
	 * Creates a new artifact with the same group, artifact, version and type but compile or
	 * runtime scope, then resolves it; no classifier is passed to createArtifact.
	 */
	private Artifact adjustTestScope(Artifact testArtifact
	) throws MojoExecutionException {
		
		String groupID = testArtifact.getGroupId();
		String artifactID = testArtifact.getArtifactId();
		String version = testArtifact.getVersion();
		String type = testArtifact.getType();
		String scope = null;
		
		if (isRuntime) {
			scope = Artifact.SCOPE_RUNTIME;
			
		} else {
			scope = Artifact.SCOPE_COMPILE;
		}
		
		Artifact converted = artifactFactory.createArtifact(
				groupID,
				artifactID,
				version,
				scope,
				type);

		try {
			// A resolution failure of the converted copy is reported as a conversion error.
			DependencyHelper.resolveArtifact(
					converted,
					remoteRepositories,
					artifactResolver,
					localRepository);

		} catch (Exception ex) {
			throw new MojoExecutionException(
					"Error converting test artifact to runtime scope. " + ex);
		}

		return converted;
	}
}
