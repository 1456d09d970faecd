package org.mibetix.open.eoa.plugin.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.artifact.resolver.filter.ExcludesArtifactFilter;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Exclusion;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;

/**
 * A class to resolve some project dependencies information.
 *
 */
public class DependencyHelper {

	/**
	 * Gets all the dependencies for the supplied Maven project.
	 * 
	 * @param project
	 *            the Maven project
	 * @param artifactFactory
	 *            the factory used to create the dependency artifacts
	 * @return A set of dependencies.
	 * @throws MojoExecutionException
	 *             if any errors occur.
	 */
	public static Set<Artifact> getProjectDependencies(MavenProject project, ArtifactFactory artifactFactory)
			throws MojoExecutionException {
		// A HashSet, so artifacts equal under Artifact.equals collapse into one entry.
		Set<Artifact> projectDependencies = new HashSet<Artifact>();
		for (Object dependencyObj : project.getDependencies()) {
			Dependency dependency = (Dependency) dependencyObj;
			String groupID = dependency.getGroupId();
			String artifactID = dependency.getArtifactId();
			VersionRange versionRange = null;
			try {
				// A plain version such as "1.0" and a range such as "[1.0,2.0)" are both accepted
				// here.
				versionRange = VersionRange.createFromVersionSpec(dependency
						.getVersion());
			} catch (InvalidVersionSpecificationException ie) {
				// Only the exception's text is carried into the new exception.
				throw new MojoExecutionException(ie.toString());
			}
			// With no scope declared, "compile" is used, and with no type, "jar".
			String scope = dependency.getScope() == null ? "compile"
					: dependency.getScope();
			String type = dependency.getType() == null ? "jar" : dependency
					.getType();
			String classifier = dependency.getClassifier();
			boolean isOptional = dependency.isOptional();
			Artifact artifact = artifactFactory.createDependencyArtifact(
					groupID, artifactID, versionRange, type, classifier, scope,
					isOptional);
			// The artifact is added before its file and filter are set; those later setters change
			// this same object in the set.
			projectDependencies.add(artifact);
			// system scoped artifacts point at their declared path
			if (scope.equals("system")) {
				// A system-scoped dependency must declare a systemPath, since new File(null)
				// throws NullPointerException.
				File file = new File(dependency.getSystemPath());
				artifact.setFile(file);
			}
			// An empty exclusion list still installs a filter, and that filter excludes nothing.
			if (dependency.getExclusions() != null) {
				List<String> patterns = new ArrayList<String>();
				for (Object exclusionObj : dependency.getExclusions()) {
					Exclusion exclusion = (Exclusion)exclusionObj;
					StringBuilder sb = new StringBuilder();
					// Each pattern has the form groupId:artifactId, e.g. "org.example:lib".
					sb.append(exclusion.getGroupId()).append(":").append(
							exclusion.getArtifactId());
					patterns.add(sb.toString());
				}
				ExcludesArtifactFilter excludesFilter = new ExcludesArtifactFilter(
						patterns);
				// The filter applies to this artifact's own transitive dependencies, not to the
				// artifact itself.
				artifact.setDependencyFilter(excludesFilter);
			}
		}
		return projectDependencies;
	}

	/**
	 * Resolves the specified artifact. If the artifact has already been
	 * resolved nothing is done.
	 * 
	 * @param artifact
	 *            the artifact to resolve.
	 * @param remoteRepositories
	 *            the Maven list of remote repositories.
	 * @param artifactResolver
	 *            the Maven artifact resolver.
	 * @param localRepository
	 *            the Maven local repository.
	 * @throws MojoExecutionException
	 *             if the artifact could not be resolved.
	 */
	public static void resolveArtifact(Artifact artifact,
			List<?> remoteRepositories,
			ArtifactResolver artifactResolver,
			ArtifactRepository localRepository) throws MojoExecutionException {
		
		// skip artifacts that are already resolved
		if (artifact.isResolved()) {
			return;
		}
		
		// attempt to resolve the artifact
		try {
			// The version is saved before resolving, so a snapshot such as "1.0-SNAPSHOT" still
			// reports "1.0-SNAPSHOT" afterwards.
			if (artifact.isSnapshot()) {
				// get version prior to resolution
				String version = artifact.getVersion();

				// resolve
				artifactResolver.resolve(artifact, remoteRepositories,
						localRepository);

				// reset version changed during snapshot resolution
				artifact.selectVersion(version);
			} else {
				artifactResolver.resolve(artifact, remoteRepositories,
						localRepository);
			}
			return;
		} catch (Exception ex) {
			// Every exception, including runtime ones, is wrapped; its toString text is appended
			// to the message.
			throw new MojoExecutionException("Error resolving artifact. " + ex);
		}
	}

}
