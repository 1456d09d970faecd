/*
 * Holds a dependency's file and coordinates, set once by the constructors, and builds its refs by
 * joining the coordinates with slashes. The shorter constructors all delegate to the five-argument
 * one, leaving the file, organization or version null.
 */
package org.mibetix.open.eoa.test.system.dependency;

import java.io.File;

import org.mibetix.specification.eoa.Dependency;

/**
 * Coordinates of a dependency. The organization, version or file may be missing; a missing one
 * reads as "null" in the refs.
 */
public abstract class AbstractDependency
    implements Dependency {

    private File file;
    private String organizationID;
    private String artifactID;
    private String version;
    private String extension;

    public AbstractDependency(File file,
                              String artifactID,
                              String extension) {
        // Only file, artifact and extension are given, so organization and version stay null; for
        // artifact app and extension jar, getRef gives null/app/null/jar.
        this(file,
             null,
             artifactID,
             null,
             extension);
    }

    public AbstractDependency(File file,
                              String organizationID,
                              String artifactID,
                              String version,
                              String extension) {
        this.file = file;
        this.organizationID = organizationID;
        this.artifactID = artifactID;
        this.version = version;
        this.extension = extension;
    }

    /**
     * No file and no version; this is the form FactoryDependencyImpl uses.
     */
    public AbstractDependency(String organizationID,
                              String artifactID,
                              String extension) {
        this(null,
             organizationID,
             artifactID,
             null,
             extension);
    }

    public AbstractDependency(String organizationID,
                              String artifactID,
                              String version,
                              String extension) {
        this(null,
             organizationID,
             artifactID,
             version,
             extension);
    }

    public String getRef() {
        // Plain concatenation with no escaping: organization org, artifact a, version 1.0 and
        // extension eoa-factory give org/a/1.0/eoa-factory.
        return organizationID + "/" + artifactID + "/" + version + "/" + extension;
    }

    /**
     * Drops the version, so two versions of one artifact share this ref, for example
     * org/a/eoa-factory.
     */
    public String getVersionlessRef() {
        return organizationID + "/" + artifactID + "/" + extension;
    }

    public File getFile() {
        return file;
    }

    public String getOrganizationID() {
        return organizationID;
    }

    public String getArtifactID() {
        return artifactID;
    }

    public String getVersion() {
        return version;
    }

    public String getExtension() {
        return extension;
    }
}
