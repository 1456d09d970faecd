/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.message;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Builds message instances. */
public abstract class MessageFactory extends ExtensionFactory {
}
