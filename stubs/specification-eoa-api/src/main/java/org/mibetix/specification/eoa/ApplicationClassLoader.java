/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

import java.net.URL;
import java.net.URLClassLoader;

/** Loads an engine's application classes. */
public class ApplicationClassLoader extends URLClassLoader {
	public ApplicationClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
