/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.rt;

/** Reads the provider configuration of one namespace. */
public interface ProviderReader<T> {
}
