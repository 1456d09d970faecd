/*
 * Models a component dependency for tests. The superclass holds the file, the coordinates and the
 * fixed extension, and this class adds only a list of nested component dependencies. Every other
 * kind of dependency the interface asks for comes back as an empty list. Two constructors start
 * with a new empty list. The other two take a list from the caller, reject null, and keep that
 * exact list object.
 */
package org.mibetix.open.eoa.test.system.dependency;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mibetix.specification.eoa.ComponentDependency;
import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.ProvidedDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SharedDependency;

public class ComponentDependencyImpl
    extends AbstractDependency
    implements ComponentDependency {

    /**
     * Every constructor passes this to the superclass, so all instances share this extension.
     */
    public static final String EXTENSION = "eoa-component";

    /**
     * This is never null after construction. It is either a new ArrayList or the list the caller
     * supplied.
     */
    private List<ComponentDependency> componentDependencies;

    public ComponentDependencyImpl(File file,
                                   String artifactID) {
        super(file,
              artifactID,
              EXTENSION);
        componentDependencies = new ArrayList<ComponentDependency>();
    }

    public ComponentDependencyImpl(File file,
                                   String artifactID,
                                   List<ComponentDependency> componentDependencies) {
        super(file,
              artifactID,
              EXTENSION);
        // Null is refused here so that getComponentDependencies can never return null.
        if (componentDependencies == null) {
            throw new IllegalArgumentException("componentDependencies null");
        }
        // The list is stored by reference with no copy, so later changes the caller makes to it
        // show through this object.
        this.componentDependencies = componentDependencies;
    }

    public ComponentDependencyImpl(File file,
                                   String organizationID,
                                   String artifactID,
                                   String version,
                                   List<ComponentDependency> componentDependencies) {
        super(file,
              organizationID,
              artifactID,
              version,
              EXTENSION);
        if (componentDependencies == null) {
            throw new IllegalArgumentException("componentDependencies null");
        }
        this.componentDependencies = componentDependencies;
    }

    public ComponentDependencyImpl(String organizationID,
                                   String artifactID,
                                   String version) {
        super(organizationID,
              artifactID,
              version,
              EXTENSION);
        componentDependencies = new ArrayList<ComponentDependency>();
    }

    /**
     * Returns the shared immutable empty list, so any attempt to add to it throws
     * UnsupportedOperationException.
     */
    public List<ProvidedDependency> getProvidedDependencies() {
        return Collections.EMPTY_LIST;
    }

    public List<SharedDependency> getSharedDependencies() {
        return Collections.EMPTY_LIST;
    }

    public List<ScopedDependency> getScopedDependencies() {
        return Collections.EMPTY_LIST;
    }

    public List<FeatureDependency> getFeatureDependencies() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through the returned list alter
     * this dependency.
     */
    public List<ComponentDependency> getComponentDependencies() {
        return componentDependencies;
    }
}
