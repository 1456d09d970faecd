/*
 * Callback the test providers use to produce results: they pass the reflected interface Method,
 * possibly null, and the call's arguments.
 */
package org.mibetix.open.eoa.test.system.util;

import java.lang.reflect.Method;

import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionException;

public interface MockExtensionProviderFactory {

   public Extension.Provider createExtensionProvider(Method method, Object[] args) throws ExtensionException;

}
