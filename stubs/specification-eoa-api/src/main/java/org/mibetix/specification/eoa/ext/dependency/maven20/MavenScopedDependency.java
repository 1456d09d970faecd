/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.dependency.maven20;

import org.mibetix.specification.eoa.ScopedDependency;

/** A scoped dependency modelled by Maven. */
public interface MavenScopedDependency extends ScopedDependency {
}
