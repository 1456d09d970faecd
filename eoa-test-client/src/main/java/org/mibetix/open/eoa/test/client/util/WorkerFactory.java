/*
 * Supplies Worker instances to callers through createWorker.
 */
package org.mibetix.open.eoa.test.client.util;

public interface WorkerFactory {

    public Worker createWorker();
}
