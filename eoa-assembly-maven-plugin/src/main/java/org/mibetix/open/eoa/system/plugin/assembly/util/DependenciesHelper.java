/*
 * Works out the set of artifacts that a system assembly needs, starting from a system POM file.
 * modelSystemDependencies builds that project from a copy whose path variable has been replaced,
 * resolves its declared dependencies, and then sorts them by scope and type. Factory and feature
 * modules are expanded by modelFactoryDependency and component modules by
 * modelComponentDependency. Both of those build each module's own project through
 * modelDependencyProject, gather optional compile jars with their transitive closure through the
 * shared collector filter and placeholder root artifact made in the constructor, and recurse into
 * nested modules. Most additions are screened by isExcluded against the versionless keys given at
 * construction.
 */
package org.mibetix.open.eoa.system.plugin.assembly.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.metadata.ArtifactMetadataSource;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactCollector;
import org.apache.maven.artifact.resolver.ArtifactResolutionResult;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.artifact.resolver.ResolutionNode;
import org.apache.maven.artifact.resolver.filter.AndArtifactFilter;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;
import org.apache.maven.artifact.resolver.filter.ExcludesArtifactFilter;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.artifact.resolver.filter.TypeArtifactFilter;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.DependencyManagement;
import org.apache.maven.model.Exclusion;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.profiles.ProfileManager;
import org.apache.maven.project.InvalidProjectModelException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependencyConstants.MavenComponentDependency;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependencyConstants.MavenFactoryDependency;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependencyConstants.MavenFeatureDependency;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependencyConstants.MavenModuleDependency;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependencyConstants.MavenProvidedDependency;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependencyConstants.MavenScopedDependency;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependencyConstants.MavenSharedDependency;

public final class DependenciesHelper
{

	/**
	 * Maven components supplied by the caller; they are used for building projects, creating and
	 * resolving artifacts, and collecting transitive dependencies.
	 */
	private ArtifactFactory artifactFactory;
	private MavenProjectBuilder projectBuilder;
	private ArtifactMetadataSource metadataSource;
	private ArtifactResolver artifactResolver;
	private ArtifactCollector artifactCollector;

	/**
	 * Collector filter that admits only jar-type artifacts passing a runtime scope filter, so
	 * transitive collection never brings in module packaging types.
	 */
	private AndArtifactFilter artifactFilter;
	/**
	 * Matches the component, factory and feature module types, so the catch-all step in
	 * modelComponentDependency can skip the modules that are handled elsewhere.
	 */
	private OrArtifactFilter moduleTypeFilter;
	/**
	 * Placeholder origin artifact that every collect call needs; it is created once and reused for
	 * each collection.
	 */
	private Artifact dummyArtifact;
	private ArtifactRepository localRepository;
	private ProfileManager profileManager;
	/**
	 * Versionless "groupId:artifactId" keys that isExcluded checks against.
	 */
	private Set<String> excludes;

	private Log log;

	public DependenciesHelper(ArtifactFactory artifactFactory, MavenProjectBuilder projectBuilder, 
				  ArtifactMetadataSource metadataSource, ArtifactResolver artifactResolver,
				  ArtifactCollector artifactCollector, ArtifactRepository localRepository,
				  ProfileManager profileManager, Set<String> excludes, Log log)
	{
		this.artifactFactory = artifactFactory;
		this.projectBuilder = projectBuilder;
		this.metadataSource = metadataSource;
		this.artifactResolver = artifactResolver;
		this.artifactCollector = artifactCollector;
		this.localRepository = localRepository;
		this.profileManager = profileManager;
		this.excludes = excludes;
		this.log = log;

		// Both filters are built once here because every transitive collection in this helper
		// shares them.
		ScopeArtifactFilter scopeFilter = new ScopeArtifactFilter(MavenModuleDependency.SCOPE);
		TypeArtifactFilter typeFilter = new TypeArtifactFilter("jar");
		artifactFilter = new AndArtifactFilter();
		artifactFilter.add(scopeFilter);
		artifactFilter.add(typeFilter);

		moduleTypeFilter = new OrArtifactFilter();
		moduleTypeFilter.add(new TypeArtifactFilter(MavenComponentDependency.TYPE));
		moduleTypeFilter.add(new TypeArtifactFilter(MavenFactoryDependency.TYPE));
		moduleTypeFilter.add(new TypeArtifactFilter(MavenFeatureDependency.TYPE));
		
		// The coordinates are fixed placeholder values and are never resolved; the artifact only
		// serves as the collector's root.
		dummyArtifact = artifactFactory.createArtifact("dummy", "dummy", "dummy", 
							       MavenModuleDependency.SCOPE, "jar");
		
	}


