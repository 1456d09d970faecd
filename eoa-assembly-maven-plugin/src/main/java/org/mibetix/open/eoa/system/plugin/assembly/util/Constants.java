package org.mibetix.open.eoa.system.plugin.assembly.util;

/**
 * Holds the namespace of a version 4.0.0 POM, for matching POM elements.
 */
public class Constants {

    /**
     * represents the target name space in a pom file.
     */
    public static final String POM_TNS = "http://maven.apache.org/POM/4.0.0";
}
