/*
 * Holds the POM 4.0.0 namespace URI and the platform line separator.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.util;

/**
 * Constants class
 * 
 */
public final class Constants {

	public static final String POM_4_0_0_NS_URI = "http://maven.apache.org/POM/4.0.0";

	/**
	 * Read once at class load.
	 */
	public static final String LINE_BREAK = System.getProperty("line.separator");

}
