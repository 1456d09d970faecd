/*
 * Test WSDL 2.0 factory provider whose document-creating calls are answered by a
 * MockExtensionProviderFactory. Each spi_createDocument overload reflectively looks up the
 * matching method on WSDL20Factory.Provider. It hands that Method and the call's arguments to the
 * mock factory and casts the result to WSDL20Document. spi_setConsumer stores the consuming
 * factory, and spi_readComponents is not delegated.
 */
package org.mibetix.open.eoa.test.system.wsdl;

import java.lang.reflect.Method;

import javax.xml.transform.Source;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.idl.wsdl.WSDLDocument;
import org.mibetix.specification.eoa.ext.idl.wsdl.WSDLException;
import org.mibetix.specification.eoa.ext.idl.wsdl.wsdl20.WSDL20Document;
import org.mibetix.specification.eoa.ext.idl.wsdl.wsdl20.WSDL20Factory;

/**
 * Test WSDL 2.0 factory provider. The spi_createDocument() methods are
 * delegated to a MockExtensionProviderFactory; spi_readComponents() is
 * not mockable and throws UnsupportedOperationException.
 */
public class WSDL20FactoryProvider 
        implements WSDL20Factory.Provider {

        public static final String NAME = "wsdl-20-test";

        /**
         * Stays null until spi_setConsumer is called.
         */
        protected ExtensionFactory consumer;

        protected MockExtensionProviderFactory mockExtensionProviderFactory;

        public WSDL20FactoryProvider (MockExtensionProviderFactory mockExtensionProviderFactory) {
            this.mockExtensionProviderFactory = mockExtensionProviderFactory;
        }

        public MockExtensionProviderFactory getMockExtensionProviderFactory() { return mockExtensionProviderFactory; }

        public String spi_getName() {
            return WSDL20FactoryProvider.NAME;
        }
        public void spi_setConsumer(ExtensionFactory consumer) {
            // The cast requires a WSDL20Factory, and any other ExtensionFactory throws
            // ClassCastException here, even though the field keeps the wider type.
            this.consumer = (WSDL20Factory)consumer;
        }

        public String spi_getExtensionType() {
            return "http://www.w3.org/ns/wsdl";
        }

        public void spi_readComponents(ComponentContext componentContext, WSDLDocument wsdl ) throws DeploymentException {
		throw new UnsupportedOperationException("not mockable");

        }
        public WSDL20Document spi_createDocument() {
            // The empty signature selects the no-argument overload; if the lookup fails, method is
            // left null and the mock factory is still called.
            final Class[] signature = new Class[] { };
            Method method;
            try {
                 method = WSDL20Factory.Provider.class.getMethod("spi_createDocument", signature);
            } catch (Exception ex) {
                method = null;
            }
            final Object[] args = new Object[] { };
            try {
                return (WSDL20Document)mockExtensionProviderFactory.createExtensionProvider(method, args);
            } catch (ExtensionException e) {
                // This overload declares no checked exception, so ExtensionException is wrapped in
                // an unchecked RuntimeException.
                throw new RuntimeException(e);
            }
        }
        public WSDL20Document spi_createDocument(ComponentContext context, Source source) throws WSDLException {
            // These exact parameter types select the two-argument overload of spi_createDocument.
            final Class[] signature = new Class[] {ComponentContext.class, Source.class };
            Method method;
            try {
                 method = WSDL20Factory.Provider.class.getMethod("spi_createDocument", signature);
            } catch (Exception ex) {
                method = null; 
            }
            final Object[] args = new Object[] { context, source };
            try {
                return (WSDL20Document)mockExtensionProviderFactory.createExtensionProvider(method, args);
            } catch (ExtensionException e) {
                // Wrapped as WSDLException to match the declared throws clause, unlike the
                // unchecked wrapping in the no-argument overload.
                throw new WSDLException(e);
            }
        }
      
}
