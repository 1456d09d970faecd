/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.application.spring;

/** An application the engine talks to. */
public interface PartnerApplication {
}
