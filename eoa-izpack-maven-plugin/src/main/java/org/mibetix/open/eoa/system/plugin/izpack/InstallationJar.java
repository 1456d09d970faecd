package org.mibetix.open.eoa.system.plugin.izpack;

/**
 * A jar for the installer's own classpath, copied to lib/&lt;name&gt;.jar of the IzPack home.
 */
public class InstallationJar extends IzPackDependency {
}
