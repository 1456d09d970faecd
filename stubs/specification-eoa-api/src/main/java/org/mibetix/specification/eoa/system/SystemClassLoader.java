/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system;

import java.net.URL;
import java.net.URLClassLoader;

import org.mibetix.specification.eoa.SharedClassLoader;

/** Loads the system's jars; after its parent, it asks the attached shared class loader, then its own jars. */
public class SystemClassLoader extends URLClassLoader {
	private volatile SharedClassLoader sharedClassLoader;

	public SystemClassLoader(URL[] urls) {
		super(urls);
	}

	public SystemClassLoader(ClassLoader parent, URL[] urls) {
		super(urls, parent);
	}

	/** Null detaches it. */
	public void setSharedClassLoader(SharedClassLoader sharedClassLoader) {
		this.sharedClassLoader = sharedClassLoader;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		SharedClassLoader shared = sharedClassLoader;
		if (shared != null) {
			try {
				return shared.loadClass(name);
			} catch (ClassNotFoundException e) {
				// not a shared class
			}
		}
		return super.findClass(name);
	}

	@Override
	public URL findResource(String name) {
		SharedClassLoader shared = sharedClassLoader;
		URL url = shared == null ? null : shared.getResource(name);
		return url != null ? url : super.findResource(name);
	}
}
