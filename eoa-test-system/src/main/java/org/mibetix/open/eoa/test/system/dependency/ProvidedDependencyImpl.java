/*
 * Marks a provided dependency. Both constructors forward unchanged to the superclass, and the
 * shorter one passes no version.
 */
package org.mibetix.open.eoa.test.system.dependency;

import org.mibetix.specification.eoa.ProvidedDependency;

public final class ProvidedDependencyImpl
  extends AbstractDependency
  implements ProvidedDependency {

  public ProvidedDependencyImpl(String organizationID,
      String artifactID, String extension) {
    super(organizationID, artifactID, extension);
  }

  public ProvidedDependencyImpl(String organizationID,
      String artifactID, String version, String extension) {
    super(organizationID, artifactID, version, extension);
  }
}
