/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.transport.rt;

/** The runtime of a transport protocol. */
public interface TransportProtocolRT {
}
