package org.mibetix.open.eoa.system.plugin.izpack;

/**
 * A panel jar, copied to bin/panels/&lt;name&gt;.jar of the IzPack home.
 */
public class Panel extends IzPackDependency {
}
