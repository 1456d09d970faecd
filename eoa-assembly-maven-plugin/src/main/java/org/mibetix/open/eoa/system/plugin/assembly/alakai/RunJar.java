package org.mibetix.open.eoa.system.plugin.assembly.alakai;

/**
 * The project dependency whose jar-with-dependencies jar becomes the distribution's bin/run.jar.
 */
public class RunJar extends Dependency {
}
