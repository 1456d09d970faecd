/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.http.server;

/** The HTTP server's response. */
public interface HTTPServerResponse {
}
