/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext;

import java.lang.reflect.Modifier;

/** Builds extensions of one type around its provider; deployment binds it to the provider and a context. */
public abstract class ExtensionFactory {
	/** What a factory's provider implements. */
	public interface Provider {
		String spi_getName();

		String spi_getExtensionType();

		/** The factory built around this provider hands itself over here. */
		default void spi_setConsumer(ExtensionFactory consumer) {
		}
	}

	protected Provider provider;
	ExtensionFactoryContext factoryContext;

	/** The context the factory was deployed with. */
	public ExtensionFactoryContext getFactoryContext() {
		return factoryContext;
	}

	/** The provider's extension type. */
	public String getExtensionType() {
		return provider == null ? null : provider.spi_getExtensionType();
	}

	/**
	 * The first interface type implements (its own before its superclasses') that is nested in a concrete
	 * subclass of base; null if there is none.
	 */
	protected static Class<?> providerInterface(Class<?> type, Class<?> base) {
		for (; type != null; type = type.getSuperclass()) {
			for (Class<?> i : type.getInterfaces()) {
				Class<?> owner = i.getEnclosingClass();
				if (owner != null && base.isAssignableFrom(owner) && !Modifier.isAbstract(owner.getModifiers())) {
					return i;
				}
				Class<?> inherited = providerInterface(i, base);
				if (inherited != null) {
					return inherited;
				}
			}
		}
		return null;
	}
}
