/*
 * Shared constants for the test system: the platform line separator, the system property names for
 * the system, lib, var, tmp and etc directories and the namespace, and a fully qualified
 * implementation class name.
 */
package org.mibetix.open.eoa.test.system.util;

public class Constants {

    /**
     * Read once when the class loads, so it matches the running JVM's separator.
     */
    final public static String LINE_BREAK = System.getProperty("line.separator");

    final public static String SYSTEM_DIR_PROPERTY = "eoa.system.dir";

    final public static String SYSTEM_LIB_DIR_PROPERTY = "eoa.system.lib.dir";

    final public static String SYSTEM_VAR_DIR_PROPERTY = "eoa.system.var.dir";

    final public static String SYSTEM_TMP_DIR_PROPERTY = "eoa.system.tmp.dir";

    final public static String SYSTEM_ETC_DIR_PROPERTY = "eoa.system.etc.dir";

    final public static String SYSTEM_NAMESPACE_PROPERTY = "eoa.system.namespace";

    final public static String SYSTEM_IMPL_CLASS = "org.mibetix.open.eoa.system.alakai.standalone.SystemImpl";

}
