package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.mibetix.specification.eoa.ComponentDependency;

/**
 * Implementation of a {@link ComponentDependency}; it also holds the component's sub-components.
 * 
 */
public final class ComponentDependencyImpl extends AbstractDeploymentDependency implements ComponentDependency {

	private List<ComponentDependency> componentDependencies = Collections.emptyList();

	public ComponentDependencyImpl(File file, String organizationID, String artifactID, String version, String extension) {
		super(file, organizationID, artifactID, version, extension);
	}

	/**
	 * The sub-components, in the order they were modeled.
	 */
	public List<ComponentDependency> getComponentDependencies() {
		return componentDependencies;
	}

	public void setComponentDependencies(List<ComponentDependency> componentDependencies) {
		this.componentDependencies = componentDependencies;
	}
}
