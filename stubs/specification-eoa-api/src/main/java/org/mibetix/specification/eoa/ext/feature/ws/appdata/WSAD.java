/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.appdata;

import javax.xml.namespace.QName;

/** Application data (WSAD) names. */
public interface WSAD {
	/** Version 1.0. */
	interface WSAD10 {
		/** The infoset: attributes of application data elements. */
		interface Infoset {
			QName ROLE_ATT = new QName("http://mibetix.org/specification/eoa/ext/feature/ws/appdata/1.0", "role", "wsad");

			QName MUST_UNDERSTAND_ATT = new QName("http://mibetix.org/specification/eoa/ext/feature/ws/appdata/1.0", "mustUnderstand", "wsad");
		}
	}
}
