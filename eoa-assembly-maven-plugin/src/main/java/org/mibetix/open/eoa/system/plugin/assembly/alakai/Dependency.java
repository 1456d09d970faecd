package org.mibetix.open.eoa.system.plugin.assembly.alakai;

/**
 * A project dependency whose jar-with-dependencies zip is unpacked into the distribution lib directory.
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