	/**
	 * Models the dependencies of the system described by the given project descriptor.
	 */
	public Set<Artifact> modelSystemDependencies(File projectDescriptor) throws MojoExecutionException
	{
		Set<Artifact> systemDependencies = new HashSet();
		MavenProject project;

		try 
			{
				// The system POM is built from a temporary copy with the repository root
				// substituted in. Its dependency artifacts are then replaced by eagerly resolved
				// ones, so every later step works with artifacts that already have files.
				project = projectBuilder.build(replaceSystemPathVariables(projectDescriptor), localRepository, profileManager);
				project.setDependencyArtifacts(getProjectDependencies(null, project));
			} 
		catch(Exception ex) 
			{
				// Validation failures carry their validation result in the message; any other
				// failure is wrapped using its toString.
				if (ex instanceof InvalidProjectModelException) 
					{
						throw new MojoExecutionException("Error modeling system dependencies. Invalid system POM. " + ((InvalidProjectModelException)ex).getValidationResult().toString());
					}
				throw new MojoExecutionException("Error modeling system dependencies. " + ex);
			}

		Set<?> explicitArtifacts = project.getDependencyArtifacts();

		// provided system dependencies
		Iterator<?> itr = explicitArtifacts.iterator();
		while(itr.hasNext())
			{
				Artifact artifact = (Artifact)itr.next();
				
				// Only "system"-scoped jars are kept here, and unlike the other groups they are
				// not checked against the excludes set.
				if (!artifact.getScope().equals(MavenProvidedDependency.SCOPE) ||
				    !artifact.getType().equals(MavenProvidedDependency.TYPE)){
					continue;
				}

				systemDependencies.add(artifact);
			}

		// shared dependencies, i.e. jars scoped to provided
		itr = explicitArtifacts.iterator();
		while(itr.hasNext())
			{
				Artifact artifact = (Artifact)itr.next();

				// Jars in provided scope are passed through unchanged; their own dependencies are
				// not expanded.
				if (!artifact.getScope().equals(MavenSharedDependency.SCOPE) ||
				    !artifact.getType().equals(MavenSharedDependency.TYPE)){
					continue;
				}

				if (isExcluded(artifact)){
					continue;
				}

				systemDependencies.add(artifact);
			}

		// extension factory dependencies
		itr = explicitArtifacts.iterator();
		while(itr.hasNext())
			{
				Artifact artifact = (Artifact)itr.next();

				// Both module kinds use the runtime scope, so the first test only demands runtime
				// scope, and the second one accepts either type. For example, a runtime
				// eoa-feature passes, while a compile-scoped eoa-factory is skipped.
				if (!artifact.getScope().equals(MavenFactoryDependency.SCOPE) &&
				    !artifact.getScope().equals(MavenFeatureDependency.SCOPE)){
					continue;
				}
				else if (!artifact.getType().equals(MavenFactoryDependency.TYPE) &&
					 !artifact.getType().equals(MavenFeatureDependency.TYPE)){
					continue;
				}
				
				Set<Artifact> factoryDependencies = modelFactoryDependency(artifact, project);
			
				for (Artifact dependency : factoryDependencies){
					if (isExcluded(dependency)){
						continue;
					}
					systemDependencies.add(dependency);
				}
			}

		// component dependencies
		itr = explicitArtifacts.iterator();
		while(itr.hasNext())
			{
				Artifact artifact = (Artifact)itr.next();
				
				if (!artifact.getScope().equals(MavenComponentDependency.SCOPE)){
					continue;
				}
				
				if (!artifact.getType().equals(MavenComponentDependency.TYPE)){
					continue;
				}
				
				// Each top-level component gets a fresh processed set and isTransitive false, so
				// all of its steps run, and repeats are detected only within this one component's
				// tree.
				Set<Artifact> componentDependencies = modelComponentDependency(artifact, project, new HashSet(), false);
				// A null result means this reference was already modeled in the current tree.
				if (componentDependencies != null){

					for (Artifact dependency : componentDependencies){
						if (isExcluded(dependency)){
							continue;
						}
						systemDependencies.add(dependency);
					}

				}
			}

		return systemDependencies;
	}

