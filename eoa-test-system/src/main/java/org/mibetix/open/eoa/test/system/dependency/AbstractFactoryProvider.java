/*
 * Declares one setter that passes an implementation identifier to a provider.
 */
package org.mibetix.open.eoa.test.system.dependency;

public interface AbstractFactoryProvider {
    public void setImpl(String impl);
}
