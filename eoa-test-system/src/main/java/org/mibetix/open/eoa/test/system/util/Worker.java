/*
 * A unit of work for a test to run; doWork may throw any exception.
 */
package org.mibetix.open.eoa.test.system.util;

public interface Worker {

    public void doWork() throws Exception;

}
