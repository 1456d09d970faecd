/*
 * Adapts the embedded Maven logger to the system log. Each level method checks the threshold kept
 * by the embedder base class and, when it is enabled, forwards the message with the throwable's
 * string form appended after a space. The log is looked up once, when the class loads, so a system
 * context must already be current by then. The constructor sets the threshold from that log's
 * debug setting.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.util;

import org.apache.maven.embedder.AbstractMavenEmbedderLogger;
import org.mibetix.specification.eoa.system.SystemContext;

/**
 * Forwards the embedded Maven's log output to the system log. Debug output is enabled when the
 * system log's debug level is.
 * 
 */
public class MavenEmbedderLogger extends AbstractMavenEmbedderLogger {

	private static org.mibetix.specification.eoa.system.System.Log log = 
		SystemContext.getContext().getSystem().getLog(org.mibetix.specification.eoa.system.System.class);

	public MavenEmbedderLogger() {
		setThreshold(log.isDebugEnabled() ? LEVEL_DEBUG : LEVEL_INFO);
	}

	public void debug(String message, Throwable throwable) {
		if (isDebugEnabled())
			log.debug(text(message, throwable));
	}

	public void info(String message, Throwable throwable) {
		if (isInfoEnabled())
			log.info(text(message, throwable));
	}

	public void warn(String message, Throwable throwable) {
		if (isWarnEnabled())
			log.warn(text(message, throwable));
	}

	public void error(String message, Throwable throwable) {
		if (isErrorEnabled())
			log.error(text(message, throwable));
	}

	public void fatalError(String message, Throwable throwable) {
		// Fatal messages are written to the system log at error level.
		if (isFatalErrorEnabled())
			log.error(text(message, throwable));
	}

	public void close() {
	}

	private static String text(String message, Throwable throwable) {
		return throwable == null ? message : message + " " + throwable;
	}
}
