/*
 * Source of Worker instances for code that runs them.
 */
package org.mibetix.open.eoa.test.system.util;

public interface WorkerFactory {

    public Worker createWorker();

}
