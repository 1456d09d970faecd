/*
 * Adds to AbstractDependency four dependency lists and a map of other dependencies, each a plain
 * get and set pair. Fields start as the immutable empty collections of Collections, so adding to
 * an unset list throws UnsupportedOperationException. Getters return null only after a setter was
 * given null. Setters keep the collection they are given, so later changes to it show through the
 * getter. Equality and hash stay those of the ref, so deployments with equal refs are equal
 * whatever their lists hold.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.OtherDependency;
import org.mibetix.specification.eoa.ProvidedDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SharedDependency;

/**
 * Base of the factory, feature and component dependencies: a deployment with the dependencies the
 * manager models for it. A deployment that is never given a list has an empty one.
 * 
 */
public abstract class AbstractDeploymentDependency extends AbstractDependency {

	/**
	 * The shared immutable empty list: replace it through the setter before filling.
	 */
	private List<ProvidedDependency> providedDependencies = Collections.emptyList();

	private List<SharedDependency> sharedDependencies = Collections.emptyList();

	private List<ScopedDependency> scopedDependencies = Collections.emptyList();

	private List<FeatureDependency> featureDependencies = Collections.emptyList();

	/**
	 * Keys have the form organizationID/artifactID/extension, so two versions of one artifact map
	 * to the same key.
	 */
	private Map<String, OtherDependency> otherDependencies = Collections.emptyMap();

	public AbstractDeploymentDependency(File file, String organizationID, String artifactID, String version,
			String extension) {
		super(file, organizationID, artifactID, version, extension);
	}

	public List<ProvidedDependency> getProvidedDependencies() {
		return providedDependencies;
	}

	public void setProvidedDependencies(List<ProvidedDependency> providedDependencies) {
		this.providedDependencies = providedDependencies;
	}

	public List<SharedDependency> getSharedDependencies() {
		return sharedDependencies;
	}

	public void setSharedDependencies(List<SharedDependency> sharedDependencies) {
		this.sharedDependencies = sharedDependencies;
	}

	public List<ScopedDependency> getScopedDependencies() {
		return scopedDependencies;
	}

	public void setScopedDependencies(List<ScopedDependency> scopedDependencies) {
		this.scopedDependencies = scopedDependencies;
	}

	public List<FeatureDependency> getFeatureDependencies() {
		return featureDependencies;
	}

	public void setFeatureDependencies(List<FeatureDependency> featureDependencies) {
		this.featureDependencies = featureDependencies;
	}

	/**
	 * Keyed by versionless ref.
	 */
	public Map<String, OtherDependency> getOtherDependencies() {
		return otherDependencies;
	}

	public void setOtherDependencies(Map<String, OtherDependency> otherDependencies) {
		this.otherDependencies = otherDependencies;
	}
}
