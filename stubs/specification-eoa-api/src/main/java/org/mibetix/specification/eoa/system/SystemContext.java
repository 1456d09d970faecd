/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system;

/** Gives access to the current system; the last context constructed is the current one. */
public abstract class SystemContext {
	private static volatile SystemContext current;

	protected SystemContext() {
		current = this;
	}

	public static SystemContext getContext() {
		return current;
	}

	public abstract System getSystem();
}
