/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.policy;

import org.mibetix.specification.eoa.component.RootComponent;

/** A policy component. */
public interface Policy extends RootComponent {
}
