/*
 * Builds a model of an EOA system's dependency tree from a Maven 2.0 POM, using an embedded Maven
 * instance to read POMs and resolve artifacts. init starts the embedder, looks up the Plexus
 * components and builds the filters, so it must run before any other call; destroy stops the
 * embedder. modelSystemDependencies reads the system POM, sorts its direct dependencies by scope
 * and type, and recurses through modelFactoryDependency and modelComponentDependency. Those two
 * read each dependency's own POM through modelDependencyProject, resolve files and expand
 * deployment archives beside them. While Maven runs, JVM system properties are swapped for a copy
 * holding only String values and restored afterwards.
 */
package org.mibetix.open.eoa.ext.dependency.maven20;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.manager.WagonManager;
import org.apache.maven.artifact.metadata.ArtifactMetadataSource;
import org.apache.maven.artifact.resolver.ArtifactCollector;
import org.apache.maven.artifact.resolver.ArtifactNotFoundException;
import org.apache.maven.artifact.resolver.ArtifactResolutionResult;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.artifact.resolver.DebugResolutionListener;
import org.apache.maven.artifact.resolver.ResolutionListener;
import org.apache.maven.artifact.resolver.ResolutionNode;
import org.apache.maven.artifact.resolver.WarningResolutionListener;
import org.apache.maven.artifact.resolver.filter.AndArtifactFilter;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;
import org.apache.maven.artifact.resolver.filter.ExcludesArtifactFilter;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.artifact.resolver.filter.TypeArtifactFilter;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.embedder.Configuration;
import org.apache.maven.embedder.DefaultConfiguration;
import org.apache.maven.embedder.MavenEmbedder;
import org.apache.maven.embedder.MavenEmbedderException;
import org.apache.maven.embedder.PlexusLoggerAdapter;
import org.apache.maven.model.DependencyManagement;
import org.apache.maven.model.Exclusion;
import org.apache.maven.project.InvalidProjectModelException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;
import org.apache.maven.project.ProjectBuildingException;
import org.apache.maven.project.validation.ModelValidationResult;
import org.apache.maven.settings.Settings;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.AbstractDependency;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.AbstractDeploymentDependency;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.ComponentDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.FactoryDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.FeatureDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.OtherDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.ProvidedDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.ScopedDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.SharedDependencyImpl;
import org.mibetix.open.eoa.ext.dependency.maven20.util.InterpolationHelper;
import org.mibetix.open.eoa.ext.dependency.maven20.util.MavenEmbedderLogger;
import org.mibetix.open.eoa.ext.dependency.maven20.util.MavenException;
import org.mibetix.specification.eoa.ComponentDependency;
import org.mibetix.specification.eoa.Dependency;
import org.mibetix.specification.eoa.FactoryDependency;
import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.OtherDependency;
import org.mibetix.specification.eoa.ProvidedDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SharedDependency;
import org.mibetix.specification.eoa.SystemDependencies;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.dependency.maven20.MavenDependencyManager;
import org.mibetix.specification.eoa.system.SystemContext;
import org.codehaus.plexus.PlexusContainer;
import org.codehaus.plexus.component.repository.exception.ComponentLookupException;

public final class DependencyManagerImpl extends MavenDependencyManager {

	/**
	 * Obtained from the system context when the class loads, so that context must already exist;
	 * messages are logged under the System class.
	 */
	private static org.mibetix.specification.eoa.system.System.Log log = 
		SystemContext.getContext().getSystem().getLog(org.mibetix.specification.eoa.system.System.class);
	
	/**
	 * Created by init and cleared by destroy; every modeling and resolving method reads the local
	 * repository from it.
	 */
	private MavenEmbedder maven;	
	
	private PlexusContainer mavenContainer;
	
	private ArtifactFactory artifactFactory;
	
	private MavenProjectBuilder projectBuilder;
	
	private ArtifactMetadataSource metadataSource;	
	
	private ArtifactResolver artifactResolver;
	
	private ArtifactCollector artifactCollector;

	/**
	 * Passed to every transitive collection so that only runtime-scoped jar artifacts are kept;
	 * Maven's runtime scope filter also admits compile scope.
	 */
	private AndArtifactFilter artifactFilter;

	/**
	 * Matches the three EOA deployment types; a runtime-scoped artifact this filter rejects is
	 * treated as an 'other' dependency.
	 */
	private OrArtifactFilter otherTypeFilter;
	
	/**
	 * Placeholder origin handed to the artifact collector as the root of each transitive
	 * collection, since the collected artifacts have no real parent artifact here.
	 */
	private Artifact dummyArtifact;
	
	private MavenEmbedderLogger embedderLogger;

	/**
	 * Always holds a warning listener, plus a debug listener only when the embedder logger has
	 * debug enabled at init time.
	 */
	private List<ResolutionListener> listeners;
	
	/**
	 * Destination for 'other' dependencies extracted from a parent archive.
	 */
	private File tempDirectory;
	
	/**
	 * The JVM's own properties object, captured in init; it is put back after each Maven call and
	 * is also where the test settings entry is looked up.
	 */
	private Properties systemProperties = null;
	
	/**
	 * Copy of the system properties keeping only String values; for example, a Map-valued entry
	 * such as the test settings is left out of it. It is installed only while Maven runs.
	 */
	private Properties compliantSystemProperties = null;
	
	/**
	 * Remote repositories of the system POM last read by modelSystemDependencies;
	 * resolveDependency and the scoped POM checks use it, so it stays null until that method has
	 * run once.
	 */
	private List<?> remoteRepositories;	
	
