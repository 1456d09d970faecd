/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

import java.net.URL;
import java.net.URLClassLoader;

/** Loads the classes of the deployments. */
public class DeploymentClassLoader extends URLClassLoader {
	public DeploymentClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
