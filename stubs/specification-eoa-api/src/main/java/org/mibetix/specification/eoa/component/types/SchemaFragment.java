/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types;

/** A fragment of a schema component. */
public interface SchemaFragment {
	FragmentExpression getFragmentExpression();
}
