/*
 * Unit-test factory dependency made of the coordinates from AbstractDependency with no file or
 * version, an optional provider and a mutable list of feature dependencies. Every other kind of
 * dependency is reported as empty.
 */
package org.mibetix.open.eoa.test.system.dependency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mibetix.specification.eoa.FactoryDependency;
import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.OtherDependency;
import org.mibetix.specification.eoa.ProvidedDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SharedDependency;
import org.mibetix.specification.eoa.ext.ExtensionFactory;

/**
 * Factory dependency of a unit test. The factory under test needs no provider; every other factory
 * deploys around the provider given here, for example a mock factory provider. Feature
 * dependencies added to getFeatureDependencies() deploy before the factory.
 */
public class FactoryDependencyImpl
    extends AbstractDependency
    implements FactoryDependency {

    /**
     * Default packaging; FeatureDependencyImpl passes its own packaging through the protected
     * constructor instead.
     */
    public static final String EXTENSION = "eoa-factory";

    private ExtensionFactory.Provider provider;

    /**
     * Returned as is by getFeatureDependencies, so callers add feature dependencies straight into
     * this list, as the tests' getSystemDependencies methods do.
     */
    private List<FeatureDependency> featureDependencies = new ArrayList<FeatureDependency>();

    public FactoryDependencyImpl(String organizationID,
                                 String artifactID) {
        // No provider; the class comment gives this form to the factory under test.
        this(organizationID,
             artifactID,
             null);
    }

    public FactoryDependencyImpl(String organizationID,
                                 String artifactID,
                                 ExtensionFactory.Provider provider) {
        this(organizationID,
             artifactID,
             EXTENSION,
             provider);
    }

    protected FactoryDependencyImpl(String organizationID,
                                    String artifactID,
                                    String extension,
                                    ExtensionFactory.Provider provider) {
        super(organizationID,
              artifactID,
              extension);
        this.provider = provider;
    }

    public ExtensionFactory.Provider getProvider() {
        return provider;
    }

    public List<FeatureDependency> getFeatureDependencies() {
        return featureDependencies;
    }

    public List<ProvidedDependency> getProvidedDependencies() {
        // These empty lists and the empty map are immutable, so adding to them throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    public List<SharedDependency> getSharedDependencies() {
        return Collections.emptyList();
    }

    public List<ScopedDependency> getScopedDependencies() {
        return Collections.emptyList();
    }

    public Map<String, OtherDependency> getOtherDependencies() {
        return Collections.emptyMap();
    }
}
