/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message.rt;

import org.mibetix.specification.eoa.ext.Extension;

/** A message instance. */
public interface Message {
	/** What a message instance implements. */
	interface Provider extends Extension.Provider {
	}
}
