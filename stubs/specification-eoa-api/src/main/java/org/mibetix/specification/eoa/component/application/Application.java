/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.application;

import org.mibetix.specification.eoa.component.RootComponent;

/** An application component. */
public interface Application extends RootComponent {
}
