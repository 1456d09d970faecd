/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system;

import java.io.File;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.ComponentDeployment;
import org.mibetix.specification.eoa.component.engine.Engine;
import org.mibetix.specification.eoa.component.message.InterfaceMessage;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.schema.SchemaFactory;
import org.mibetix.specification.eoa.system.server.Server;

/** The running system. */
public interface System {
	/** The system's log. */
	interface Log {
		void debug(String message);

		void error(String message);

		void info(String message);

		void trace(String message);

		void warn(String message);

		boolean isDebugEnabled();

		boolean isTraceEnabled();
	}

	/** By full ref "org/artifact/version/packaging"; null if never deployed. */
	ComponentDeployment getComponentDeployment(String deploymentRef);

	Engine getEngine(QName componentName);

	/** Null when there is no such message. */
	InterfaceMessage getMessage(QName componentName);

	/** By versionless ref "org/artifact/packaging"; null if absent. */
	ExtensionFactory getExtensionFactory(String deploymentRef);

	SchemaFactory getSchemaFactory(String ref);

	Server getServer();

	Log getLog(Class<?> clazz);

	/** A writable temporary directory. */
	File getSystemTmpDir();
}
