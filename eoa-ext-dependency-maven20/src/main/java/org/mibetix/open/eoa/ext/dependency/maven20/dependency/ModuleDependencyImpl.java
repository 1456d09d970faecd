/*
 * Concrete Maven module dependency that hands its source file and coordinates to
 * AbstractDependency and adds no state or behavior of its own.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.ext.dependency.maven20.MavenModuleDependency;

/**
 * Represents a normal maven module dependency
 * 
 */
public final class ModuleDependencyImpl extends AbstractDependency implements MavenModuleDependency {

    /**
     * All five arguments go unchanged to the superclass constructor, which decides how they are
     * stored.
     */
    public ModuleDependencyImpl(File source, String organizationID, String artifactID, String version, String extension) {
        super(source, organizationID, artifactID, version, extension);
    }
}
