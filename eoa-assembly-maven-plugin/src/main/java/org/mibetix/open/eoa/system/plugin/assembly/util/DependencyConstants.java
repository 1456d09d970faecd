/*
 * Holds the scope and packaging-type pairs that DependenciesHelper matches to sort declared
 * dependencies into shared, scoped, system, module, feature, factory and component groups; the
 * module group fixes only a scope, so it matches any type.
 */
package org.mibetix.open.eoa.system.plugin.assembly.util;

public class DependencyConstants
{
 
	/**
	 * Several groups share values: every module kind uses runtime scope, so only the type tells
	 * them apart.
	 */
	public interface MavenSharedDependency
	{
		public static final String TYPE = "jar";
		public static final String SCOPE = "provided";
	} 

	public interface MavenScopedDependency
	{
		public static final String TYPE = "jar";
		public static final String SCOPE = "compile";
	}

	public interface MavenProvidedDependency
	{
		public static final String TYPE = "jar";
		public static final String SCOPE = "system";
	}

	public interface MavenModuleDependency
	{
		public static final String SCOPE = "runtime";
	}

	public interface MavenFeatureDependency
	{
		public static final String TYPE = "eoa-feature";
		public static final String SCOPE = "runtime";
	}

	public interface MavenFactoryDependency
	{
		public static final String TYPE = "eoa-factory";
		public static final String SCOPE = "runtime";
	}

	public interface MavenComponentDependency
	{
		public static final String TYPE = "eoa-component";
		public static final String SCOPE = "runtime";
	}

}