	/**
	 * Returns the factory or feature artifact itself, its non-optional provided jars, its optional
	 * compile jars with their transitive closure, and the recursive results for its feature
	 * dependencies. The caller applies exclusions to the returned artifacts.
	 */
	private Set<Artifact> modelFactoryDependency(Artifact extensionFactoryArtifact, MavenProject rootProject) throws MojoExecutionException
	{
		Set<Artifact> factoryDependencies = new HashSet();
		factoryDependencies.add(extensionFactoryArtifact);

		MavenProject extensionFactoryProject;
		try 
			{
				extensionFactoryProject = modelDependencyProject(extensionFactoryArtifact, rootProject);
			}
		catch (Exception ex)
			{
				throw new MojoExecutionException("Error modeling factory project " + extensionFactoryArtifact.getArtifactId() + ". " + ex);
			}
		
		// These are the resolved artifacts that modelDependencyProject stored on the built
		// project.
		Set<Artifact> explicitArtifacts = extensionFactoryProject.getDependencyArtifacts();
		
		Iterator itr = explicitArtifacts.iterator();
		while(itr.hasNext())
			{
				Artifact artifact = (Artifact)itr.next();
				
				// Shared jars must be non-optional, whereas the scoped jars gathered next must be
				// optional, so no jar is taken by both loops.
				if (!artifact.getScope().equals(MavenSharedDependency.SCOPE) ||
				    !artifact.getType().equals(MavenSharedDependency.TYPE) ||
				    artifact.isOptional()){
					continue;
				}
				
				if (isExcluded(artifact)){
					continue;
				}

				factoryDependencies.add(artifact);
			}

		// collect transitive dependencies		
		Set<Artifact> scopedArtifacts = new HashSet();
		itr = explicitArtifacts.iterator();
		while(itr.hasNext())
			{
				Artifact artifact = (Artifact)itr.next();
				
				// Only optional compile jars seed the transitive collection.
				if (!artifact.getScope().equals(MavenScopedDependency.SCOPE) ||
				    !artifact.getType().equals(MavenScopedDependency.TYPE) ||
				    !artifact.isOptional()){
					continue;
				}

				scopedArtifacts.add(artifact);
			}

		ArtifactResolutionResult arr = null;
		try 
			{

				Map<String, Artifact> managedVersionMap = createManagedVersionMap(extensionFactoryProject);
				// Versions from the module's dependencyManagement take precedence during
				// collection. The artifact filter prunes anything that is not a runtime-scope jar,
				// and the empty list means no listeners are attached.
				arr = artifactCollector.collect(scopedArtifacts, 
								dummyArtifact, 
								managedVersionMap,
								localRepository,
								extensionFactoryProject.getRemoteArtifactRepositories(),
								metadataSource,
								artifactFilter,
								new ArrayList());

			} 
		catch (Exception ex)
			{
				throw new MojoExecutionException("Error resolving transitive dependencies. " + ex);
			}		

		Set<Artifact> resolvedArtifacts = new HashSet();

		// Each collected node is resolved against its own repositories so that it has a file. A
		// single failure aborts the whole modeling with the node's identity in the message.
		itr = arr.getArtifactResolutionNodes().iterator();
		while(itr.hasNext())
			{
				ResolutionNode node = (ResolutionNode)itr.next();
				try 
					{
						Artifact ra = node.getArtifact();
						resolveArtifact(ra, node.getRemoteRepositories());
						resolvedArtifacts.add(ra);
					} 
				catch(Exception ex) 
					{
						throw new MojoExecutionException("error resolving " + node.getArtifact().toString() + ". " + ex.getMessage());
					}
			}
		
		// Exclusions are applied only after resolution, so excluded artifacts are still resolved.
		for (Artifact ra : resolvedArtifacts){
			if (isExcluded(ra)){
				continue;
			}
			factoryDependencies.add(ra);
		}
		
		// feature dependencies, applied recursively, i.e. features of other features. 
		// dependency projects are modeled against the root project.
				
		itr = explicitArtifacts.iterator();
		while(itr.hasNext())
			{
				Artifact artifact = (Artifact)itr.next();

				if (!artifact.getScope().equals(MavenFeatureDependency.SCOPE)){
					continue;
				}

				if (!artifact.getType().equals(MavenFeatureDependency.TYPE)){
					continue;
				}

				// The recursion passes the root project, so nested feature POMs are fetched from
				// the root's remote repositories.
				Set<Artifact> featureDependencies = modelFactoryDependency(artifact, rootProject);
			
				for (Artifact dependency : featureDependencies) {
					if (isExcluded(dependency)){
						continue;
					}
					factoryDependencies.add(dependency);
				}	
			}

		return factoryDependencies;
	}

