package org.mibetix.open.eoa.plugin.util;

/**
 * Holds the identifiers this plugin writes or matches: Maven packaging names and pom element
 * names, plus Eclipse nature, builder and classpath container ids. Each value must match the
 * spelling the consuming tool defines, so a changed value no longer names the same thing.
 * WTP_SUPPORTED_VERSIONS is one shared array; final fixes only the reference, so an element
 * written by any caller is seen by every other caller.
 */
public class Constants {

    /**
     * Constant for the java language.
     */
    public static final String LANGUAGE_JAVA = "java";
    
    /**
     * Constant for the 'ear' project packaging name.
     */
    public static final String PROJECT_PACKAGING_EAR = "ear";

    /**
     * Constant for the 'ejb' project packaging name.
     */
    public static final String PROJECT_PACKAGING_EJB = "ejb";

    /**
     * Constant for the 'jar' project packaging name.
     */
    public static final String PROJECT_PACKAGING_JAR = "jar";

    /**
     * Constant for the 'war' project packaging name.
     */
    public static final String PROJECT_PACKAGING_WAR = "war";

    /**
     * Constant for the artifact ID element in the pom. For example:
     * <code>
     *  &lt;project&gt;
     *    &lt;groupId&gt;group id&lt;/groupId&gt;
     *    &lt;artifactId&gt;artifact id&lt;/artifactId&gt;
     *  &lt;/project&gt;
     * </code>
     */
    public static final String POM_ELT_ARTIFACT_ID = "artifactId";

    /**
     * Constant for the group ID element in the pom. For example:
     * <code>
     *  &lt;project&gt;
     *    &lt;groupId&gt;group id&lt;/groupId&gt;
     *    &lt;artifactId&gt;artifact id&lt;/artifactId&gt;
     *  &lt;/project&gt;
     * </code>
     */
    public static final String POM_ELT_GROUP_ID = "groupId";

    /**
     * Constant for the Web Tools facet core project nature.
     */
    public static final String NATURE_WST_FACET_CORE_NATURE = "org.eclipse.wst.common.project.facet.core.nature";

    /**
     * Constant for the Web Tools component structural builder dependency resolver builder.
     */
    public static final String BUILDER_WST_COMPONENT_STRUCTURAL_DEPENDENCY_RESOLVER = "org.eclipse.wst.common.modulecore.ComponentStructuralBuilderDependencyResolver";

    /**
     * Constant for the Web Tools validation builder.
     */
    public static final String BUILDER_WST_VALIDATION =	"org.eclipse.wst.validation.validationbuilder";

    /**
     * Constant for the Eclipse Java Development Tools builder.
     */
    public static final String BUILDER_JDT_CORE_JAVA = "org.eclipse.jdt.core.javabuilder";
    
    /**
     * Constant for the Web Tools component structural builder.
     */
    public static final String BUILDER_WST_COMPONENT_STRUCTURAL = "org.eclipse.wst.common.modulecore.ComponentStructuralBuilder";
    
    /**
     * Constant for the Web Tools facet builder.
     */
    public static final String BUILDER_WST_FACET = "org.eclipse.wst.common.project.facet.core.builder";

    /**
     * Constant for the Eclipse Plug-in Development Environment manifest builder.
     */
    public static final String BUILDER_PDE_MANIFEST = "org.eclipse.pde.ManifestBuilder";

    /**
     * Constant for the Eclipse Plug-in Development Environment schema builder.
     */
    public static final String BUILDER_PDE_SCHEMA =	"org.eclipse.pde.SchemaBuilder";
    
	/**
	 * Constant for the Web Tools platform module core nature.
	 */
	public static final String NATURE_WST_MODULE_CORE_NATURE = "org.eclipse.wst.common.modulecore.ModuleCoreNature";

	/**
	 * Constant for the Eclipse Java Development Tools project nature.
	 */
	public static final String NATURE_JDT_CORE_JAVA = "org.eclipse.jdt.core.javanature";
	
	/**
	 * Constant for the Eclipse Java Model Framework project nature.
	 */
	public static final String NATURE_JEM_WORKBENCH_JAVA_EMF = "org.eclipse.jem.workbench.JavaEMFNature";

    /**
     * Constant for the Eclipse Plug-in Development Environment project nature.
     */
    public static final String NATURE_PDE_PLUGIN = "org.eclipse.pde.PluginNature";
    
    /**
     * Constant for the Eclipse JDT JRE Container path.
     */
    public static final String COMMON_PATH_JDT_LAUNCHING_JRE_CONTAINER = "org.eclipse.jdt.launching.JRE_CONTAINER";
    
    /**
     * Constant for the Eclipse PDE Required Plug-ins Container path.
     */
    public static final String REQUIRED_PLUGINS_CONTAINER = "org.eclipse.pde.core.requiredPlugins";
	
	/**
	 * Constant for the set of supported WTP java versions.
	 */
	public static final String[] WTP_SUPPORTED_VERSIONS = {
		"1.0", "1.5", "R7" , "none" };
}
