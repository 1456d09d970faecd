/*
 * Holds two Dependency arrays, system and client, whose accessors store and return the same array
 * reference unchanged.
 */
package org.mibetix.open.eoa.plugin.surefire.cfg;

public class Test {
	/**
	 * Each array stays null until its setter is called.
	 */
	private Dependency[] system;
	private Dependency[] client;

	public Dependency[] getClient() {
		return client;
	}

	public void setClient(Dependency[] client) {
		this.client = client;
	}

	public Dependency[] getSystem() {
		return system;
	}

	public void setSystem(Dependency[] system) {
		this.system = system;
	}

}
