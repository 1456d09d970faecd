/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.engine;

import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.engine.rt.EngineRT;

/** An engine component. */
public interface Engine extends RootComponent {
	EngineRT getRuntimeProvider();
}
