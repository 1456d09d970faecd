/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

import java.net.URL;
import java.net.URLClassLoader;

/** Loads the shared (provided) jars that the system and every deployment see. */
public class SharedClassLoader extends URLClassLoader {
	public SharedClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