	private MavenProject modelDependencyProject(Artifact dependencyArtifact, MavenProject rootProject) throws Exception
	{

		// This "group/artifact/version/type" reference is used for logging only.
		String ref = dependencyArtifact.getGroupId() + "/" + dependencyArtifact.getArtifactId() + "/" + dependencyArtifact.getVersion() + "/" + dependencyArtifact.getType();
		log.debug("modeling dependency project " + ref);

		MavenProject dependencyProject = null;
		try 
			{
				Artifact pomArtifact = artifactFactory.createProjectArtifact(dependencyArtifact.getGroupId(), 
												     dependencyArtifact.getArtifactId(), 
												     dependencyArtifact.getVersion());
				// Resolving the POM artifact sets its file in the local repository; the next line
				// swaps that file for a temporary rewritten copy before the project is built.
				artifactResolver.resolve(pomArtifact, rootProject.getRemoteArtifactRepositories(), localRepository);
				
				pomArtifact.setFile(replaceSystemPathVariables(pomArtifact.getFile()));

				dependencyProject = projectBuilder.buildFromRepository(pomArtifact, rootProject.getRemoteArtifactRepositories(), localRepository);
				// The declared dependencies are converted to resolved artifacts here, so every
				// caller can rely on getDependencyArtifacts.
				dependencyProject.setDependencyArtifacts(getProjectDependencies(dependencyArtifact, dependencyProject));
			} 
		catch(InvalidProjectModelException ie) 
			{
				// Other failures propagate unchanged, and the callers wrap them with the module's
				// identity.
				throw new MojoExecutionException("Error validating POM at location '" + ie.getPomLocation() + "'. " + ie.getValidationResult());
			}

		return dependencyProject;
	}

