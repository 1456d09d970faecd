/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.policy.wsp15;

import javax.xml.transform.Source;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.policy.PolicyFactory;
import org.xml.sax.EntityResolver;

/** Reads WS-Policy 1.5 policies. */
public class WSPolicyFactory extends PolicyFactory {
	/** What the factory's provider implements. */
	public interface Provider extends ExtensionFactory.Provider {
		WSPolicyDocument spi_readPolicy(EntityResolver entityResolver, Source source) throws WSPolicyException;
	}

	/** The policy document in the source; references resolve through the entity resolver. */
	public WSPolicyDocument readPolicy(EntityResolver entityResolver, Source source) throws WSPolicyException {
		return ((Provider) provider).spi_readPolicy(entityResolver, source);
	}
}
