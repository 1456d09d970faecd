package org.mibetix.open.eoa.test.client.util;

/**
 * Holds shared constants, each read once when the class loads.
 */
public class Constants {

    /**
     * Convenience reference to the line.separator system property.
     */
    public final static String LINE_BREAK = System
            .getProperty("line.separator");

}
