package org.mibetix.open.eoa.ext.dependency.maven20.util;

import org.mibetix.specification.eoa.ext.ExtensionException;

/**
 * Represents a Maven Extension Exception.
 * 
 */
public class MavenException extends ExtensionException {

	// ---------------------------------------------------------------------
	// Private Static Members
	// ---------------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------

	/**
	 * CTOR
	 */
	public MavenException() {

	}

	/**
	 * CTOR
	 * 
	 * @param message
	 */
	public MavenException(String message) {
		// The message goes straight to the superclass.
		super(message);
	}

	/**
	 * CTOR
	 * 
	 * @param cause
	 */
	public MavenException(Throwable cause) {
		// Only the cause is recorded, so the message comes from the superclass.
		super(cause);
	}

	/**
	 * CTOR
	 * 
	 * @param message
	 * @param cause
	 */
	public MavenException(String message, Throwable cause) {
		// Keeps both the message and the underlying cause.
		super(message, cause);
	}

}
