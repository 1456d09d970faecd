/*
 * Test-system lifecycle: setUp boots the system, destroy shuts it down, each reporting success.
 */
package org.mibetix.open.eoa.test.system.cfg;

public interface SystemConfiguration {

	public boolean setUp() throws Exception;
	
	public boolean destroy();
	
}
