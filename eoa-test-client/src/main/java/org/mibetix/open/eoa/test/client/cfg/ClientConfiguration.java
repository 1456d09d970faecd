package org.mibetix.open.eoa.test.client.cfg;

/**
 * Lifecycle hooks that tests use to bring exchange services up and down. Both methods report
 * success as a boolean.
 */
public interface ClientConfiguration {

    /**
     * Called before a set of test cases that configure or reference services deployed to the g3_Exchange instance should be
     * run. If the service is successfully initialized or is already running, return <code>true</code>; otherwise,
     * <code>false</code>.
     *
     * @return boolean
     * @throws Exception
     */
    public boolean setUp() throws Exception;

    /**
     * Called from a class that performs administration on the g3_Exchange instance, such as changing the status of services
     * running in it. If the service was successfully shutdown or is already shutdown, return <code>true</code>; otherwise,
     * <code>false</code>.
     *
     * @return boolean
     */
    public boolean destroy();
}