	// replace ${env.ALAKAI_HOME} with the parent directory of the local repository,
	// writing the result to a temporary pom file.
	private File replaceSystemPathVariables(File file) throws Exception
	{
		
		// Worked example: basedir /opt/m2/repository has the parent /opt/m2. Its URI
		// scheme-specific part may end in "/", which is trimmed, giving "/opt/m2" as the
		// substitution.
		String localRepoPath = localRepository.getBasedir();
		File parentDir = new File(localRepoPath).getParentFile();
		String pathRoot = parentDir.toURI().getSchemeSpecificPart();
		
		if (pathRoot.endsWith("/")){
			pathRoot = pathRoot.substring(0, pathRoot.length() - 1);
		}
		
		// This is a plain textual replace of every occurrence in the file read as UTF-8; no other
		// property syntax is interpreted.
		String pom = org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
		pom = pom.replace("${env.ALAKAI_HOME}", pathRoot);
		
		// Each call writes a new temporary file that is removed only when the JVM exits, so the
		// files build up over one build run.
		File temp =  File.createTempFile("tmp", ".pom");
		temp.deleteOnExit();

		FileOutputStream out = new FileOutputStream(temp);
		ByteArrayInputStream in = new ByteArrayInputStream(pom.getBytes("UTF-8"));
		IOUtils.copy(in, out);
		out.flush();
		out.close();
		
		return temp;		
		
	}

	
	// recursive method for retrieving a tree of artifact dependencies.
	private Set<Artifact> modelComponentDependency(Artifact componentArtifact, MavenProject rootProject, Set<String> processed, boolean isTransitive) throws MojoExecutionException
	{

		// The component artifact itself is always the first element of the result.
		Set<Artifact> componentDependencies = new HashSet();
		componentDependencies.add(componentArtifact);

		String ref = componentArtifact.getGroupId() + "/" + componentArtifact.getArtifactId() + "/" + componentArtifact.getVersion() + "/" + componentArtifact.getType();
		// The processed set holds "group/artifact/version/type" references. A reference is added
		// only once all steps below have finished, at the end of this method.
		if (processed.contains(ref)){
			return null;
		}

		MavenProject componentProject;
		try 
			{
				componentProject = modelDependencyProject(componentArtifact, rootProject);
			}
		catch (Exception ex)
			{
				throw new MojoExecutionException("Error modeling component project " + ref + ". " + ex);
			}
				
		
		Set<Artifact> explicitArtifacts = componentProject.getDependencyArtifacts();

		// ---------------------------------------------------
		// shared dependencies, drawn from the explicit 
		// dependency list.
		// ---------------------------------------------------
		if (!isTransitive){

			// Transitive calls (isTransitive true) skip the shared, scoped, feature and catch-all
			// steps, so a nested component adds only itself and its own nested components.
			Iterator itr = explicitArtifacts.iterator();
			while(itr.hasNext())
				{
					Artifact artifact = (Artifact)itr.next();
					
					if (!artifact.getScope().equals(MavenSharedDependency.SCOPE) ||
					    !artifact.getType().equals(MavenSharedDependency.TYPE) ||
					    artifact.isOptional()){
						continue;
					}
					
					if (isExcluded(artifact)){
						continue;
					}

					componentDependencies.add(artifact);
				}

		}

		// --------------------------------------------------------
		// optional compile scoped jars and their transitive
		// dependencies.
		// --------------------------------------------------------
		if (!isTransitive){

			// collect transitive dependencies
			Set<Artifact> scopedArtifacts = new HashSet();
			// The same optional compile jar selection and collection as in modelFactoryDependency,
			// but using this component's managed versions and repositories.
			Iterator itr = explicitArtifacts.iterator();
			while(itr.hasNext())
				{
					Artifact artifact = (Artifact)itr.next();
				
					if (!artifact.getScope().equals(MavenScopedDependency.SCOPE) ||
					    !artifact.getType().equals(MavenScopedDependency.TYPE) ||
					    !artifact.isOptional()){
						continue;
					}

					scopedArtifacts.add(artifact);
				}

			ArtifactResolutionResult arr = null;
			try 
				{

					Map<String, Artifact> managedVersionMap = createManagedVersionMap(componentProject);
					arr = artifactCollector.collect(scopedArtifacts, 
									dummyArtifact, 
									managedVersionMap,
									localRepository,
									componentProject.getRemoteArtifactRepositories(),
									metadataSource,
									artifactFilter,
									new ArrayList());

				} 
			catch (Exception ex)
				{
					throw new MojoExecutionException("Error resolving transitive dependencies. " + ex);
				}		

			Set<Artifact> resolvedArtifacts = new HashSet();

			// A failure while resolving any node aborts the modeling of this component.
			itr = arr.getArtifactResolutionNodes().iterator();
			while(itr.hasNext())
				{
					ResolutionNode node = (ResolutionNode)itr.next();
					try 
						{
							Artifact ra = node.getArtifact();
							resolveArtifact(ra, node.getRemoteRepositories());
							resolvedArtifacts.add(ra);
						} 
					catch(Exception ex) 
						{
							throw new MojoExecutionException("error resolving " + node.getArtifact().toString() + ". " + ex.getMessage());
						}
				}
			
			for (Artifact ra : resolvedArtifacts){
				if (isExcluded(ra)){
					continue;
				}
				componentDependencies.add(ra);
			}
		}

		// ---------------------------------------------------------
		// include all transitives of other component dependencies,
		// unless this component is optional.
		// ---------------------------------------------------------
		if (!componentArtifact.isOptional()){

			// Runtime eoa-component dependencies are walked with isTransitive true and the shared
			// processed set. For example, top-level A depends on B, which depends on C, and the
			// result holds A's full set plus B and C, but not B's shared jars. An optional
			// component artifact skips this step entirely.
			Iterator itr = explicitArtifacts.iterator();
			while(itr.hasNext())
				{
					Artifact artifact = (Artifact)itr.next();
				
					if (!artifact.getScope().equals(MavenModuleDependency.SCOPE)){
						continue;
					}
				
					if (!artifact.getType().equals(MavenComponentDependency.TYPE)){
						continue;
					}
					
					Set<Artifact> transitiveDependencies = modelComponentDependency(artifact, rootProject, processed, true);
					
					if (transitiveDependencies != null) {

						for (Artifact dependency : transitiveDependencies){
							if (isExcluded(dependency)){
								continue;
							}
							componentDependencies.add(dependency);
						}

					}

				}

		}

		// ----------------------------------------------------------
		// feature dependencies of non-transitive components, 
		// including features of features.
		// ----------------------------------------------------------
		if (!isTransitive){

			// Feature expansion runs only for non-transitive components and delegates to
			// modelFactoryDependency, which also handles features of features.
			Iterator itr = explicitArtifacts.iterator();
			while(itr.hasNext())
				{
					Artifact artifact = (Artifact)itr.next();

					if (!artifact.getScope().equals(MavenFeatureDependency.SCOPE)){
						continue;
					}

					if (!artifact.getType().equals(MavenFeatureDependency.TYPE)){
						continue;
					}

					Set<Artifact> featureDependencies = modelFactoryDependency(artifact, rootProject);
			
					for (Artifact dependency : featureDependencies) {
						if (isExcluded(dependency)){
							continue;
						}
						componentDependencies.add(dependency);
					}	
				}

		}

		// --------------------------------------------------------
		// catch all case for runtime scoped explicit dependencies.
		// eoa factory, component and feature modules are excluded
		// because they are handled separately.
		// --------------------------------------------------------
		if (!isTransitive){

			Iterator itr = explicitArtifacts.iterator();
			while(itr.hasNext())
				{
					Artifact artifact = (Artifact)itr.next();
					// This step takes any runtime-scope explicit dependency whose type is not a
					// module type. For example, a runtime jar is added, while a runtime
					// eoa-component is left to the nested-component step above.
					if (!moduleTypeFilter.include(artifact) &&
					    (artifact.getScope().equals(MavenModuleDependency.SCOPE))){
						if (isExcluded(artifact)){
							continue;
						}
						componentDependencies.add(artifact);
					}			
				}

		}

		// The reference is recorded only now, after all steps have finished.
		processed.add(ref);

		return componentDependencies;
	}

