/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.mibetix.specification.eoa.Deployment;
import org.mibetix.specification.eoa.DeploymentException;

/**
 * A factory deployment. The factory it builds is the concrete factory class whose nested Provider
 * interface the provider implements. Without a given provider, the provider is the class named in the
 * deployment's java.util.ServiceLoader entry EOA-INF/classes/META-INF/services/
 * org.mibetix.specification.eoa.ext.ExtensionFactory$Provider, loaded through the context's class loader.
 */
public class ExtensionFactoryDeployment implements Deployment {
	private final String organizationID;
	private final String artifactID;
	private final String version;
	private final String extension;
	private final File file;
	private final ExtensionFactoryDependencies dependencies;
	private Class<?> providerType;

	public ExtensionFactoryDeployment(String organizationID, String artifactID, String version, String extension,
			File file, ExtensionFactoryDependencies dependencies) {
		this.organizationID = organizationID;
		this.artifactID = artifactID;
		this.version = version;
		this.extension = extension;
		this.file = file;
		this.dependencies = dependencies;
	}

	/** The provider class whose factory this deployment builds. */
	protected void setExtensionFactory(Class<?> providerType) {
		this.providerType = providerType;
	}

	/** Deploys the provider named in the deployment's ServiceLoader entry. */
	public void deploy(ExtensionFactoryContext ctx) throws DeploymentException {
		ClassLoader parent = ctx.getClassLoader() != null ? ctx.getClassLoader() : getClass().getClassLoader();
		ExtensionFactory.Provider provider;
		try {
			URL classes = file.isDirectory() ? new URL(file.toURI().toURL(), "EOA-INF/classes/")
				: new URL("jar:" + file.toURI() + "!/EOA-INF/classes/");
			Iterator<ExtensionFactory.Provider> providers =
				ServiceLoader.load(ExtensionFactory.Provider.class, new EntryLoader(classes, parent)).iterator();
			if (!providers.hasNext()) {
				throw new DeploymentException("No provider listed in " + classes + "META-INF/services/"
					+ ExtensionFactory.Provider.class.getName());
			}
			provider = providers.next();
		} catch (IOException | ServiceConfigurationError e) {
			throw new DeploymentException("Cannot load the provider of " + getVersionlessRef(), e);
		}
		deploy(ctx, provider);
	}

	/** Builds the factory around the provider, hands it to the provider and binds it to the context. */
	public void deploy(ExtensionFactoryContext ctx, ExtensionFactory.Provider provider) throws DeploymentException {
		Class<?> type = providerType != null ? providerType : provider.getClass();
		Class<?> providerInterface = ExtensionFactory.providerInterface(type, ExtensionFactory.class);
		if (providerInterface == null) {
			throw new DeploymentException(type.getName() + " implements the Provider of no concrete factory");
		}
		ExtensionFactory factory;
		try {
			Constructor<?> constructor = providerInterface.getEnclosingClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			factory = (ExtensionFactory) constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DeploymentException("Cannot build the factory of " + getVersionlessRef(), e);
		}
		factory.provider = provider;
		factory.factoryContext = ctx;
		provider.spi_setConsumer(factory);
		ctx.factory = factory;
	}

	String getVersionlessRef() {
		return organizationID + "/" + artifactID + "/" + extension;
	}

	/** Finds resources in the deployment only, and classes through the context's class loader first. */
	private static class EntryLoader extends URLClassLoader {
		EntryLoader(URL classes, ClassLoader parent) {
			super(new URL[] { classes }, parent);
		}

		@Override
		public Enumeration<URL> getResources(String name) throws IOException {
			return findResources(name);
		}
	}
}
