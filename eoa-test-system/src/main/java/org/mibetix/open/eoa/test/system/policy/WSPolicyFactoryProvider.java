/*
 * Test implementation of the WS-Policy factory provider that reports a fixed name and extension
 * type and hands policy reading to a MockExtensionProviderFactory. spi_readPolicy looks up its own
 * interface method by reflection and passes that Method, with its arguments, to the mock factory.
 * It then casts the returned provider to WSPolicyDocument. Dereferencing a location is not routed
 * to the mock and throws instead.
 */
package org.mibetix.open.eoa.test.system.policy;

import java.lang.reflect.Method;

import javax.xml.transform.Source;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.policy.wsp15.WSPolicyDocument;
import org.mibetix.specification.eoa.ext.policy.wsp15.WSPolicyException;
import org.mibetix.specification.eoa.ext.policy.wsp15.WSPolicyFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Test policy factory provider. Mockable calls are delegated to a
 * MockExtensionProviderFactory; spi_dereferenceLocation() throws
 * UnsupportedOperationException.
 */
public class WSPolicyFactoryProvider 
        implements WSPolicyFactory.Provider {

        public static final String NAME = "ws-policy-test";

        protected MockExtensionProviderFactory mockExtensionProviderFactory;

        public WSPolicyFactoryProvider (MockExtensionProviderFactory mockExtensionProviderFactory) {
            this.mockExtensionProviderFactory = mockExtensionProviderFactory;
        }
        
        public MockExtensionProviderFactory getMockExtensionProviderFactory() { return mockExtensionProviderFactory; }
        
        public String spi_getName() {
            return WSPolicyFactoryProvider.NAME;
        }

        public String spi_getExtensionType() {
            return "http://www.w3.org/ns/ws-policy";
        }        

        public InputSource spi_dereferenceLocation(EntityResolver entityResolver, String location) throws WSPolicyException {
            throw new UnsupportedOperationException("not mockable");
        }

        public WSPolicyDocument spi_readPolicy(EntityResolver entityResolver, Source source) throws WSPolicyException {
            final Class[] signature = new Class[] { EntityResolver.class, Source.class };
            Method method;
            try {
                 // The lookup uses the interface class rather than this class, so the Method names
                 // the contract method; if the lookup fails, method becomes null and the mock
                 // factory is still called with a null method.
                 method = WSPolicyFactory.Provider.class.getMethod("spi_readPolicy", signature);
            } catch (Exception ex) {
                method = null;
            }
            final Object[] args = new Object[] { entityResolver, source };
            try {
                // If the mock returns a provider that is not a WSPolicyDocument, this cast throws
                // ClassCastException.
                return (WSPolicyDocument)mockExtensionProviderFactory.createExtensionProvider(method, args);
            } catch (ExtensionException e) {
                // ExtensionException is wrapped so the method keeps to its declared
                // WSPolicyException.
                throw new WSPolicyException(e);
            }            
        }
}
