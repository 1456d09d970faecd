/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types;

import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.types.rt.SchemaDocument;

/** A schema component. */
public interface Schema extends RootComponent {
	SchemaDocument getRuntimeProvider();
}
