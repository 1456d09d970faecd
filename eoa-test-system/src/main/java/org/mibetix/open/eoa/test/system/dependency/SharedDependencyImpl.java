/*
 * Marks a shared dependency, which, unlike the provided and scoped variants here, must be built
 * with a version.
 */
package org.mibetix.open.eoa.test.system.dependency;

import org.mibetix.specification.eoa.SharedDependency;

public final class SharedDependencyImpl
  extends AbstractDependency
  implements SharedDependency {

  public SharedDependencyImpl(String organizationID,
      String artifactID, String version, String extension) {
    super(organizationID, artifactID, version, extension);
  }

  /**
   * Every instance reports itself as required.
   */
  public boolean isRequired() { return true; }
}
