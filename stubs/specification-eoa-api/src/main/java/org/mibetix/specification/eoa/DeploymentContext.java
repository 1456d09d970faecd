/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

/** The context a deployment is deployed with. */
public interface DeploymentContext {
}
