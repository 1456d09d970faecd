package org.mibetix.open.eoa.aspect.plugin;

/**
 * A dependency of the project whose corresponding sources are included in the
 * source jar.
 */
public class Dependency {

	/**
	 * the group id of the dependency.
	 */
	private String groupId;

	/**
	 * the artifact id of the dependency.
	 */
	private String artifactId;

	public String getGroupId() {
		return groupId;
	}

	public String getArtifactId() {
		return artifactId;
	}

}
