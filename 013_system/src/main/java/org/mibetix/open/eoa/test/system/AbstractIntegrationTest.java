package org.mibetix.open.eoa.test.system;

import junit.framework.TestCase;

/**
 * Base of the tests that run against a booted system, held in {@link #system}.
 */
public abstract class AbstractIntegrationTest extends TestCase {

    protected org.mibetix.specification.eoa.system.System system;

}
