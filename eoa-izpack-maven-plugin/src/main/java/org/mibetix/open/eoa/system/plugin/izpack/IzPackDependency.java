package org.mibetix.open.eoa.system.plugin.izpack;

/**
 * A runtime scoped project dependency that the IzPack mojo copies into the IzPack home under the
 * given name.
 */
public abstract class IzPackDependency {
	
	private String name;
	
	/** groupId:artifactId of the dependency. */
	private String versionlessKey;
	
	/** The dependency's classifier; none given matches any. */
	private String classifier;

	public String getName() {
		return name;
	}

	public String getVersionlessKey() {
		return versionlessKey;
	}

	public String getClassifier() {
		return classifier;
	}
}
