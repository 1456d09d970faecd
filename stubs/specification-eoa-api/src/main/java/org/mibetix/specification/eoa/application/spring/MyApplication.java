/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.application.spring;

import javax.xml.namespace.QName;

import org.springframework.context.ApplicationContext;

/** A Spring application run by an engine. */
public interface MyApplication {
	PartnerApplication getPartner(QName engineName);

	MyRole getMyRole(String roleName);

	ApplicationContext getApplicationContext();
}
