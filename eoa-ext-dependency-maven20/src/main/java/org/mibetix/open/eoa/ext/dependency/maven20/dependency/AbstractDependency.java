package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.Dependency;

/**
 * Base of the Maven dependency implementations. Despite its name it is concrete, because a
 * resolved plain artifact is returned as one. Two dependencies are equal when their refs are.
 * 
 */
public class AbstractDependency implements Dependency {

	private File file;

	private String organizationID;

	private String artifactID;

	private String version;

	private String extension;

	public AbstractDependency(File file, String organizationID, String artifactID, String version, String extension) {
		this.file = file;
		this.organizationID = organizationID;
		this.artifactID = artifactID;
		this.version = version;
		this.extension = extension;
	}

	/**
	 * The ref has the form organizationID/artifactID/version/extension.
	 */
	@Override
	public String getRef() {
		return organizationID + "/" + artifactID + "/" + version + "/" + extension;
	}

	/**
	 * The versionless ref has the form organizationID/artifactID/extension.
	 */
	@Override
	public String getVersionlessRef() {
		return organizationID + "/" + artifactID + "/" + extension;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public String getOrganizationID() {
		return organizationID;
	}

	@Override
	public String getArtifactID() {
		return artifactID;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getExtension() {
		return extension;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AbstractDependency && getRef().equals(((AbstractDependency) obj).getRef());
	}

	@Override
	public int hashCode() {
		return getRef().hashCode();
	}

	@Override
	public String toString() {
		return getRef();
	}
}
