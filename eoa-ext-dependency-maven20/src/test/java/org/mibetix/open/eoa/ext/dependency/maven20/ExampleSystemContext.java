package org.mibetix.open.eoa.ext.dependency.maven20;

import java.io.File;
import java.lang.reflect.Proxy;

import org.mibetix.specification.eoa.system.SystemContext;

/**
 * The runtime's part for the example and the tests: the current system context, whose system gives
 * a log printed to standard out (info and above) and a tmp dir. Other system methods answer null.
 */
public class ExampleSystemContext extends SystemContext {

	private final org.mibetix.specification.eoa.system.System system;

	public ExampleSystemContext(final File tmpDir) {
		tmpDir.mkdirs();
		ClassLoader cl = getClass().getClassLoader();
		final Object log = Proxy.newProxyInstance(cl,
				new Class<?>[] { org.mibetix.specification.eoa.system.System.Log.class }, (p, m, a) -> {
					String level = m.getName();
					if (level.startsWith("is"))
						return level.equals("isInfoEnabled");
					if (!level.equals("debug") && !level.equals("trace"))
						java.lang.System.out.println("[" + level + "] " + a[0]);
					return null;
				});
		system = (org.mibetix.specification.eoa.system.System) Proxy.newProxyInstance(cl,
				new Class<?>[] { org.mibetix.specification.eoa.system.System.class },
				(p, m, a) -> m.getName().equals("getLog") ? log : m.getName().equals("getSystemTmpDir") ? tmpDir : null);
	}

	@Override
	public org.mibetix.specification.eoa.system.System getSystem() {
		return system;
	}
}
