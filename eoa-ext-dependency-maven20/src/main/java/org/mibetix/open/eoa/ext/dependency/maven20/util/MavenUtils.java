package org.mibetix.open.eoa.ext.dependency.maven20.util;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Maven util methods.
 * 
 */
public final class MavenUtils {

	/**
	 * Determines whether the existing version is later than the proposed
	 * version. Works with versions such as: "1.2", "1.0.1",
	 * "1.0.2-SNAPSHOT", "2.3-20130104.024159-1"
	 * 
	 * @param existingVersion
	 * @param proposedVersion
	 * @return true if the existing version is later.
	 */
	public static boolean isLaterVersion(String existingVersion, String proposedVersion) {
		final ArtifactVersion existing = new DefaultArtifactVersion(existingVersion);
		final ArtifactVersion proposed = new DefaultArtifactVersion(proposedVersion);
		// Strictly greater, so equal versions give false; "1.2" against "1.0.1" gives true.
		return existing.compareTo(proposed) > 0;
	}
}
