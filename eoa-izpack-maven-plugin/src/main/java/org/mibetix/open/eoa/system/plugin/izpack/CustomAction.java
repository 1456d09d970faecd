package org.mibetix.open.eoa.system.plugin.izpack;

/**
 * A custom action (listener) jar, copied to bin/customActions/&lt;name&gt;.jar of the IzPack home.
 */
public class CustomAction extends IzPackDependency {
}