	/**
	 * Starts the embedded Maven from a user settings file, then looks up the components the
	 * modeling methods use; any failure is rethrown as MavenException.
	 */
	@Override
	public void init(File settings) throws MavenException {
		
		log.info("starting maven embedded");
		
		// The caller's context class loader is given to the embedder and set back on the thread in
		// the finally block, whatever the embedder constructor does to it.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		Configuration configuration = new DefaultConfiguration();

		configuration.setUserSettingsFile(settings);
		
		embedderLogger = new MavenEmbedderLogger();
        configuration.setMavenEmbedderLogger(embedderLogger);
		
		configuration.setClassLoader(contextClassLoader);
		
        listeners = new ArrayList<ResolutionListener>();
        listeners.add( new WarningResolutionListener( new PlexusLoggerAdapter(embedderLogger) ) );
        
        if ( embedderLogger.isDebugEnabled() )
        {
            listeners.add( new DebugResolutionListener( new PlexusLoggerAdapter(embedderLogger) ) );
        }		
		
		try {
			// The embedder is built under the String-only property copy; the finally block
			// restores the original properties even when construction fails.
			systemProperties = System.getProperties();
			
			compliantSystemProperties = new Properties();
			
			for (Map.Entry<Object,Object> property : systemProperties.entrySet()) {
				if (property.getValue() instanceof String)
					compliantSystemProperties.put(property.getKey(), property.getValue());
			}
			
			System.setProperties(compliantSystemProperties);
			
			maven = new MavenEmbedder(configuration);
			
		} catch (Exception ex) {
			throw new MavenException(ex);
		} finally {
			System.setProperties(systemProperties);
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}

		// Only reached when the embedder was created, so the container is never taken from a
		// failed instance.
		mavenContainer = maven.getPlexusContainer();
		
		try {
			Settings mavenSettings = this.maven.getSettings();
			WagonManager wagonManager = (WagonManager) mavenContainer.lookup(WagonManager.ROLE);
			// Wagon transfers are switched online unless the user settings declare offline mode.
			wagonManager.setOnline(!mavenSettings.isOffline());			
		} catch (ComponentLookupException ce) {
			throw new MavenException(ce);
		}
		
		try {
			// All five components are needed later; if any lookup fails, init stops with
			// MavenException and the remaining fields stay unset.
			artifactFactory = (ArtifactFactory) mavenContainer.lookup(ArtifactFactory.ROLE);
			projectBuilder = (MavenProjectBuilder) mavenContainer.lookup(MavenProjectBuilder.class);
			metadataSource = (ArtifactMetadataSource) mavenContainer.lookup(ArtifactMetadataSource.class);
			artifactCollector = (ArtifactCollector) mavenContainer.lookup(ArtifactCollector.class);
			artifactResolver = (ArtifactResolver) mavenContainer.lookup(ArtifactResolver.class);
		} catch (ComponentLookupException ce) {
			throw new MavenException(ce);			
		}

		// Both conditions must hold: runtime-compatible scope and type "jar".
		artifactFilter = new AndArtifactFilter();

		ScopeArtifactFilter scopeFilter = new ScopeArtifactFilter(Artifact.SCOPE_RUNTIME);
		artifactFilter.add(scopeFilter);
		TypeArtifactFilter typeFilter = new TypeArtifactFilter("jar");
		artifactFilter.add(typeFilter);		
		
		otherTypeFilter = new OrArtifactFilter();
		otherTypeFilter.add( new TypeArtifactFilter("eoa-component") );
		otherTypeFilter.add( new TypeArtifactFilter("eoa-factory") );
		otherTypeFilter.add( new TypeArtifactFilter("eoa-feature") );
		
		// Created once and reused as the root for every collect call.
		dummyArtifact = artifactFactory.createArtifact("dummy","dummy", "dummy", Artifact.SCOPE_RUNTIME, "jar");
		
		tempDirectory = SystemContext.getContext().getSystem().getSystemTmpDir();
		
		log.trace("init end");
		
	}
	
	/**
	 * Safe to call twice: the second call finds maven null and does nothing. A stop failure is
	 * only logged, and the fields are cleared either way.
	 */
	@Override
	public void destroy() {
		if (maven != null) {
			try {
				maven.stop();				
			} catch (MavenEmbedderException ex) {
				log.error("error stopping maven embedded. " + ex);
			}
			maven = null;
			mavenContainer = null;
		}
	}
	
	/**
	 * Reads the system POM and returns its shared, factory/feature and component dependencies; the
	 * original system properties are back in place when it returns or throws.
	 */
	public SystemDependencies modelSystemDependencies(File projectDescriptor) throws MavenException {
		
		log.info("modeling system dependencies");
		
		// A null descriptor is rejected before system properties are swapped.
		if (projectDescriptor == null)
			throw new IllegalArgumentException("projectDescriptor null");
		
		try {
			
			System.setProperties(compliantSystemProperties);
			
			MavenProject project = null;
			Set<?> explicitArtifacts = null; 

			try {			
				// Maven reads an interpolated temp copy of the descriptor; the copy is only marked
				// for deletion at exit, since the project still refers to it.
				File temp = replaceSystemPathVariables(projectDescriptor);
				project =  maven.readProject(temp);
				temp.deleteOnExit();
				// Saved before dependencies are resolved so that later resolveDependency calls use
				// the same repositories.
				this.remoteRepositories = project.getRemoteArtifactRepositories();
				// Passing null as the parent artifact means no 'other' dependency is extracted
				// from a parent archive; each non-test dependency is resolved here, so a missing
				// artifact fails the whole call.
				project.setDependencyArtifacts(getProjectDependencies(null, project));
			} catch (Exception ex) {
				// Invalid POMs report Maven's validation result; any other failure reports only
				// the exception text.
				if (ex instanceof InvalidProjectModelException) {
					throw new MavenException("Error modeling system dependencies. Invalid system POM. " + ((InvalidProjectModelException)ex).getValidationResult().toString() );
				} else {
					throw new MavenException("Error modeling system dependencies. " + ex);
				}
			}
			
			String organizationID = project.getGroupId();
			String artifactID = project.getArtifactId();
			String version = project.getVersion();
			
			explicitArtifacts = project.getDependencyArtifacts();
			
			log.info("resolving shared dependencies ...");
			
			List<SharedDependency> sharedDependencies = new ArrayList<SharedDependency>();

			Iterator<?> itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				
				Artifact artifact = (Artifact) itr.next();
				
				// Shared dependencies are provided-scope jars; optional ones are kept here but
				// marked not required, since the flag is the inverse of optional.
				if (!artifact.getScope().equals(Artifact.SCOPE_PROVIDED)
						|| !artifact.getType().equals("jar"))
					continue;

				SharedDependencyImpl sharedDependency = new SharedDependencyImpl(artifact.getFile(),
						artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getType(), !artifact.isOptional());
				
				sharedDependencies.add(sharedDependency);
				
				log.trace("created shared dependency " + artifact.getArtifactId());

			}

			log.info("resolving factory dependencies ...");

			List<FactoryDependency> extensionDependencies =
					new ArrayList<FactoryDependency>();
			itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				
				Artifact artifact = (Artifact) itr.next();
				
				// Keeps runtime-scoped artifacts of type eoa-factory or eoa-feature.
				if ((!artifact.getScope().equals(Artifact.SCOPE_RUNTIME)
						 && !artifact.getScope().equals(Artifact.SCOPE_RUNTIME))
						|| (!artifact.getType().equals("eoa-factory")
						   && !artifact.getType().equals("eoa-feature")))
					continue;
								
				// Each top-level factory gets a fresh processed set, so cycle tracking never spans
				// two top-level factories.
				FactoryDependency efd = modelFactoryDependency(artifact, project, new HashSet<String>());
				
				// Duplicates are detected through the dependency type's own equals.
				if (extensionDependencies.contains(efd))
					continue;
				
				extensionDependencies.add(efd);
				
			}

