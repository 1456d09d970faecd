/*
 * Marks a scoped dependency. Its coordinates and extension are held by the superclass, and a
 * version may be omitted.
 */
package org.mibetix.open.eoa.test.system.dependency;

import org.mibetix.specification.eoa.ScopedDependency;

public final class ScopedDependencyImpl
  extends AbstractDependency
  implements ScopedDependency {

  public ScopedDependencyImpl(String organizationID,
      String artifactID, String extension) {
    super(organizationID, artifactID, extension);
  }

  public ScopedDependencyImpl(String organizationID,
      String artifactID, String version, String extension) {
    super(organizationID, artifactID, version, extension);
  }

  /**
   * Returns the fixed text "n/a" for every instance, whatever its coordinates.
   */
  public String getDependencyTrail() { return "n/a"; }
}
