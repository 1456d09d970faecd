/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

import java.util.List;

/** The system's dependency model; factories deploy in list order. */
public class SystemDependencies {
	private final String organizationID, artifactID, version;
	private final List<SharedDependency> sharedDependencies;
	private final List<FactoryDependency> factoryDependencies;
	private final List<ComponentDependency> componentDependencies;

	public SystemDependencies(String organizationID, String artifactID, String version,
			List<SharedDependency> sharedDependencies, List<FactoryDependency> factoryDependencies,
			List<ComponentDependency> componentDependencies) {
		this.organizationID = organizationID;
		this.artifactID = artifactID;
		this.version = version;
		this.sharedDependencies = sharedDependencies;
		this.factoryDependencies = factoryDependencies;
		this.componentDependencies = componentDependencies;
	}

	public List<SharedDependency> getSharedDependencies() {
		return sharedDependencies;
	}

	public List<FactoryDependency> getFactoryDependencies() {
		return factoryDependencies;
	}

	public List<ComponentDependency> getComponentDependencies() {
		return componentDependencies;
	}
}
