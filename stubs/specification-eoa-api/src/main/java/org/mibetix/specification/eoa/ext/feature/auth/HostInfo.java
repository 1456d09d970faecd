/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth;

/** Names the host whose credentials are looked up. */
public final class HostInfo {
	private final String hostName;

	public HostInfo(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HostInfo && String.valueOf(hostName).equals(String.valueOf(((HostInfo) o).hostName));
	}

	@Override
	public int hashCode() {
		return String.valueOf(hostName).hashCode();
	}
}
