package org.mibetix.open.eoa.test.system;

import java.util.Map;

import junit.framework.TestCase;

import org.mibetix.open.eoa.test.system.cfg.ApplicationConfiguration;
import org.mibetix.open.eoa.test.system.cfg.SystemConfiguration;
import org.mibetix.open.eoa.test.system.util.SetupException;
import org.mibetix.specification.eoa.system.SystemContext;

/**
 * Base of the tests that run against a booted system, held in {@link #system}. setUp brings the
 * system up through the test's {@link SystemConfiguration}, tearDown destroys it.
 */
public abstract class AbstractIntegrationTest extends TestCase {

    protected org.mibetix.specification.eoa.system.System system;

    private SystemConfiguration systemConfiguration;

    /**
     * Return the configuration that boots the system under test.
     * 
     * @return The system configuration.
     */
    protected abstract SystemConfiguration getSystemConfiguration();

    @Override
    @SuppressWarnings("unchecked")
    protected void setUp() throws Exception {
        super.setUp();
        systemConfiguration = getSystemConfiguration();
        if (!systemConfiguration.setUp())
            throw new SetupException("System under test failed to start.");
        // The mock partner roles are read by the mock bindings from the test properties map.
        if (systemConfiguration instanceof ApplicationConfiguration) {
            Map<String, Object> testProperties = (Map<String, Object>) System.getProperties().get("eoa.system.test.properties");
            testProperties.put("mock.partner.roles", ((ApplicationConfiguration) systemConfiguration).getMockPartnerRoles());
        }
        system = SystemContext.getContext().getSystem();
    }

    @Override
    protected void tearDown() throws Exception {
        systemConfiguration.destroy();
        super.tearDown();
    }

}
