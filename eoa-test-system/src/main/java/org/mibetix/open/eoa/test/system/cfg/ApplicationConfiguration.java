/*
 * Adds to the system setup and teardown contract a map of mock partner roles keyed by name.
 */
package org.mibetix.open.eoa.test.system.cfg;

import java.util.Map;

import org.mibetix.open.eoa.test.system.AbstractApplicationTest;

public interface ApplicationConfiguration extends SystemConfiguration {

	public Map<String,AbstractApplicationTest.MockPartnerRole> getMockPartnerRoles();
	
}
