package org.mibetix.open.eoa.plugin.surefire.cfg;

/**
 * A test dependency named in the plugin configuration by groupId and artifactId.
 */
public class Dependency {
	private String groupId;
	private String artifactId;

	public String getGroupId() {
		return groupId;
	}

	public String getArtifactId() {
		return artifactId;
	}
}
