package org.mibetix.open.eoa.test.system.util;

/**
 * Thrown when the test system cannot be set up.
 */
public class SetupException extends Exception {

    private static final long serialVersionUID = 1L;

    public SetupException(String message) {
        super(message);
    }

}
