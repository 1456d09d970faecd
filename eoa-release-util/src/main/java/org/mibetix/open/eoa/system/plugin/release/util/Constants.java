/*
 * Holds the Maven POM namespace used to match POM elements by qualified name.
 */
package org.mibetix.open.eoa.system.plugin.release.util;

public class Constants {
   public static final String POM_TNS = "http://maven.apache.org/POM/4.0.0";
}