			List<ComponentDependency> componentDependencies = new ArrayList<ComponentDependency>();
			itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				
				Artifact artifact = (Artifact) itr.next();

				if (!artifact.getScope().equals(Artifact.SCOPE_RUNTIME)
						 || !artifact.getType().equals("eoa-component"))
					continue;

				// Components are modeled non-transitively at top level, so their full dependency
				// lists are built; a null result is skipped.
				ComponentDependency cd = modelComponentDependency(artifact, project, new HashSet<String>(), false);

				if (cd != null && !componentDependencies.contains(cd))
					componentDependencies.add(cd);
								
			}
			
			log.info("modeled system dependencies");
			
			return new SystemDependencies(organizationID, artifactID, version, sharedDependencies, extensionDependencies, componentDependencies);

		} finally {
			System.setProperties(systemProperties);
		}
		
	}

	/**
	 * Resolves one artifact given by coordinates, with the extension used as the artifact type,
	 * against the repositories saved by the last modelSystemDependencies call; system properties
	 * are not swapped here.
	 */
	@Override
	public Dependency resolveDependency(String organizationID, String artifactID, String version, String extension) 
			throws ExtensionException {
		
		Artifact artifact = artifactFactory.createBuildArtifact(organizationID, artifactID, version, extension);
		try {
			resolveArtifact(artifact, this.remoteRepositories);
		} catch (Exception ex) {
			// Only the message of the cause is kept, not its type.
			throw new MavenException("Error resolving dependency. " + ex.getMessage());
		}
		
		return new AbstractDependency(artifact.getFile(), organizationID, artifactID, version, extension);
		
	}
	
	/*
	 * Handles EOA factories and features, but not (sub)components.
	 */
	@SuppressWarnings("unchecked")
	private FactoryDependency modelFactoryDependency(Artifact extensionFactoryArtifact, MavenProject rootProject, Set<String> processed)
			throws MavenException {
		
		// Reference in group/artifact/version/type form, for example "org.x/core/1.0/eoa-factory";
		// it is added to the processed set only after the whole factory is modeled.
		String ref = extensionFactoryArtifact.getGroupId() + "/" + extensionFactoryArtifact.getArtifactId() + "/" + extensionFactoryArtifact.getVersion() + "/" + extensionFactoryArtifact.getType();

		log.info("resolving " + extensionFactoryArtifact.getArtifactId() + " ...");
		
		MavenProject extensionFactoryProject;

		try {
			// Yields a project whose dependency artifacts are already resolved, or built from the
			// project under test in test mode.
			extensionFactoryProject = modelDependencyProject(extensionFactoryArtifact, rootProject);
		} catch (Exception ex) {
			throw new MavenException("Error modeling factory project " + extensionFactoryArtifact.getArtifactId() + ". "  + ex);
		}
				
		Set<Artifact> explicitArtifacts = extensionFactoryProject.getDependencyArtifacts();
		
		List<ProvidedDependency> providedDependencies = new ArrayList<ProvidedDependency>();
		Iterator<?> itr = explicitArtifacts.iterator();
		while(itr.hasNext()) {
			
			Artifact artifact = (Artifact) itr.next();
			
			// Provided dependencies are system-scope jars, whose files come from the POM's
			// systemPath.
			if (!artifact.getScope().equals(Artifact.SCOPE_SYSTEM) 
					|| !artifact.getType().equals("jar"))
				continue;

			ProvidedDependencyImpl providedDependency = new ProvidedDependencyImpl(artifact.getFile(),
					artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getType());
			providedDependencies.add(providedDependency);
			
			if (log.isTraceEnabled())
				log.trace("created provided dependency " + providedDependency.getRef());
			
		}
		
		List<SharedDependency> sharedDependencies = new ArrayList<SharedDependency>();
		itr = explicitArtifacts.iterator();
		while(itr.hasNext()) {
			
			Artifact artifact = (Artifact) itr.next();
			
			// Unlike the system level, optional provided jars are skipped here, so every shared
			// dependency of a factory is required.
			if (!artifact.getScope().equals(Artifact.SCOPE_PROVIDED) 
					|| !artifact.getType().equals("jar")
					|| artifact.isOptional())
				continue;

			SharedDependencyImpl sharedDependency = new SharedDependencyImpl(artifact.getFile(),
					artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getType(), !artifact.isOptional());
			sharedDependencies.add(sharedDependency);
			
			if (log.isTraceEnabled())
				log.trace("created shared dependency " + sharedDependency.getRef());

		}
		
		Set<Artifact> scopedArtifacts = new HashSet<Artifact>();
		itr = explicitArtifacts.iterator();
		while(itr.hasNext()) {
			
			Artifact artifact = (Artifact) itr.next();
			
			// Only compile-scope optional jars are roots of the scoped set; their transitive
			// dependencies are collected below.
			if (!artifact.getScope().equals( Artifact.SCOPE_COMPILE )
					|| !artifact.getType().equals("jar")
					|| !artifact.isOptional())
				continue;
			
			scopedArtifacts.add(artifact);
			
		}
		
		for (Artifact scopedArtifact : scopedArtifacts) {

			try {
				
				// Builds each root's POM only to check that it validates; the built project is
				// discarded and a failure aborts the factory with a message naming the root.
				projectBuilder.buildFromRepository(scopedArtifact,
						this.remoteRepositories, this.maven.getLocalRepository());
				
			} catch (InvalidProjectModelException validationException) { 
				
				ModelValidationResult validationResult = validationException.getValidationResult();
				StringBuilder sb = new StringBuilder();
				String artifactRef = scopedArtifact.getGroupId() + "/" + scopedArtifact.getArtifactId() + "/" + scopedArtifact.getVersion() + "/" + scopedArtifact.getType();
				sb.append("POM for dependency ");
				sb.append(artifactRef);
				sb.append(" failed to validate with the following errors: ");
				
				// Validation messages are appended one after another with no separator; "unknown"
				// stands in when Maven gives no result.
				if (validationResult != null) {
					Iterator<?> messageIterator = validationResult.getMessages().iterator();
					while (messageIterator.hasNext()) {
						sb.append(messageIterator.next().toString());
					}
				} else {
					sb.append("unknown");
				}
				
				throw new MavenException("Error modeling factory project " + extensionFactoryArtifact.getArtifactId() + ". " + sb.toString());
				
			} catch (ProjectBuildingException pe) {
				
				StringBuilder sb = new StringBuilder();
				String artifactRef = scopedArtifact.getGroupId() + "/" + scopedArtifact.getArtifactId() + "/" + scopedArtifact.getVersion() + "/" + scopedArtifact.getType();
				sb.append("POM for dependency ");
				sb.append(artifactRef);
				sb.append(" failed to build with the following error: ");				
				
				// The cause's message is preferred because it usually names the concrete build
				// problem.
				if (pe.getCause() != null)
					sb.append(pe.getCause().getMessage());
				else
					sb.append(pe.getMessage());
				
				throw new MavenException("Error modeling factory project " + extensionFactoryArtifact.getArtifactId() + ". " + sb.toString());
				
			}
			
		}
		
		ArtifactResolutionResult arr;
		
		try {
			
			// Versions pinned in the factory's dependencyManagement override the versions the
			// collector would otherwise pick.
			Map<String, Artifact> managedVersionMap = createManagedVersionMap(extensionFactoryProject);
			
			// Collects the transitive closure of the roots under the dummy origin, filtered to
			// runtime jars and using the factory project's own repositories.
			arr = artifactCollector.collect(scopedArtifacts, dummyArtifact,
					managedVersionMap, this.maven.getLocalRepository(),
					extensionFactoryProject.getRemoteArtifactRepositories(), metadataSource,
					artifactFilter, listeners);

		} catch (Exception ex) {
			throw new MavenException("Error resolving transitive dependencies. " + ex);
		}
		
		Set<Artifact> resolvedArtifacts = new HashSet<Artifact>();
		// Each collected node is resolved on its own; a node that fails is logged and left out
		// instead of failing the factory.
		itr = arr.getArtifactResolutionNodes().iterator();
		while(itr.hasNext()) {
			ResolutionNode node = (ResolutionNode) itr.next();
			try {
				Artifact ra = node.getArtifact();
				resolveArtifact(ra, node.getRemoteRepositories());
				resolvedArtifacts.add(ra);
			} catch (Exception ex) {
				log.warn("error resolving " + node.getArtifact().toString() + ". " + ex.getMessage());
			}
		}
		
		List<ScopedDependency> scopedDependencies = new ArrayList<ScopedDependency>();
		for (Artifact ra :resolvedArtifacts) {
			
			// The dependency trail string records the path by which the artifact was reached.
			ScopedDependencyImpl scopedDependency = new ScopedDependencyImpl(ra.getFile(),
					ra.getGroupId(), ra.getArtifactId(), ra.getVersion(), ra.getType(), ra.getDependencyTrail().toString());
			
			scopedDependencies.add(scopedDependency);
			
			if (log.isTraceEnabled()) {
				log.trace("created scoped dependency " + scopedDependency.getRef());
				log.trace("dependency trail: " + ra.getDependencyTrail());				
			}
			
		}

		// A version such as "1.0-SNAPSHOT" counts as a snapshot, and an unexpanded snapshot
		// archive is used as is rather than unpacked.
		boolean isSnapshot = extensionFactoryArtifact.getVersion().contains("SNAPSHOT");
		
		File file = expandDeploymentArtifact(extensionFactoryArtifact.getFile(), isSnapshot);
		
		List<FeatureDependency> featureDependencies = new ArrayList<FeatureDependency>();
		itr = explicitArtifacts.iterator();
		while(itr.hasNext()) {
			
			Artifact artifact = (Artifact) itr.next();
			
			if (!artifact.getScope().equals(Artifact.SCOPE_RUNTIME) 
					|| !artifact.getType().equals("eoa-feature"))
				continue;

    		String groupID = artifact.getGroupId();
    		String artifactID = artifact.getArtifactId();
    		String version = artifact.getVersion();
    		String type = artifact.getType();
    		
    		// The version is left out, so two versions of the same feature share one entry in the
    		// processed set.
    		String vref = groupID + "/" + artifactID + "/" + type;
    		
    		FeatureDependency ffd = null;
    		
    		// A feature already seen in this tree is built directly from its file without its own
    		// dependencies, which stops recursion through features that refer to each other.
    		if (processed.contains(vref)) {
    			boolean isRequired = !artifact.isOptional();
				ffd = new FeatureDependencyImpl(expandDeploymentArtifact(artifact.getFile(), version.contains("SNAPSHOT")), groupID, artifactID, version, type, isRequired);
    		} else {
    			// Recorded before recursing so that a nested reference back to this feature takes
    			// the branch above.
    			processed.add(vref);
				ffd = (FeatureDependency)
					modelFactoryDependency(artifact, rootProject, processed);
    		}
			
			if (featureDependencies.contains(ffd))
				continue;
			
			featureDependencies.add(ffd);
			
			if (log.isTraceEnabled())
				log.trace("created feature dependency " + ffd.getRef());
			
		}

		FactoryDependency fd = null;

		// The deployment type decides the result class; only a feature carries a required flag,
		// the inverse of optional.
		if (extensionFactoryArtifact.getType().equals("eoa-feature")) {
			boolean isRequired = !extensionFactoryArtifact.isOptional();
			fd = new FeatureDependencyImpl(file, extensionFactoryArtifact.getGroupId(), extensionFactoryArtifact.getArtifactId()
					, extensionFactoryArtifact.getVersion(), extensionFactoryArtifact.getType(), isRequired);
		} else {
			fd = new FactoryDependencyImpl(file, extensionFactoryArtifact.getGroupId(), extensionFactoryArtifact.getArtifactId()
					, extensionFactoryArtifact.getVersion(), extensionFactoryArtifact.getType());
		}
		
		Map<String, OtherDependency> otherDependencies =
				new HashMap<String, OtherDependency>();
		itr = explicitArtifacts.iterator();
		while(itr.hasNext()) {
			Artifact artifact = (Artifact) itr.next();
			// 'Other' dependencies are runtime-scoped artifacts of any non-EOA type; their files
			// were extracted from this factory's archive by getProjectDependencies.
			if ( !otherTypeFilter.include( artifact )
					&& artifact.getScope().equals(Artifact.SCOPE_RUNTIME)) {
				OtherDependencyImpl otherDependency = new OtherDependencyImpl(artifact.getFile(),
						artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getType());
				
				// Two versions of one artifact, such as data.zip at 1.0 and 2.0, both
				// runtime-scoped, make the factory invalid and throw.
				if (otherDependencies.containsKey(otherDependency.getVersionlessRef())) {
					throw new MavenException(
							"More than one version of 'other' dependency " +
							otherDependency.getVersionlessRef() +
							" specified by deployment " + fd.getRef() + "."
					);
				}
				
				otherDependencies.put(otherDependency.getVersionlessRef(), otherDependency);
				
				if (log.isTraceEnabled())
					log.trace("created other dependency " + otherDependency.getRef());
				
			}
		}
		
		((AbstractDeploymentDependency) fd).setProvidedDependencies(providedDependencies);
		((AbstractDeploymentDependency) fd).setSharedDependencies(sharedDependencies);
		((AbstractDeploymentDependency) fd).setScopedDependencies(scopedDependencies);
		((AbstractDeploymentDependency) fd).setFeatureDependencies(featureDependencies);
		((AbstractDeploymentDependency) fd).setOtherDependencies(otherDependencies);
		
		processed.add(ref);
		
		return fd;
		
	}
	
	/**
	 * Returns the Maven project of a dependency with its dependency artifacts resolved, taking the
	 * POM from the project under test when test settings name this artifact and from the
	 * repository otherwise.
	 */
	private MavenProject modelDependencyProject(Artifact dependencyArtifact, MavenProject parentProject) throws Exception {
		
		String ref = dependencyArtifact.getGroupId() + "/" + dependencyArtifact.getArtifactId() + "/" + dependencyArtifact.getVersion() + "/" + dependencyArtifact.getType();
		
		String dutRef = null;
		
		// The test settings entry is a Map, so it is read from the original properties, which keep
		// non-String values.
		if (systemProperties.get("eoa.system.test.properties") != null) {
			@SuppressWarnings("unchecked")
			Map<Object,Object> testProperties = (Map) systemProperties.get("eoa.system.test.properties");
			dutRef = testProperties.get("organizationID") + "/" + testProperties.get("artifactID") + "/" + testProperties.get("version") + "/" + testProperties.get("extension");
		}
		
		MavenProject dependencyProject = null;
		
		// The project under test is read from basedir/pom.xml, since its POM may not be installed
		// in any repository.
		if (dutRef != null && dutRef.equals(ref)) {
			
			String basedir = System.getProperty("basedir");
			
			File pomUnderTest = new File(basedir, "pom.xml");

			pomUnderTest = replaceSystemPathVariables(pomUnderTest);
			
			try {
				dependencyProject =  maven.readProject(pomUnderTest);
			} catch (InvalidProjectModelException ie) {
				throw new MavenException("Error validating POM at location '" +
						new File(basedir, "pom.xml") + "'. " + ie.getValidationResult()
				);
			}

			pomUnderTest.deleteOnExit();
			
			dependencyProject.setDependencyArtifacts(getProjectDependencies(dependencyArtifact, dependencyProject));			

			
		} else {
			
			// A POM artifact is created for the same coordinates and resolved against the parent
			// project's repositories.
			Artifact pomArtifact = artifactFactory.createProjectArtifact(dependencyArtifact.getGroupId(),
					dependencyArtifact.getArtifactId(), dependencyArtifact.getVersion() );

			resolveArtifact(pomArtifact, parentProject.getRemoteArtifactRepositories());
	
			File pomFile = pomArtifact.getFile();
			
			// Maven builds from an interpolated temp copy. pomFile still points at the original, so
			// error messages cite the real file.
			pomArtifact.setFile(replaceSystemPathVariables(pomFile));
			
			try {
				dependencyProject = projectBuilder.buildFromRepository(pomArtifact,
						parentProject.getRemoteArtifactRepositories(), maven.getLocalRepository());
			} catch (InvalidProjectModelException ie) {
				throw new MavenException("Error validating POM at location '" +
						pomFile.getAbsolutePath() + "'. " + ie.getValidationResult());
			}
			
			// The interpolated temp copy is marked for deletion at exit once the project has been
			// built.
			pomArtifact.getFile().deleteOnExit();
	
			// The dependency artifact is passed along so 'other' dependencies can be extracted
			// from its file.
			dependencyProject.setDependencyArtifacts(getProjectDependencies(dependencyArtifact, dependencyProject));
			
		}
		
		return dependencyProject;
		
	}
	
	/**
	 * Copies a POM into a new temp file in the system temp directory after substituting variables
	 * through InterpolationHelper; the original file is left untouched and the caller owns the
	 * copy.
	 */
	private File replaceSystemPathVariables(File file) throws Exception {

		// Read and written back as UTF-8, so the encoding round-trips unchanged.
		String input = FileUtils.readFileToString(file, "UTF-8");
		
		input = InterpolationHelper.interpolate(input);
		
		File tempDir = SystemContext.getContext().getSystem().getSystemTmpDir();
		
		File temp = File.createTempFile("tmp", ".pom", tempDir);
				
		FileOutputStream out = new FileOutputStream( temp );
		ByteArrayInputStream in = new ByteArrayInputStream(input.getBytes("UTF-8"));
		IOUtils.copy(in, out);
		out.flush();
		out.close();
		
		return temp;
		
	}
	
	/*
	 * Handles EOA components (possibly transitively as subcomponents of other EOA components).
	 */
	private ComponentDependency modelComponentDependency(Artifact componentArtifact, MavenProject rootProject, Set<String> processed, boolean isTransitive)
			throws MavenException {
		
		// Same four-part reference as for factories; it marks the component as done only after its
		// subcomponents are modeled.
		String ref = componentArtifact.getGroupId() + "/" + componentArtifact.getArtifactId() + "/" + componentArtifact.getVersion() + "/" + componentArtifact.getType();
        
		// A component already in the processed set yields null, and every caller skips null
		// results.
		if (processed.contains(ref))
			return null;

		log.info("resolving " + componentArtifact.getArtifactId() + " ...");
		
		MavenProject componentProject;

		try {
			componentProject = modelDependencyProject(componentArtifact, rootProject);
		} catch (Exception ex) {
			throw new MavenException("Error modeling component project " + ref + ". "  + ex);
		}
				
		Set<Artifact> explicitArtifacts = componentProject.getDependencyArtifacts();
		
		List<ProvidedDependency> providedDependencies = new ArrayList<ProvidedDependency>();

		// When modeled as a subcomponent, provided, shared, scoped, feature and other lists stay
		// empty, and only the expanded file and nested subcomponents are filled in.
		if (!isTransitive) {
			Iterator<?> itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				
				Artifact artifact = (Artifact) itr.next();
				
				if (!artifact.getScope().equals(Artifact.SCOPE_SYSTEM) 
						|| !artifact.getType().equals("jar"))
					continue;
	
				ProvidedDependencyImpl providedDependency = new ProvidedDependencyImpl(artifact.getFile(),
						artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getType());
				providedDependencies.add(providedDependency);
				
				if (log.isTraceEnabled())
					log.trace("created provided dependency " + providedDependency.getRef());
				
			}
		}
		
		List<SharedDependency> sharedDependencies = new ArrayList<SharedDependency>();

		if (!isTransitive) {
			Iterator<?> itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				
				Artifact artifact = (Artifact) itr.next();
				
				if (!artifact.getScope().equals(Artifact.SCOPE_PROVIDED) 
						|| !artifact.getType().equals("jar")
						|| artifact.isOptional())
					continue;
	
				SharedDependencyImpl sharedDependency = new SharedDependencyImpl(artifact.getFile(),
						artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getType(), !artifact.isOptional());
				sharedDependencies.add(sharedDependency);
				
				if (log.isTraceEnabled())
					log.trace("created shared dependency " + sharedDependency.getRef());
	
			}
		}
		
		List<ScopedDependency> scopedDependencies = new ArrayList<ScopedDependency>();
		if (!isTransitive) {
			Set<Artifact> scopedArtifacts = new HashSet<Artifact>();
			Iterator<?> itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				
				Artifact artifact = (Artifact) itr.next();
				
				if (!artifact.getScope().equals( Artifact.SCOPE_COMPILE )
						|| !artifact.getType().equals("jar")
						|| !artifact.isOptional())
					continue;
				
				scopedArtifacts.add(artifact);
				
			}

			ArtifactResolutionResult arr;
			
			try {
				
				Map<String, Artifact> managedVersionMap = createManagedVersionMap(componentProject);
	
				arr = artifactCollector.collect(scopedArtifacts, dummyArtifact,
						managedVersionMap, this.maven.getLocalRepository(),
						componentProject.getRemoteArtifactRepositories(), metadataSource,
						artifactFilter, listeners);
	
			} catch (Exception ex) {
				throw new MavenException("Error resolving transitive dependencies. " + ex);
			}

			Set<Artifact> resolvedArtifacts = new HashSet<Artifact>();
			itr = arr.getArtifactResolutionNodes().iterator();
			while(itr.hasNext()) {
				ResolutionNode node = (ResolutionNode) itr.next();
				try {
					Artifact ra = node.getArtifact();
					resolveArtifact(ra, node.getRemoteRepositories());
					resolvedArtifacts.add(ra);
				} catch (Exception ex) {
					log.warn("error resolving " + node.getArtifact().toString() + ". " + ex.getMessage());
				}
			}
	
			for (Artifact ra :resolvedArtifacts) {
				
				ScopedDependencyImpl scopedDependency = new ScopedDependencyImpl(ra.getFile(),
						ra.getGroupId(), ra.getArtifactId(), ra.getVersion(), ra.getType(), ra.getDependencyTrail().toString());
				
				scopedDependencies.add(scopedDependency);
				
				if (log.isTraceEnabled()) {
					log.trace("created scoped dependency " + scopedDependency.getRef());
					log.trace("dependency trail: " + ra.getDependencyTrail());
				}
				
			}
			
		}

		boolean isSnapshot = componentArtifact.getVersion().contains("SNAPSHOT");
		
		File file = expandDeploymentArtifact(componentArtifact.getFile(), isSnapshot);
		
		ComponentDependency cd = new ComponentDependencyImpl(file, componentArtifact.getGroupId(), componentArtifact.getArtifactId()
				, componentArtifact.getVersion(), componentArtifact.getType());
		
		List<ComponentDependency> componentDependencies = new ArrayList<ComponentDependency>();

		// An optional component does not pull in its subcomponents.
		if (!componentArtifact.isOptional()) {
			Iterator<?> itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				Artifact artifact = (Artifact) itr.next();
				if (!artifact.getScope().equals(Artifact.SCOPE_RUNTIME)
						|| !artifact.getType().equals("eoa-component")) {
					continue;
				}
				// Subcomponents share the caller's processed set and are modeled transitively.
				ComponentDependency subcomponent =
						modelComponentDependency(artifact, rootProject, processed, true);
				if (subcomponent != null && !componentDependencies.contains(subcomponent))
					componentDependencies.add(subcomponent);
			}
		}
		
		List<FeatureDependency> featureDependencies = new ArrayList<FeatureDependency>();
		if (!isTransitive) {
			Iterator<?> itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				
				Artifact artifact = (Artifact) itr.next();
				
				if (!artifact.getScope().equals(Artifact.SCOPE_RUNTIME) 
						|| !artifact.getType().equals("eoa-feature"))
					continue;
	
				// Each feature starts a fresh processed set, so feature cycle tracking stays local
				// to that feature.
				FeatureDependency ffd = (FeatureDependency)
						modelFactoryDependency(artifact, rootProject, new HashSet<String>());
				
				if (featureDependencies.contains(ffd))
					continue;
				
				featureDependencies.add(ffd);
				
				if (log.isTraceEnabled())
					log.trace("created feature dependency " + ffd.getRef());
				
			}
		}
	
		Map<String, OtherDependency> otherDependencies =
				new HashMap<String, OtherDependency>();
		
		if (!isTransitive) {
			Iterator<?> itr = explicitArtifacts.iterator();
			while(itr.hasNext()) {
				Artifact artifact = (Artifact) itr.next();
				if ( !otherTypeFilter.include( artifact )
						&& artifact.getScope().equals(Artifact.SCOPE_RUNTIME)) {
					OtherDependencyImpl otherDependency = new OtherDependencyImpl(artifact.getFile(),
							artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getType());
					
					if (otherDependencies.containsKey(otherDependency.getVersionlessRef())) {
						throw new MavenException(
								"More than one version of 'other' dependency " +
								otherDependency.getVersionlessRef() +
								" specified by deployment " + cd.getRef() + "."
						);
					}
					
					otherDependencies.put(otherDependency.getVersionlessRef(), otherDependency);
					
					if (log.isTraceEnabled())
						log.trace("created other dependency " + otherDependency.getRef());
					
				}
			}
		}			
		
		((AbstractDeploymentDependency) cd).setProvidedDependencies(providedDependencies);
		((AbstractDeploymentDependency) cd).setSharedDependencies(sharedDependencies);
		((AbstractDeploymentDependency) cd).setScopedDependencies(scopedDependencies);			
		((ComponentDependencyImpl) cd).setComponentDependencies(componentDependencies);
		((AbstractDeploymentDependency) cd).setFeatureDependencies(featureDependencies);
		((ComponentDependencyImpl) cd).setOtherDependencies(otherDependencies);
		
		// Recording the reference here makes later occurrences in the same tree return null.
		processed.add(ref);
		
		return cd;
		
	}
	
	/*
	 * Resolves all project dependencies except those of test scope
	 */
	@SuppressWarnings("unchecked")
	private Set<Artifact> getProjectDependencies(Artifact dependencyArtifact, MavenProject dependencyProject) throws Exception {
		
		// Turns each non-test dependency of the project into an artifact with a usable file: the
		// project under test's built archive, an 'other' file taken from the parent artifact, or a
		// resolved repository artifact.
		Set<Artifact> projectDependencies = new HashSet<Artifact>();
		
        for (Object dependencyObj : dependencyProject.getDependencies()) {
			
			org.apache.maven.model.Dependency dependency = (org.apache.maven.model.Dependency) dependencyObj;
			
			String groupID = dependency.getGroupId();
			String artifactID = dependency.getArtifactId();
			// The version string is parsed as a version specification, so both plain versions and
			// ranges are accepted.
			VersionRange versionRange = VersionRange.createFromVersionSpec( dependency.getVersion() );
			// Missing scope defaults to compile and missing type to jar, matching Maven's
			// defaults.
			String scope = dependency.getScope() == null ? Artifact.SCOPE_COMPILE : dependency.getScope();
			String type = dependency.getType() == null ? "jar" : dependency.getType();
			String classifier = dependency.getClassifier();
			boolean isOptional = dependency.isOptional();
			
			if (scope.equals("test"))
				continue;
			
			Artifact artifact = artifactFactory.createDependencyArtifact(groupID, artifactID, versionRange, type, classifier, scope, isOptional);
			
			// A system-scope artifact keeps the file at its declared systemPath instead of being
			// looked up in a repository.
			if (scope.equals(Artifact.SCOPE_SYSTEM)) {

				File file = new File(dependency.getSystemPath());

				artifact.setFile(file);

			}			
			
			if (dependency.getExclusions() != null) {
				
				List<String> patterns = new ArrayList<String>();
				
				for (Object exclusionObj : dependency.getExclusions()) {

					Exclusion exclusion = (Exclusion) exclusionObj;

					// Each exclusion becomes a group:artifact pattern such as "org.foo:bar" for
					// the artifact's dependency filter.
					StringBuilder sb = new StringBuilder();
					sb.append(exclusion.getGroupId());
					sb.append(":");
					sb.append(exclusion.getArtifactId());
					
					patterns.add(sb.toString());
					
				}
				
				ExcludesArtifactFilter excludesFilter = new ExcludesArtifactFilter(patterns);
				
				artifact.setDependencyFilter(excludesFilter);
				
			}
			
			Map<Object,Object> testProperties =
				(Map<Object, Object>) systemProperties.get("eoa.system.test.properties");
			
			if (testProperties != null) {
				
				String ref = artifact.getGroupId() + "/" + artifact.getArtifactId() + "/" + artifact.getVersion() + "/" + artifact.getType();
				
				String dutRef = testProperties.get("organizationID") + "/" + testProperties.get("artifactID") + "/" + testProperties.get("version") + "/" + testProperties.get("extension");
				
				// The artifact under test is taken from basedir/target as artifactId-version.type,
				// for example core-1.0.eoa-component, and is not resolved.
				if (ref.equals(dutRef)) {

					String basedir = System.getProperty("basedir");
					String archiveName = artifact.getArtifactId() + "-" + artifact.getVersion() + "." + artifact.getType();

					artifact.setFile(new File(new File(basedir, "target/"), archiveName));
					
					projectDependencies.add(artifact);
					
					continue;
					
				}				
				
			}
			
			// Only applies when a parent artifact is given; a runtime dependency of non-EOA type
			// must be shipped inside the parent's file.
			if (dependencyArtifact != null
					&& !otherTypeFilter.include(artifact)
					&& artifact.getScope().equals(Artifact.SCOPE_RUNTIME)) {
				// The path inside the parent is groupId/artifactId.type, for example
				// "org.x/data.zip" for group org.x, artifact data and type zip; dots in the group
				// are kept.
				String path = artifact.getGroupId() + "/" + artifact.getArtifactId() + "." + artifact.getType();
				File file = dependencyArtifact.getFile();
				if (file.isDirectory()) {
					File source = new File(file, path);
					if (!source.exists()) {
						throw new MavenException(
								"Error resolving 'other' dependency. Dependency must be located within parent project file " +
								file.getName() + " at path " + path
						);
					}
					artifact.setFile(source);
				} else {
					// An archived parent is searched for the entry, and a missing entry throws
					// after closing the archive.
					ZipFile zipFile = new ZipFile(file);
					ZipEntry entry = zipFile.getEntry(path);
					if (entry == null) {
						zipFile.close();
						throw new MavenException(
								"Error resolving 'other' dependency. Dependency must be located within parent project file " +
								file.getName() + " at path " + path
						);
					}
					// The extracted copy lives in the system temp directory and is deleted at
					// exit.
					File target = File.createTempFile("eoa-", "." + artifact.getType(), tempDirectory);
					target.deleteOnExit();
			    	InputStream in = null;
			    	OutputStream out = null;
			    	try {
			    		in = zipFile.getInputStream(entry);
			    		out = new BufferedOutputStream(new FileOutputStream(target));
			    		byte[] buffer = new byte[ 4096 ];
			    	    int length = 0;
			    	    // The first pass writes zero bytes, then reads continue until the stream
			    	    // returns -1.
			    	    while (length >= 0){
			    	    	out.write(buffer, 0, length);
			    	    	length = in.read(buffer);
			    	    }
			    	} finally {
			    		if (in != null) {
			    			in.close();
			    		}
			    		if (out != null) {
			    			out.close();
			    		}
			    		zipFile.close();
			    	}
					artifact.setFile(target);
				}
				
				projectDependencies.add(artifact);
				
				continue;
				
			}
			
			// Anything that is neither under test nor an 'other' file is resolved from the
			// project's repositories.
			try {
				resolveArtifact(artifact, dependencyProject.getRemoteArtifactRepositories());
				projectDependencies.add(artifact);
			} catch (ArtifactNotFoundException ae) {
				// In test mode an unresolvable eoa-component is skipped with a warning; every
				// other not-found case is rethrown.
				if (systemProperties.get("eoa.system.test.properties") != null) {
					if (artifact.getType().equals("eoa-component")) {
						log.warn("Failed to resolve component dependency " + ae.getGroupId() + "/" + ae.getArtifactId() + ":" + ae.getVersion() + " from any repository.");
						continue;
					}
					throw ae;
				} else {
					throw ae;
				}
			}
			
		}

		return projectDependencies;
		
	}
	
	/**
	 * Resolves an artifact into the local repository; for a snapshot, the version string held
	 * before resolution is selected again afterwards, so the artifact keeps its SNAPSHOT version.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void resolveArtifact(Artifact artifact, List remoteRepositories) throws Exception {
    	if ( artifact.isSnapshot() ) {
    		String version = artifact.getVersion();
			artifactResolver.resolve(artifact, remoteRepositories, this.maven.getLocalRepository());
			artifact.selectVersion(version);
    	} else {
    		artifactResolver.resolve(artifact, remoteRepositories, this.maven.getLocalRepository());
    	}
    }	
	
	/**
	 * Returns the directory an EOA archive is unpacked into, next to the archive, or the archive
	 * itself for a snapshot that has not been expanded yet.
	 */
	private File expandDeploymentArtifact(File file, boolean isSnapshot) throws MavenException {

		File parent = file.getParentFile();
		// Only the last extension is dropped, so core-1.0.eoa-component expands into
		// core-1.0.expanded.
		String name = file.getName().substring(0, file.getName().lastIndexOf("."));
		File target = new File(parent, name + ".expanded/");
		
		// An existing expansion is reused as is, for snapshots too, and is never refreshed.
		if (target.exists()) {
			return target;
		}

		if (isSnapshot) {
			return file;
		}
		
        // Non-snapshot archives are unpacked to a permanent directory; any failure becomes
        // MavenException.
        try {
        	unpackArchive(file, target, false);
        	return target;
        } catch (Exception ex) {
            throw new MavenException("Unable to expand deployment artifact. " + ex);
        }
		
	}
	
	/**
	 * Maps each managed dependency's management key to an artifact with the managed version range,
	 * for the collector to apply; an empty map is returned when the POM has no
	 * dependencyManagement or no managed dependencies.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Artifact> createManagedVersionMap(MavenProject project) throws InvalidVersionSpecificationException
    {
        DependencyManagement dependencyManagement = project.getDependencyManagement();

        if(dependencyManagement == null)
            return Collections.EMPTY_MAP;

        if(dependencyManagement.getDependencies() == null)
            return Collections.EMPTY_MAP;

        Map<String, Artifact> managedVersionMap = new HashMap<String, Artifact>();

        Iterator<?> it = dependencyManagement.getDependencies().iterator();
        // The loop stops as soon as the iterator is exhausted, so an empty list yields an empty
        // map.
        do
        {
            if(!it.hasNext())
                break;

            org.apache.maven.model.Dependency dependency = (org.apache.maven.model.Dependency)it.next();
            VersionRange versionRange = VersionRange.createFromVersionSpec(
                dependency.getVersion() );

            Artifact artifact = artifactFactory.createDependencyArtifact(
                dependency.getGroupId(), dependency.getArtifactId(), versionRange,
                dependency.getType(), dependency.getClassifier(), dependency.getScope(), dependency.isOptional());
            managedVersionMap.put(dependency.getManagementKey(), artifact);
        } while(true);

        return managedVersionMap;
    }	

	/**
	 * Extracts every entry of a zip archive under outputDir; when the destination is temporary,
	 * the directory and the written files are marked for deletion at exit.
	 */
	private void unpackArchive(File archive, File outputDir, boolean isDestinationTemporary) throws Exception {

		// Creates only the last directory level; deeper folders are created per entry through
		// mkdirs.
		outputDir.mkdir();
		if (isDestinationTemporary)
			outputDir.deleteOnExit();

		ZipFile zipFile = new ZipFile(archive);

		try {
			
			Enumeration<?> entries = zipFile.entries();

			// Canonical paths are compared so that an entry such as "../x" cannot be written
			// outside the output directory.
			String outputPath = outputDir.getCanonicalPath();

			while(entries.hasMoreElements()) {
				
				ZipEntry entry = (ZipEntry)entries.nextElement();

				File file = new File(outputDir, File.separator + entry.getName());

				String filePath = file.getCanonicalPath();
				if (!filePath.equals(outputPath) && !filePath.startsWith(outputPath + File.separator)) {
					throw new MavenException("Archive entry " + entry.getName() + " resolves outside of " + outputDir);
				}

				// Directory entries only create folders and write no data.
				if (entry.isDirectory()) {
					mkdirs(file);
					continue;
				} 
				// A file's folders are created even when the archive holds no entries for them.
				mkdirs(file.getParentFile());

		    	// Streams are closed per entry, and the archive itself is closed in the outer
		    	// finally block.
		    	InputStream in = null;
		    	OutputStream out = null;
		    	try {
		    		in = zipFile.getInputStream(entry);
		    		out = new BufferedOutputStream(new FileOutputStream(file));
		    		byte[] buffer = new byte[ 4096 ];
		    	    int length = 0;
		    	    while (length >= 0){
		    	    	out.write(buffer, 0, length);
		    	    	length = in.read(buffer);
		    	    }
		    	} finally {
		    		if (in != null) {
		    			in.close();
		    		}
		    		if (out != null) {
		    			out.close();
		    		}
		    	}
		    	
				if (isDestinationTemporary)
					file.deleteOnExit();
				
			}
			
		} finally {
			
			if (zipFile != null) {
				zipFile.close();
			}
			
		}
		
	}	
	
	/**
	 * Creates a directory and any missing ancestors, marking each directory it creates for
	 * deletion at exit.
	 */
	private void mkdirs(File child) {
		
		if (!child.exists()) {
			child.mkdirs();
			child.deleteOnExit();
		}

		// Walks upward only while ancestors are missing, stopping at the first one that exists.
		File parent = child.getParentFile();
		
		while(parent != null && !parent.exists()) {
			parent.mkdir();
			parent.deleteOnExit();
			parent = parent.getParentFile(); 
		}
		
	}
	
	/**
	 * Includes an artifact when at least one added filter includes it; with no filters added,
	 * nothing is included.
	 */
	static class OrArtifactFilter implements ArtifactFilter {

		private final List<ArtifactFilter> filters = new ArrayList<ArtifactFilter>();

	    /**
	     * Evaluation stops at the first filter that matches.
	     */
	    public boolean include( Artifact artifact ) {
	    	boolean include = false;
	        for ( ArtifactFilter filter : this.filters ) {
	            if ( filter.include( artifact ) ) {
	            	include = true;
	            	break;
	            }
	        }
	    	return include; 
	    }

	    public void add( ArtifactFilter artifactFilter ) {
	        this.filters.add( artifactFilter );
	    }
		
	}
 
}
