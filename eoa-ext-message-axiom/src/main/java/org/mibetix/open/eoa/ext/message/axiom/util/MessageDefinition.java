package org.mibetix.open.eoa.ext.message.axiom.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The XML definition file of a message instance. AbstractMessage validates it, rewrites it with the
 * validated content and reads it back through newInputStream.
 */
public class MessageDefinition extends File {

	private static final long serialVersionUID = 1L;

	public MessageDefinition(String pathname) {
		super(pathname);
	}

	public InputStream newInputStream() throws IOException {
		return new FileInputStream(this);
	}
}
