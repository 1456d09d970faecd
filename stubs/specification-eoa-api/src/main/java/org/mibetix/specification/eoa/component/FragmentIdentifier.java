/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component;

/** Names one component: namespace#scheme.kind(localName), e.g. urn:x#eoa.messageRT(Order). */
public final class FragmentIdentifier {
	public enum Scheme { EOA }

	private final String text;

	public FragmentIdentifier(String namespace, Scheme scheme, String kind, String localName) {
		text = namespace + "#" + scheme.name().toLowerCase() + "." + kind + "(" + localName + ")";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FragmentIdentifier && text.equals(((FragmentIdentifier) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