	// creates and resolves artifacts for the project's declared dependencies, 
	// applying declared exclusions as dependency filters.
	private Set<Artifact> getProjectDependencies(Artifact dependencyArtifact, MavenProject dependencyProject) throws Exception
	{

		// The dependencyArtifact parameter is not read here; each declared dependency is converted
		// and resolved against the project's own remote repositories.
		Set<Artifact> projectDependencies = new HashSet();
		Iterator itr = dependencyProject.getDependencies().iterator();

		while(itr.hasNext())
			{

				Dependency dependency = (Dependency)itr.next();

				// dependency identity
				String groupID = dependency.getGroupId();
				String artifactID = dependency.getArtifactId();
				// The version string is parsed as a range spec, so a plain version and a bracketed
				// range are both accepted.
				VersionRange versionRange = VersionRange.createFromVersionSpec(dependency.getVersion());

				// default scope is compile
				String scope = (dependency.getScope() == null) ? Artifact.SCOPE_COMPILE : dependency.getScope();

				// default type is jar
				String type = (dependency.getType() == null) ? "jar" : dependency.getType();

				String classifier = dependency.getClassifier();
				boolean isOptional = dependency.isOptional();

				Artifact artifact = artifactFactory.createDependencyArtifact(groupID, artifactID, versionRange, type, classifier, scope, isOptional);
				projectDependencies.add(artifact);

				// System-scope artifacts take their file from systemPath and are never resolved.
				if (scope.equals("system")){
					// excluded from resolution. assume systemPath is correct
					File file = new File(dependency.getSystemPath());
					artifact.setFile(file);
					continue;
				}
				
				// apply declared exclusions as a dependency filter.
				if (dependency.getExclusions() != null){

					// Each exclusion becomes a "groupId:artifactId" pattern. The filter is
					// attached to the artifact so that collection prunes those coordinates under
					// it.
					List<?> exclusions = dependency.getExclusions();

					List<String> patterns = new ArrayList();

					for (Object exclusionObj : exclusions){
						Exclusion exclusion = (Exclusion)exclusionObj;
						StringBuilder sb = new StringBuilder();
						sb.append(exclusion.getGroupId());
						sb.append(":");
						sb.append(exclusion.getArtifactId());
						patterns.add(sb.toString());
					}

					ExcludesArtifactFilter excludesFilter = new ExcludesArtifactFilter(patterns);
					artifact.setDependencyFilter(excludesFilter);
				}
				
				// Resolution is eager: one unresolvable declared dependency makes the whole
				// project's modeling fail.
				resolveArtifact(artifact, dependencyProject.getRemoteArtifactRepositories());

			}

		return projectDependencies;
	}


