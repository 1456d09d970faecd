/*
 * System configuration for the orders suite. It supplies one mock factory, a SOAP binding backed
 * by AbstractApplicationTest's MockBindingFactory, and one component loaded from the folder named
 * by component under resourcesDir. The partner map is held by reference, so roles the test puts in
 * it after construction are the ones the framework sees.
 */
package sample;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.mibetix.open.eoa.test.system.AbstractApplicationTest;
import org.mibetix.open.eoa.test.system.binding.SOAPBindingFactoryProvider;
import org.mibetix.open.eoa.test.system.cfg.AbstractSystemConfiguration;
import org.mibetix.open.eoa.test.system.cfg.ApplicationConfiguration;
import org.mibetix.open.eoa.test.system.dependency.ComponentDependencyImpl;
import org.mibetix.open.eoa.test.system.dependency.FactoryDependencyImpl;
import org.mibetix.specification.eoa.ComponentDependency;
import org.mibetix.specification.eoa.FactoryDependency;

/** The system of the suite: mock SOAP bindings, and the component in the test classes' folder of that name. */
public class OrderConfiguration extends AbstractSystemConfiguration implements ApplicationConfiguration {

	/**
	 * Serves both as the folder name under resourcesDir and as the component's name.
	 */
	private final String component;
	private final Map<String, AbstractApplicationTest.MockPartnerRole> partners;

	public OrderConfiguration(String component, Map<String, AbstractApplicationTest.MockPartnerRole> partners) {
		this.component = component;
		this.partners = partners;
	}

	protected Set<FactoryDependency> getMockFactoryDependencies() {
		// Registers the binding factory under group org.mibetix.open.it and name soap-binding.
		return Collections.<FactoryDependency>singleton(new FactoryDependencyImpl("org.mibetix.open.it", "soap-binding",
				new SOAPBindingFactoryProvider(new AbstractApplicationTest.MockBindingFactory())));
	}

	protected Set<ComponentDependency> getMockComponentDependencies() {
		// resourcesDir comes from the base configuration, so the folder is looked up where the
		// test classes are.
		return Collections.<ComponentDependency>singleton(new ComponentDependencyImpl(new File(resourcesDir, component), component));
	}

	public Map<String, AbstractApplicationTest.MockPartnerRole> getMockPartnerRoles() {
		// Returns the test's own map, not a copy, so later puts stay visible.
		return partners;
	}
}
