/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.intrface;

import org.mibetix.specification.eoa.component.RootComponent;

/** An interface component. */
public interface Interface extends RootComponent {
}