	/**
	 * Resolves the artifact into the local repository. For a snapshot, the declared version is
	 * saved first and reselected afterwards, so any version the resolver sets during resolution is
	 * replaced by the original string.
	 */
	private void resolveArtifact(Artifact artifact, List<?> remoteRepositories) throws Exception
	{
		if (artifact.isSnapshot()) {
			String version = artifact.getVersion();
			artifactResolver.resolve(artifact, remoteRepositories, localRepository);
			artifact.selectVersion(version);
		} 
		else 
			{
				artifactResolver.resolve(artifact, remoteRepositories, localRepository);
			}
	}

	/**
	 * Builds a map keyed by each managed dependency's management key, which the collector uses to
	 * pin versions. It returns an empty map when the project has no dependencyManagement section
	 * or no managed dependencies.
	 */
	private Map<String, Artifact> createManagedVersionMap(MavenProject project) throws InvalidVersionSpecificationException
	{

		DependencyManagement dependencyManagement = project.getDependencyManagement();
		
		if (dependencyManagement == null) {
			return Collections.emptyMap();
		}
		
		if (dependencyManagement.getDependencies() == null) {
			return Collections.emptyMap();
		}
		
		Map<String, Artifact> managedVersionMap = new HashMap();
		Iterator itr = dependencyManagement.getDependencies().iterator();
		
		while(itr.hasNext())
			{
				Dependency d = (Dependency)itr.next();
				VersionRange versionRange = VersionRange.createFromVersionSpec(d.getVersion());
				Artifact artifact = artifactFactory.createDependencyArtifact(d.getGroupId(), d.getArtifactId(), versionRange, d.getType(), d.getClassifier(), d.getScope(), d.isOptional());
				managedVersionMap.put(d.getManagementKey(), artifact);
			}
		
		return managedVersionMap;
	}

	/**
	 * Admits an artifact as soon as any one added filter includes it, and excludes everything
	 * while no filters have been added.
	 */
	static class OrArtifactFilter implements ArtifactFilter
	{

		private final List<ArtifactFilter> filters = new ArrayList();

		public boolean include(Artifact artifact)
		{

			boolean include = false;
			for (ArtifactFilter filter : filters)
				{
					if (filter.include(artifact))
						{
							include = true;
							break;
						}
				}

			return include;
		}

		public void add(ArtifactFilter artifactFilter)
		{
			this.filters.add(artifactFilter);
		}

	}

	/**
	 * Checks the versionless key of the artifact. For example, group org.example and artifact lib
	 * give "org.example:lib", which matches whatever the version or type is.
	 */
	private boolean isExcluded(Artifact artifact)
	{
		String groupID = artifact.getGroupId();
		String artifactID = artifact.getArtifactId();
		String key = ArtifactUtils.versionlessKey(groupID, artifactID);
		return excludes.contains(key);
	}

}
