/*
 * Unit of work whose doWork may throw any exception.
 */
package org.mibetix.open.eoa.test.client.util;

public interface Worker {

    public void doWork() throws Exception;
}
