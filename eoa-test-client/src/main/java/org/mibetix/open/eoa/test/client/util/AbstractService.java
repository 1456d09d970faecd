/*
 * Resolves baseDir and resourcesDir from the basedir and testClassesDirectory system properties;
 * classesDir is target/classes under baseDir.
 */
package org.mibetix.open.eoa.test.client.util;

import java.io.File;

public class AbstractService {

    protected File baseDir;

    protected File resourcesDir;

    protected File classesDir;

    public AbstractService() {

        baseDir = new File(System.getProperty("basedir"));

        classesDir = new File(baseDir, "target/classes");

        resourcesDir = new File(System.getProperty("testClassesDirectory"));
    }
}
