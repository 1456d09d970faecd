/*
 * Test SOAP binding factory provider that registers under NAME for the WSDL SOAP binding type. For
 * each binding request it forwards the reflected interface method and the three arguments to the
 * MockExtensionProviderFactory given at construction. It then casts whatever comes back to
 * BindingRT.Provider.
 */
package org.mibetix.open.eoa.test.system.binding;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.binding.BindingFactory;
import org.mibetix.specification.eoa.ext.binding.BindingRT;
import org.mibetix.specification.eoa.ext.binding.soap.SOAPBindingFactory;

/**
 * Test SOAP binding factory provider. spi_createBinding() is delegated to a
 * MockExtensionProviderFactory, such as AbstractApplicationTest.MockBindingFactory,
 * which picks the mock binding by the protocol type, the third argument.
 */
public class SOAPBindingFactoryProvider 
        implements SOAPBindingFactory.Provider {

        public static final String NAME = "soap-binding-test";

        protected MockExtensionProviderFactory mockExtensionProviderFactory;

        public SOAPBindingFactoryProvider (MockExtensionProviderFactory mockExtensionProviderFactory) {
            this.mockExtensionProviderFactory = mockExtensionProviderFactory;
        }

        public String spi_getName() {
            return SOAPBindingFactoryProvider.NAME;
        }

        public String spi_getExtensionType() {
            return "http://www.w3.org/ns/wsdl/soap";
        }

        public BindingRT.Provider spi_createBinding(ComponentContext ctx, RootComponent.ComponentName bindingName, String protocolType) throws ExtensionException {
            // The signature matches BindingFactory.Provider's spi_createBinding, so the mock
            // receives the interface method rather than this class's own method.
            final Class[] signature = new Class[] {ComponentContext.class, RootComponent.ComponentName.class, String.class };
            Method method;
            try {
                 method = BindingFactory.Provider.class.getMethod("spi_createBinding", signature);
            } catch (Exception ex) {
                 // A failed lookup does not stop the call: the mock still gets the arguments, with
                 // a null method.
                 method = null;
            }
            final Object[] args = new Object[] { ctx, bindingName, protocolType };
            // A mock that returns anything other than a BindingRT.Provider makes this cast throw
            // ClassCastException.
            return (BindingRT.Provider)mockExtensionProviderFactory.createExtensionProvider(method, args);
        }

}
