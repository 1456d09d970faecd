package org.mibetix.open.eoa.system.plugin.izpack;

/**
 * An IzPack resource, copied to res/&lt;name&gt; of the IzPack home.
 */
public class Resource extends IzPackDependency {
	
	/** The dependency's type, for example jar or zip. */
	private String type;

	public String getType() {
		return type;
	}
}
